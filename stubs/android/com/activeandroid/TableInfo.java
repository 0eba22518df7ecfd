// Stand-in for the ActiveAndroid library, written for this project (no registry serves it).
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table of one model class, read from its @Table/@Column annotations. The table (integer primary
 * key "Id", plus one column per @Column field) is created the first time the class is used.
 * Values are always bound as parameters.
 */
public final class TableInfo {
    public static final String ID = "Id";
    private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<>();

    public final String name;
    /** "Id" followed by the @Column columns, quoted and comma separated, in field order. */
    public final String selectColumns;
    private final List<Field> fields = new ArrayList<>();
    private final List<String> columns = new ArrayList<>();
    private final Constructor<?> constructor;

    static void reset() {
        INFOS.clear();
    }

    /** Finds the table of a model class, creating it in the database if needed. */
    public static TableInfo get(Class<?> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            // No lock is held while SQL runs: another thread may hold the database in a transaction.
            info = new TableInfo(type);
            info.create(ActiveAndroid.getDatabase());
            INFOS.put(type, info);
        }
        return info;
    }

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        StringBuilder sb = new StringBuilder(q(ID));
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                if (col == null || Modifier.isStatic(f.getModifiers())) continue;
                sqlType(f.getType());
                f.setAccessible(true);
                fields.add(f);
                String n = col.name().isEmpty() ? f.getName() : col.name();
                columns.add(n);
                sb.append(", ").append(q(n));
            }
        }
        selectColumns = sb.toString();
        try {
            constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type + " needs a no-argument constructor", e);
        }
    }

    private void create(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(name))
                .append(" (").append(q(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < fields.size(); i++) {
            sb.append(", ").append(q(columns.get(i))).append(' ').append(sqlType(fields.get(i).getType()));
            if (fields.get(i).getAnnotation(Column.class).unique()) sb.append(" UNIQUE");
        }
        db.execSQL(sb.append(')').toString());
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getAnnotation(Column.class).index()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS " + q("index_" + name + "_" + columns.get(i))
                        + " ON " + q(name) + " (" + q(columns.get(i)) + ")");
            }
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class || t == Date.class) return "INTEGER";
        throw new IllegalArgumentException("Unsupported column type " + t.getName());
    }

    static String q(String identifier) {
        return '"' + identifier + '"';
    }

    /** Inserts (id null) or updates the row of a model; returns its id (null if a UNIQUE column refused the row). */
    Long save(Model model, Long id) {
        List<Object> values = new ArrayList<>();
        for (Field f : fields) {
            try {
                values.add(f.get(model));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        if (id != null && !fields.isEmpty()) {
            StringBuilder set = new StringBuilder();
            for (String c : columns) set.append(set.length() == 0 ? "" : ", ").append(q(c)).append(" = ?");
            List<Object> args = new ArrayList<>(values);
            args.add(id);
            if (execute("UPDATE " + q(name) + " SET " + set + " WHERE " + q(ID) + " = ?", args.toArray()) > 0) return id;
        }
        // A new row, or one deleted meanwhile: that is inserted again under the same id.
        List<String> names = new ArrayList<>(columns);
        if (id != null) {
            names.add(ID);
            values.add(id);
        }
        StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
        for (String c : names) {
            cols.append(cols.length() == 0 ? "" : ", ").append(q(c));
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        String sql = cols.length() == 0 ? "INSERT INTO " + q(name) + " DEFAULT VALUES"
                : "INSERT INTO " + q(name) + " (" + cols + ") VALUES (" + marks + ")";
        try (SQLiteStatement st = ActiveAndroid.getDatabase().compileStatement(sql)) {
            bindAll(st, values.toArray());
            return st.executeInsert();
        } catch (SQLiteConstraintException e) {
            // As SQLiteDatabase.insert: a row breaking a UNIQUE column is not stored, and there is no id.
            Log.e("ActiveAndroid", "Not saved in " + name, e);
            return null;
        }
    }

    /** Runs an UPDATE or DELETE statement; returns the number of rows changed. */
    public static int execute(String sql, Object[] args) {
        try (SQLiteStatement st = ActiveAndroid.getDatabase().compileStatement(sql)) {
            bindAll(st, args);
            return st.executeUpdateDelete();
        }
    }

    /** Runs a query with the arguments bound by type. */
    public static Cursor query(String sql, final Object[] args) {
        return ActiveAndroid.getDatabase().rawQueryWithFactory((db, driver, editTable, query) -> {
            bindAll(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    private static void bindAll(SQLiteProgram p, Object[] args) {
        for (int i = 0; args != null && i < args.length; i++) {
            Object v = args[i];
            if (v instanceof Model) v = ((Model) v).getId();
            if (v instanceof Date) v = ((Date) v).getTime();
            if (v instanceof Boolean) v = (Boolean) v ? 1L : 0L;
            if (v == null) p.bindNull(i + 1);
            else if (v instanceof Double || v instanceof Float) p.bindDouble(i + 1, ((Number) v).doubleValue());
            else if (v instanceof Number) p.bindLong(i + 1, ((Number) v).longValue());
            else p.bindString(i + 1, v.toString());
        }
    }

    /** Builds a model from the current row of a cursor whose columns are {@link #selectColumns}. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor c) {
        try {
            T model = (T) constructor.newInstance();
            model.assignId(c.getLong(0));
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                Class<?> t = f.getType();
                int k = i + 1;
                if (c.isNull(k)) {
                    if (!t.isPrimitive()) f.set(model, null);
                } else if (t == String.class) f.set(model, c.getString(k));
                else if (t == int.class || t == Integer.class) f.set(model, c.getInt(k));
                else if (t == long.class || t == Long.class) f.set(model, c.getLong(k));
                else if (t == short.class || t == Short.class) f.set(model, c.getShort(k));
                else if (t == boolean.class || t == Boolean.class) f.set(model, c.getLong(k) != 0);
                else if (t == double.class || t == Double.class) f.set(model, c.getDouble(k));
                else if (t == float.class || t == Float.class) f.set(model, c.getFloat(k));
                else if (t == Date.class) f.set(model, new Date(c.getLong(k)));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
