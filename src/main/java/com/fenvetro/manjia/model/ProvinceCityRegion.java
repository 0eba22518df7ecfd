/*
 * ActiveAndroid model for one row of the "city" table, holding an id, a parent id, a name and a
 * level as strings, with plain accessors. Rows form a tree through p_id, and the static lookup
 * resolves an id to its name.
 */
package com.fenvetro.manjia.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.fenvetro.manjia.util.StringUtils;

/**
 * 省市区信息.
 */
@Table(name = "city")
public class ProvinceCityRegion extends Model {

    /**
     * Indexed because the single-row lookups here and in ProvinceCityRegionDao filter on city_id.
     */
    @Column(name = "city_id", index = true)
    public String cityId;  // 城市Id。

    @Column(name = "p_id")
    public String p_id;    // 父Id，该字段与城市Id有对应关系。

    @Column(name = "cityname")
    public String cityname;    // 城市名称。

    @Column(name = "level")
    public String level;           // 级别。

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getPid() {
        return p_id;
    }

    public void setPid(String p_id) {
        this.p_id = p_id;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Same lookup as ProvinceCityRegionDao.getCityNameById: a blank id or no matching row returns
     * "".
     */
    public static String getCityNameById(String cityId) {
        if (StringUtils.isBlank(cityId)) {
            return "";
        }

        ProvinceCityRegion provinceCityRegion = new Select().from(ProvinceCityRegion.class).where(
                " city_id = ? ", cityId).executeSingle();

        return null == provinceCityRegion ? "" : provinceCityRegion.getCityname();
    }
}
