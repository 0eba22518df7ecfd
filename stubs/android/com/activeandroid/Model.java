// Stand-in for the ActiveAndroid library, written for this project (no registry serves it).
package com.activeandroid;

import com.activeandroid.query.Select;

/**
 * Base class of the stored models. The row id is the only state kept here, and it is transient so
 * Gson leaves it out.
 */
public abstract class Model {
    private transient Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void assignId(Long id) {
        mId = id;
    }

    /** Inserts the row when it has no id yet, else updates it; returns the id. */
    public final Long save() {
        mId = TableInfo.get(getClass()).save(this, mId);
        return mId;
    }

    public final void delete() {
        TableInfo info = TableInfo.get(getClass());
        if (mId != null) {
            TableInfo.execute("DELETE FROM " + TableInfo.q(info.name) + " WHERE " + TableInfo.q(TableInfo.ID) + " = ?", new Object[]{mId});
        }
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where(TableInfo.ID + " = ?", id).executeSingle();
    }
}
