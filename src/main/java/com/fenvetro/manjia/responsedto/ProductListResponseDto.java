/*
 * Holds a list of goods as an array of inner Product records. Each record carries identifiers,
 * category, name, thumbnail, brand, stock count, two prices, area, house type and an update time.
 * Every value, numbers included, is stored as a string, so any arithmetic or comparison needs
 * parsing by the caller. Every setter, outer and inner, returns its own object for chaining.
 * Product is a non-static inner class, so each one is created from an enclosing instance as
 * outer.new Product().
 */
package com.fenvetro.manjia.responsedto;

public class ProductListResponseDto {
    private Product[] goods_list;

    /**
     * Returns the same array that was passed to the setter, not a copy, and null before any set.
     */
    public Product[] getGoods_list() {
        return goods_list;
    }

    /**
     * Returns this, so the list can be created and filled in one expression.
     */
    public ProductListResponseDto setGoods_list(Product[] goods_list) {
        this.goods_list = goods_list;
        return this;
    }

    public class  Product{
        private String goods_id;
        private String goods_sn;
        private String cat_id;
        private String cat_name;
        private String goods_name;
        private String goods_thumb;
        private String brand_id;
        /**
         * The stock count is a string, so a value such as "12" must be parsed before use as a
         * number, and parsing a blank or non-numeric value with Integer.parseInt throws.
         */
        private String goods_number;
        /**
         * Both prices are strings, and comparing them as strings goes character by character. For
         * example, "9.00".compareTo("10.00") is positive because '9' sorts after '1', so convert
         * to BigDecimal first.
         */
        private String market_price;
        private String shop_price;
        private String area;
        private String house_type;
        /**
         * Update time is held unparsed as text.
         */
        private String last_time;

        public String getGoods_id() {
            return goods_id;
        }

        public Product setGoods_id(String goods_id) {
            this.goods_id = goods_id;
            return this;
        }

        public String getGoods_sn() {
            return goods_sn;
        }

        public Product setGoods_sn(String goods_sn) {
            this.goods_sn = goods_sn;
            return this;
        }

        public String getCat_id() {
            return cat_id;
        }

        public Product setCat_id(String cat_id) {
            this.cat_id = cat_id;
            return this;
        }

        public String getCat_name() {
            return cat_name;
        }

        public Product setCat_name(String cat_name) {
            this.cat_name = cat_name;
            return this;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public Product setGoods_name(String goods_name) {
            this.goods_name = goods_name;
            return this;
        }

        public String getGoods_thumb() {
            return goods_thumb;
        }

        public Product setGoods_thumb(String goods_thumb) {
            this.goods_thumb = goods_thumb;
            return this;
        }

        public String getBrand_id() {
            return brand_id;
        }

        public Product setBrand_id(String brand_id) {
            this.brand_id = brand_id;
            return this;
        }

        public String getGoods_number() {
            return goods_number;
        }

        public Product setGoods_number(String goods_number) {
            this.goods_number = goods_number;
            return this;
        }

        public String getMarket_price() {
            return market_price;
        }

        public Product setMarket_price(String market_price) {
            this.market_price = market_price;
            return this;
        }

        public String getShop_price() {
            return shop_price;
        }

        public Product setShop_price(String shop_price) {
            this.shop_price = shop_price;
            return this;
        }

        public String getArea() {
            return area;
        }

        public Product setArea(String area) {
            this.area = area;
            return this;
        }

        public String getHouse_type() {
            return house_type;
        }

        public Product setHouse_type(String house_type) {
            this.house_type = house_type;
            return this;
        }

        public String getLast_time() {
            return last_time;
        }

        public Product setLast_time(String last_time) {
            this.last_time = last_time;
            return this;
        }
    }
}
