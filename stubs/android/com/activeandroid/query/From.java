// Stand-in for the ActiveAndroid library, written for this project (no registry serves it).
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The body of a Select or Delete. where() and and() both add a condition joined with AND (so and()
 * may come first); the clauses are raw SQL with '?' placeholders and the arguments are bound.
 */
public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();
    private String mOrderBy;
    private String mLimit;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        mWhere.append(mWhere.length() == 0 ? "" : " AND ").append('(').append(clause).append(')');
        if (args != null) mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = String.valueOf(limit);
        return this;
    }

    private String tail(TableInfo info) {
        return " FROM \"" + info.name + "\"" + (mWhere.length() > 0 ? " WHERE " + mWhere : "");
    }

    /** The matching rows (never null); a Delete removes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.get(mType);
        if (mDelete) {
            TableInfo.execute("DELETE" + tail(info), mArgs.toArray());
            return Collections.emptyList();
        }
        String sql = "SELECT " + info.selectColumns + tail(info) + (mOrderBy != null ? " ORDER BY " + mOrderBy : "")
                + (mLimit != null ? " LIMIT " + mLimit : "");
        List<T> result = new ArrayList<>();
        try (Cursor c = TableInfo.query(sql, mArgs.toArray())) {
            while (c.moveToNext()) result.add(info.<T>load(c));
        }
        return result;
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        if (!mDelete) mLimit = "1";
        List<T> list = execute();
        return list.isEmpty() ? null : list.get(0);
    }

    public int count() {
        try (Cursor c = TableInfo.query("SELECT COUNT(*)" + tail(TableInfo.get(mType)), mArgs.toArray())) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
