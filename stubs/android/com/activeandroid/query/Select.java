// Stand-in for the ActiveAndroid library, written for this project (no registry serves it).
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a query: new Select().from(X.class).where(...).execute(). */
public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
