// Stand-in for the ActiveAndroid library, written for this project (no registry serves it).
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

/**
 * Opens the SQLite database named by the manifest meta-data AA_DB_NAME (default "Application.db")
 * at version AA_DB_VERSION (default 1). Model tables are created when first used (see TableInfo).
 */
public final class ActiveAndroid {
    private static SQLiteOpenHelper sHelper;
    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        String name = "Application.db";
        int version = 1;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (meta != null && meta.get("AA_DB_NAME") != null) name = String.valueOf(meta.get("AA_DB_NAME"));
            if (meta != null && meta.get("AA_DB_VERSION") != null) version = Integer.parseInt(String.valueOf(meta.get("AA_DB_VERSION")));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (sHelper != null) sHelper.close();
        TableInfo.reset();
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, version) {
            // Both callbacks are empty in this stub: no tables are made on creation and no
            // migration scripts run on upgrade, unlike ActiveAndroid, which creates model tables
            // in onCreate and runs migration scripts in onUpgrade.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sDatabase = sHelper.getWritableDatabase();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        return sDatabase;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
