/*
 * Holds a list of orders, each with string fields for its serial, payment state and code, two
 * amounts and a timestamp, plus its own array of Goods. The nesting is two inner classes deep, so
 * a Goods needs a MyOrder, which in turn needs a MyOrderResponseDto. Every setter except none
 * returns its own object for chaining, and all values are kept as given with no parsing.
 */
package com.fenvetro.manjia.responsedto;

public class MyOrderResponseDto {

    private MyOrder[] order_list;


    /**
     * The accessors are named getMyOrderList and setMyOrderList while the field is order_list.
     */
    public MyOrder[] getMyOrderList() {
        return order_list;
    }

    /**
     * Stores the caller's array by reference.
     */
    public MyOrderResponseDto setMyOrderList(MyOrder[] order_list) {
        this.order_list = order_list;
        return this;
    }

    /**
     * Non-static inner class: create it with response.new MyOrder(). Each order keeps a reference
     * to its enclosing response.
     */
    public class MyOrder {

        private String order_sn;
        private String pay_status;
        private String pay_code;
        /**
         * goods_amount and order_amount are independent strings, and neither is derived from
         * goods_list. For example, setting goods_list does not change either amount.
         */
        private String goods_amount;
        private String order_amount;
        private String last_time;
        /**
         * Holds the order's items. It stays null until setGoods_list is called, and the getter
         * returns this same array.
         */
        private Goods[] goods_list;

        public String getOrder_sn() {
            return order_sn;
        }

        public MyOrder setOrder_sn(String order_sn) {
            this.order_sn = order_sn;
            return this;
        }

        public String getPay_status() {
            return pay_status;
        }

        public MyOrder setPay_status(String pay_status) {
            this.pay_status = pay_status;
            return this;
        }

        public String getPay_code() {
            return pay_code;
        }

        public MyOrder setPay_code(String pay_code) {
            this.pay_code = pay_code;
            return this;
        }

        public String getGoods_amount() {
            return goods_amount;
        }

        public MyOrder setGoods_amount(String goods_amount) {
            this.goods_amount = goods_amount;
            return this;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public MyOrder setOrder_amount(String order_amount) {
            this.order_amount = order_amount;
            return this;
        }

        public String getLast_time() {
            return last_time;
        }

        public MyOrder setLast_time(String last_time) {
            this.last_time = last_time;
            return this;
        }

        public Goods[] getGoods_list() {
            return goods_list;
        }

        public MyOrder setGoods_list(Goods[] goods_list) {
            this.goods_list = goods_list;
            return this;
        }

        /**
         * Goods is an inner class of MyOrder, so it is built as order.new Goods() and is bound to
         * that order object.
         */
        public class Goods{

            private String goods_sn;
            private String goods_name;
            /**
             * The quantity and price are strings, so any line total must be parsed and computed
             * outside this class.
             */
            private String goods_number;
            private String goods_price;

            public String getGoods_sn() {
                return goods_sn;
            }

            public Goods setGoods_sn(String goods_sn) {
                this.goods_sn = goods_sn;
                return this;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public Goods setGoods_name(String goods_name) {
                this.goods_name = goods_name;
                return this;
            }

            public String getGoods_number() {
                return goods_number;
            }

            public Goods setGoods_number(String goods_number) {
                this.goods_number = goods_number;
                return this;
            }

            public String getGoods_price() {
                return goods_price;
            }

            public Goods setGoods_price(String goods_price) {
                this.goods_price = goods_price;
                return this;
            }
        }
    }
}
