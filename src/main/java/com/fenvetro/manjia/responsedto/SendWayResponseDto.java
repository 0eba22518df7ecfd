/*
 * Holds a list of shipping options as an array of inner SendWay records, each with an id, code,
 * name, fee and update time as strings. The array setter returns void, while every SendWay setter
 * returns the record for chaining. SendWay is a non-static inner class, so each one is created
 * from an enclosing instance as outer.new SendWay().
 */
package com.fenvetro.manjia.responsedto;

public class SendWayResponseDto {
    private SendWay[] shipping_list;

    public SendWay[] getShipping_list() {
        return shipping_list;
    }

    public void setShipping_list(SendWay[] shipping_list) {
        this.shipping_list = shipping_list;
    }

    public class SendWay{
        private String shipping_id;
        private String shipping_code;
        private String shipping_name;
        /**
         * The fee is a string, so a value such as "8.50" must be parsed, for example with
         * BigDecimal, before it is added to a total.
         */
        private String shipping_fee;
        private String last_time;

        public String getShipping_id() {
            return shipping_id;
        }

        public SendWay setShipping_id(String shipping_id) {
            this.shipping_id = shipping_id;
            return this;
        }

        public String getShipping_code() {
            return shipping_code;
        }

        public SendWay setShipping_code(String shipping_code) {
            this.shipping_code = shipping_code;
            return this;
        }

        public String getShipping_name() {
            return shipping_name;
        }

        public SendWay setShipping_name(String shipping_name) {
            this.shipping_name = shipping_name;
            return this;
        }

        public String getShipping_fee() {
            return shipping_fee;
        }

        public SendWay setShipping_fee(String shipping_fee) {
            this.shipping_fee = shipping_fee;
            return this;
        }

        public String getLast_time() {
            return last_time;
        }

        public SendWay setLast_time(String last_time) {
            this.last_time = last_time;
            return this;
        }
    }
}
