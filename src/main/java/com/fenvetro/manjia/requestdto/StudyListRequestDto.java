/*
 * Gathers eight request parameters, two of them Integer paging values, and flattens the non-null
 * ones into a String-to-String map whose keys equal the field names. Setters store values
 * untouched; conversion to text happens only in toMap.
 */
package com.fenvetro.manjia.requestdto;

import com.fenvetro.manjia.net.RequestDto;

import java.util.HashMap;
import java.util.Map;

public class StudyListRequestDto implements RequestDto {
    // 会话Id
    private String token;
    // 子类型
    private String sub_type;
    // 栏目id
    private String cat_id;
    // 文章id
    private String article_id;
    // 开始下标
    private Integer start_index;
    // 每次读取数据条数
    private Integer recond_count;
    // 最后一次更新日期时间
    private String last_time;
    // 知识分类
    private String knowledge_division;


    public String getToken() {
        return token;
    }

    public StudyListRequestDto setToken(String token) {
        this.token = token;
        return this;
    }

    public String getSub_type() {
        return sub_type;
    }

    public StudyListRequestDto setSub_type(String sub_type) {
        this.sub_type = sub_type;
        return this;
    }

    public String getCat_id() {
        return cat_id;
    }

    public StudyListRequestDto setCat_id(String cat_id) {
        this.cat_id = cat_id;
        return this;
    }

    public String getArticle_id() {
        return article_id;
    }

    public StudyListRequestDto setArticle_id(String article_id) {
        this.article_id = article_id;
        return this;
    }

    /**
     * start_index and recond_count are boxed Integer so that null can mean not set; a primitive
     * int would default to 0 and would always be written into the map.
     */
    public Integer getStart_index() {
        return start_index;
    }

    public StudyListRequestDto setStart_index(Integer start_index) {
        this.start_index = start_index;
        return this;
    }

    public Integer getRecond_count() {
        return recond_count;
    }

    public StudyListRequestDto setRecond_count(Integer recond_count) {
        this.recond_count = recond_count;
        return this;
    }

    public String getLast_time() {
        return last_time;
    }

    public StudyListRequestDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    public String getKnowledge_division() {
        return knowledge_division;
    }

    public void setKnowledge_division(String knowledge_division) {
        this.knowledge_division = knowledge_division;
    }

    /**
     * Builds a new HashMap on each call, with one entry per non-null field.
     */
    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if(getToken() != null) {
            map.put("token", getToken());
        }

        if(getSub_type() != null){
            map.put("sub_type", getSub_type());
        }

        if(getCat_id() != null) {
            map.put("cat_id", getCat_id());
        }

        if(getArticle_id() != null) {
            map.put("article_id", getArticle_id());
        }

        // The null test matters here: String.valueOf on a null Integer resolves to the Object
        // overload and would yield the text "null" instead of omitting the key. For start_index 20
        // and recond_count 10 the map holds "20" and "10"; values are not range checked, so -1
        // becomes "-1".
        if(getStart_index() != null) {
            map.put("start_index", String.valueOf(getStart_index()));
        }

        if(getRecond_count() != null) {
            map.put("recond_count", String.valueOf(getRecond_count()));
        }

        if(getLast_time() != null) {
            map.put("last_time", getLast_time());
        }

        if(getKnowledge_division() != null){
            map.put("knowledge_division", getKnowledge_division());
        }
        return map;
    }
}
