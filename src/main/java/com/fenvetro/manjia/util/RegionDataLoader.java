/*
 * Fills the province, city and district table from a bundled JSON asset when no province exists
 * yet. The JSON is read into a map from parent id to a map of child id to name, then every child
 * is written inside one ActiveAndroid transaction.
 */
package com.fenvetro.manjia.util;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.fenvetro.manjia.dao.ProvinceCityRegionDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

/**
 * 省市区数据导入。assets/china_area_data.json 是 npm 包 china-area-data 5.0.1 (MIT) 的 data.json 原文，
 * 形如 {"86": {省id: 名称}, 省id: {市id: 名称}, 市id: {区id: 名称}}。首次启动 city 表为空时导入，
 * 省的父id存为 "1"（ProvinceCityRegionDao.getAllProvinces 按 p_id "1" 取省），级别 "1"/"2"/"3"。
 */
public class RegionDataLoader {

    public static void loadIfEmpty(Context context) {
        if (!ProvinceCityRegionDao.getAllProvinces().isEmpty()) {
            return;
        }
        Map<String, Map<String, String>> data;
        try (Reader reader = new InputStreamReader(context.getAssets().open("china_area_data.json"), "UTF-8")) {
            data = new Gson().fromJson(reader, new TypeToken<Map<String, Map<String, String>>>() {
            }.getType());
        } catch (IOException e) {
            // A missing or unreadable asset is treated as fatal instead of leaving the table
            // empty.
            throw new IllegalStateException("china_area_data.json", e);
        }
        Map<String, String> provinces = data.get("86");
        ActiveAndroid.beginTransaction();
        try {
            for (Map.Entry<String, Map<String, String>> parent : data.entrySet()) {
                String pid = parent.getKey();
                boolean isRoot = "86".equals(pid);
                // A parent that is itself a province has cities as its children, so they get level
                // 2; any other parent is taken to be a city and its children get level 3.
                String level = isRoot ? "1" : provinces.containsKey(pid) ? "2" : "3";
                for (Map.Entry<String, String> item : parent.getValue().entrySet()) {
                    ProvinceCityRegionDao.update(item.getKey(), isRoot ? "1" : pid, item.getValue(), level);
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful was not reached, endTransaction rolls back, so a failure
            // partway through leaves no partial import.
            ActiveAndroid.endTransaction();
        }
    }
}
