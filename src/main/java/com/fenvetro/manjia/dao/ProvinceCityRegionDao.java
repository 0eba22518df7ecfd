/*
 * Stores and queries province, city and district rows in the ActiveAndroid "city" table, where
 * each row points to its parent through p_id. update inserts or overwrites a row keyed by city_id,
 * and the readers list the children of a parent or resolve one id to its name.
 */
package com.fenvetro.manjia.dao;

import com.activeandroid.query.Select;
import com.fenvetro.manjia.model.ProvinceCityRegion;
import com.fenvetro.manjia.util.StringUtils;

import java.util.List;

/**
 * 省市区DAO对象。
 */
public class ProvinceCityRegionDao {

    /**
     * 保存、修改省市区信息.
     *
     * @param cityId 省市区地址id
     * @param p_id 父id
     * @param cityname 名称
     * @param level 级别
     */
    public static void update(String cityId, String p_id, String cityname, String level){
        // If no row has this city_id a new one is built, otherwise the existing row's parent, name
        // and level are overwritten. save() then inserts or updates it accordingly.
        ProvinceCityRegion provinceCityRegion = new Select().from(ProvinceCityRegion.class).where(
                " city_id = ? ", cityId).executeSingle();

        if (null == provinceCityRegion) {
            provinceCityRegion = new ProvinceCityRegion();
            provinceCityRegion.cityId = cityId;
            provinceCityRegion.p_id = p_id;
            provinceCityRegion.cityname = cityname;
            provinceCityRegion.level = level;
        } else {
            provinceCityRegion.p_id = p_id;
            provinceCityRegion.cityname = cityname;
            provinceCityRegion.level = level;
        }

        provinceCityRegion.save();
    }

    /**
     * 查询所有省信息.
     */
    public static List<ProvinceCityRegion> getAllProvinces() {
        // Provinces are the rows whose parent id is "1".
        return getByPid("1");
    }

    /**
     * 查询所有指定父id的信息.
     * @param pid 父id
     */
    public static List<ProvinceCityRegion> getByPid(String pid) {
        // city_id is a String column, so ordering is textual: "10" sorts before "2".
        return new Select().from(ProvinceCityRegion.class).where("p_id = ?", pid).orderBy("city_id").execute();
    }

    public static String getCityNameById(String cityId) {
        if (StringUtils.isBlank(cityId)) {
            return "";
        }

        ProvinceCityRegion provinceCityRegion = new Select().from(ProvinceCityRegion.class).where(
                " city_id = ? ", cityId).executeSingle();

        // A blank id and an unknown id both give "", never null.
        return null == provinceCityRegion ? "" : provinceCityRegion.getCityname();
    }
}
