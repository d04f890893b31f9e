// A stand-in for ActiveAndroid, which the registry does not serve: only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a delete of the rows of a model's table; execute() runs it.
 */
public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
