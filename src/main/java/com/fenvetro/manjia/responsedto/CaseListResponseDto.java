/*
 * Wraps an array of Case entries, each holding only string fields for one case record plus extra
 * picture and sub-type values. The outer setter returns void, while every Case setter returns the
 * Case itself, so only the inner objects support chained setup. Values are stored and returned as
 * given, with no parsing or checking.
 */
package com.fenvetro.manjia.responsedto;

public class CaseListResponseDto {
    /**
     * case_id	案例id
     * case_type	标签
     * case_title	标题
     * case_price	案例价格
     * case_pic	案例图片
     * add_time	添加时间
     * last_time	最后更新时间
     */

    private Case[] case_list;

    /**
     * Returns the stored array itself, not a copy, so changing its elements changes this object.
     * It is null until setCase_list is called.
     */
    public Case[] getCase_list() {
        return case_list;
    }

    /**
     * Returns void, unlike the setters of Case, so it cannot sit inside a chain. The caller's
     * array is stored by reference.
     */
    public void setCase_list(Case[] case_list) {
        this.case_list = case_list;
    }

    /**
     * Case is a non-static inner class, so each instance needs an enclosing CaseListResponseDto,
     * created as outer.new Case(), and keeps a hidden reference to it.
     */
    public class Case {
        private String case_id;
        private String case_type;
        private String case_title;
        private String case_price;
        private String case_pic;
        private String add_time;
        private String last_time;
        /**
         * These three picture fields and sub_type are missing from the comment above. Each is a
         * separate string with no link to case_pic, so setting one leaves the others unchanged.
         */
        private String case_pic_160x130;
        private String case_pic_86x62;
        private String case_pic_178x53;
        private String sub_type;

        public String getCase_id() {
            return case_id;
        }

        public Case setCase_id(String case_id) {
            this.case_id = case_id;
            return this;
        }

        public String getCase_type() {
            return case_type;
        }

        public Case setCase_type(String case_type) {
            this.case_type = case_type;
            return this;
        }

        public String getCase_title() {
            return case_title;
        }

        public Case setCase_title(String case_title) {
            this.case_title = case_title;
            return this;
        }

        public String getCase_price() {
            return case_price;
        }

        /**
         * The price stays a string. A value such as "99.00" is returned unchanged, with no numeric
         * check.
         */
        public Case setCase_price(String case_price) {
            this.case_price = case_price;
            return this;
        }

        public String getCase_pic() {
            return case_pic;
        }

        public Case setCase_pic(String case_pic) {
            this.case_pic = case_pic;
            return this;
        }

        public String getAdd_time() {
            return add_time;
        }

        public Case setAdd_time(String add_time) {
            this.add_time = add_time;
            return this;
        }

        public String getLast_time() {
            return last_time;
        }

        public Case setLast_time(String last_time) {
            this.last_time = last_time;
            return this;
        }

        public String getCase_pic_160x130() {
            return case_pic_160x130;
        }

        public Case setCase_pic_160x130(String case_pic_160x130) {
            this.case_pic_160x130 = case_pic_160x130;
            return this;
        }

        public String getCase_pic_86x62() {
            return case_pic_86x62;
        }

        public Case setCase_pic_86x62(String case_pic_86x62) {
            this.case_pic_86x62 = case_pic_86x62;
            return this;
        }

        public String getCase_pic_178x53() {
            return case_pic_178x53;
        }

        public Case setCase_pic_178x53(String case_pic_178x53) {
            this.case_pic_178x53 = case_pic_178x53;
            return this;
        }

        public String getSub_type() {
            return sub_type;
        }

        public Case setSub_type(String sub_type) {
            this.sub_type = sub_type;
            return this;
        }
    }
}
