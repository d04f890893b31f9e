/*
 * Declares an interface with no methods that classes can implement as a tag.
 */
package com.nornera.rlauncher.callback;

public interface Marker {}
