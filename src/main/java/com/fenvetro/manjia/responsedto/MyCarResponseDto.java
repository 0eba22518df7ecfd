/*
 * Wraps an array of Carts entries, each with thirteen string fields for one cart row. Both classes
 * implement Serializable, so the whole structure can be written with Java serialization. Carts is
 * an inner class, so each row belongs to an enclosing MyCarResponseDto. Every setter returns its
 * own object for chaining.
 */
package com.fenvetro.manjia.responsedto;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding or
 * removing a field changes that value, and streams written before the change can then fail to
 * deserialize.
 */
public class MyCarResponseDto implements Serializable{


    /**
     * The array is stored and returned by reference. It stays null until setCarts_list is called.
     */
    private Carts[] carts_list;

    public Carts[] getCarts_list() {
        return carts_list;
    }

    public MyCarResponseDto setCarts_list(Carts[] carts_list) {
        this.carts_list = carts_list;
        return this;
    }

    /**
     * Because Carts is a non-static inner class, each instance holds a hidden reference to its
     * MyCarResponseDto. Serializing a Carts therefore also serializes that outer object, which
     * works only because the outer class is Serializable too.
     */
    public class Carts implements Serializable{

        private String rec_id;
        private String user_id;
        private String goods_id;
        private String goods_sn;
        private String goods_name;
        /**
         * Both prices are strings. Nothing here compares market_price with goods_price or enforces
         * any order between them.
         */
        private String market_price;
        private String goods_price;
        /**
         * The quantity is text. A value such as "3" is not parsed, and totals must be computed by
         * the caller.
         */
        private String goods_number;
        private String rec_type;
        /**
         * is_gift and is_shipping are string flags, so callers must compare their text rather than
         * test a boolean.
         */
        private String is_gift;
        private String is_shipping;
        /**
         * goods_thumb is an opaque string, kept as given.
         */
        private String goods_thumb;
        private String last_time;

        public String getRec_id() {
            return rec_id;
        }

        public Carts setRec_id(String rec_id) {
            this.rec_id = rec_id;
            return this;
        }

        public String getUser_id() {
            return user_id;
        }

        public Carts setUser_id(String user_id) {
            this.user_id = user_id;
            return this;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public Carts setGoods_id(String goods_id) {
            this.goods_id = goods_id;
            return this;
        }

        public String getGoods_sn() {
            return goods_sn;
        }

        public Carts setGoods_sn(String goods_sn) {
            this.goods_sn = goods_sn;
            return this;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public Carts setGoods_name(String goods_name) {
            this.goods_name = goods_name;
            return this;
        }

        public String getMarket_price() {
            return market_price;
        }

        public Carts setMarket_price(String market_price) {
            this.market_price = market_price;
            return this;
        }

        public String getGoods_price() {
            return goods_price;
        }

        public Carts setGoods_price(String goods_price) {
            this.goods_price = goods_price;
            return this;
        }

        public String getGoods_number() {
            return goods_number;
        }

        public Carts setGoods_number(String goods_number) {
            this.goods_number = goods_number;
            return this;
        }

        public String getRec_type() {
            return rec_type;
        }

        public Carts setRec_type(String rec_type) {
            this.rec_type = rec_type;
            return this;
        }

        public String getIs_gift() {
            return is_gift;
        }

        public Carts setIs_gift(String is_gift) {
            this.is_gift = is_gift;
            return this;
        }

        public String getIs_shipping() {
            return is_shipping;
        }

        public Carts setIs_shipping(String is_shipping) {
            this.is_shipping = is_shipping;
            return this;
        }

        public String getGoods_thumb() {
            return goods_thumb;
        }

        public Carts setGoods_thumb(String goods_thumb) {
            this.goods_thumb = goods_thumb;
            return this;
        }

        public String getLast_time() {
            return last_time;
        }

        public Carts setLast_time(String last_time) {
            this.last_time = last_time;
            return this;
        }
    }
}
