/*
 * Reads and writes string settings in the app-wide "globals" preferences file and reports whether
 * the running app is debuggable. Every accessor goes through a SharedPreferences that is opened on
 * first use and then cached, so BaseApplication must already exist before the first call.
 */
package com.fenvetro.manjia.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.fenvetro.manjia.BaseApplication;

/**
 * 应用配置.
 */
public class ApplicationPreferences {

    private static final String NAME = "globals";
    private static SharedPreferences sp = null;

    private static SharedPreferences getSharedPreferences() {
        if (null == sp) {
            sp = BaseApplication.getInstance()
                    .getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }

        return sp;
    }

    /**
     * 读取字符串.
     *
     * @param key 键名
     * @return 字符串数据
     */
    public static String getString(final String key) {
        // A missing key yields "", the same value putString stores for null, so an absent key and
        // an empty value cannot be told apart.
        return getSharedPreferences().getString(key, "");
    }

    /**
     * 写入变量.
     *
     * @param key 键名
     * @param value 数值
     */
    public static void putString(final String key, final String value) {
        String val = null == value ? "" : value;
        // commit() writes synchronously on the calling thread, so the value is on disk when this
        // returns.
        getSharedPreferences().edit().putString(key, val).commit();
    }

    /**
     * 获取访问令牌.
     *
     * @return 访问令牌
     */
    public static String getToken() {
        return getString("token");
    }

    /**
     * 判断一个APK是否为debug版本 判断依据是看 AndroidManifest.xml中 Application节点下的
     * android:debuggable这个值有没有设置
     */
    public static boolean isApkDebugable() {
         boolean debuggable = false;
        try {
            ApplicationInfo info = BaseApplication.getInstance().getApplicationInfo();
            // Masks the debuggable bit out of the application flags; any failure while reading
            // them falls back to false.
            debuggable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
             debuggable = false;
        }
        return debuggable;
    }
}
