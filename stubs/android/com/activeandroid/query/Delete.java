// Stand-in for the ActiveAndroid library, written for this project (no registry serves it).
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a delete: new Delete().from(X.class).where(...).execute(). */
public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
