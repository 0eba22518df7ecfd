/*
 * Wraps an array of Product entries, each with four string fields for one ordered item. Every
 * setter returns its own object so calls can be chained. Product is an inner class, so each one is
 * built through an existing GetOrderGoodsResponseDto.
 */
package com.fenvetro.manjia.responsedto;

public class GetOrderGoodsResponseDto {

    private Product[] goods_list;

    /**
     * Returns the stored array itself, or null if no array was set.
     */
    public Product[] getGoods_list() {
        return goods_list;
    }

    public GetOrderGoodsResponseDto setGoods_list(Product[] goods_list) {
        this.goods_list = goods_list;
        return this;
    }

    /**
     * Non-static inner class: construct it as outer.new Product(). Each Product keeps a reference
     * to its enclosing object.
     */
    public class Product{

        private String goods_sn;
        private String goods_name;
        /**
         * The quantity is a string. A value such as "2" is not parsed or range-checked here.
         */
        private String goods_number;
        private String goods_price;

        public String getGoods_sn() {
            return goods_sn;
        }

        public Product setGoods_sn(String goods_sn) {
            this.goods_sn = goods_sn;
            return this;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public Product setGoods_name(String goods_name) {
            this.goods_name = goods_name;
            return this;
        }

        public String getGoods_number() {
            return goods_number;
        }

        public Product setGoods_number(String goods_number) {
            this.goods_number = goods_number;
            return this;
        }

        public String getGoods_price() {
            return goods_price;
        }

        public Product setGoods_price(String goods_price) {
            this.goods_price = goods_price;
            return this;
        }
    }
}
