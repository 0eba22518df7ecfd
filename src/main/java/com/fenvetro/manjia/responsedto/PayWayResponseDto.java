/*
 * Holds a list of payment options as an array of inner PayWay records. Each record has an id,
 * code, name, description, configuration text, image reference and update time, all kept as
 * strings. The array setter returns void, while every PayWay setter returns the record for
 * chaining. PayWay is a non-static inner class, so each one is created from an enclosing instance
 * as outer.new PayWay().
 */
package com.fenvetro.manjia.responsedto;

public class PayWayResponseDto {
    private PayWay[] payment_list;

    /**
     * Returns the stored array reference, which stays null until setPayment_list is called, so
     * callers that loop over it must allow for null.
     */
    public PayWay[] getPayment_list() {
        return payment_list;
    }

    public void setPayment_list(PayWay[] payment_list) {
        this.payment_list = payment_list;
    }

    public class PayWay{
        private String pay_id;
        private String pay_code;
        private String pay_name;
        private String pay_desc;
        /**
         * Kept as one opaque string; nothing here parses or checks it.
         */
        private String pay_config;
        private String payment_img;
        private String last_time;

        public String getPay_id() {
            return pay_id;
        }

        public PayWay setPay_id(String pay_id) {
            this.pay_id = pay_id;
            return this;
        }

        public String getPay_code() {
            return pay_code;
        }

        public PayWay setPay_code(String pay_code) {
            this.pay_code = pay_code;
            return this;
        }

        public String getPay_name() {
            return pay_name;
        }

        public PayWay setPay_name(String pay_name) {
            this.pay_name = pay_name;
            return this;
        }

        public String getPay_desc() {
            return pay_desc;
        }

        public PayWay setPay_desc(String pay_desc) {
            this.pay_desc = pay_desc;
            return this;
        }

        public String getPay_config() {
            return pay_config;
        }

        public PayWay setPay_config(String pay_config) {
            this.pay_config = pay_config;
            return this;
        }

        public String getPayment_img() {
            return payment_img;
        }

        public PayWay setPayment_img(String payment_img) {
            this.payment_img = payment_img;
            return this;
        }

        public String getLast_time() {
            return last_time;
        }

        public PayWay setLast_time(String last_time) {
            this.last_time = last_time;
            return this;
        }
    }
}
