/*
 * Wraps one shared Gson instance so every conversion here uses the same settings, with dates
 * formatted as year-month-day hours:minutes:seconds. The Type overloads serve generic targets
 * built with TypeToken.
 */
package com.fenvetro.manjia.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * JSON转换.
 */
public class GsonUtils {

    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static String toJson(Object src, Type type) {
        return gson.toJson(src, type);
    }
}
