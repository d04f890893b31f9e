// A stand-in for ActiveAndroid, which the registry does not serve: only the members this app calls.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field of a Model subclass to a column. Field types: String (TEXT), int, long and boolean
 * (INTEGER, booleans as 1/0).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();
}
