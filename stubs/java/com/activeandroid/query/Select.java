// A stand-in for ActiveAndroid, which the registry does not serve: only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a query for all columns of a model's table.
 */
public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
