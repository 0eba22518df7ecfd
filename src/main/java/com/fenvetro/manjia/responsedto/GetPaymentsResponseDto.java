/*
 * Wraps an array of Payment entries, each a set of string fields for one payment option. Setters
 * on both levels return their own object, so calls can be chained. Payment is a non-static inner
 * class, so every instance is tied to an enclosing GetPaymentsResponseDto.
 */
package com.fenvetro.manjia.responsedto;

public class GetPaymentsResponseDto {

    private Payment[] payment_list;

    /**
     * Returns the internal array by reference, or null before setPayment_list is called.
     */
    public Payment[] getPayment_list() {
        return payment_list;
    }

    public GetPaymentsResponseDto setPayment_list(Payment[] payment_list) {
        this.payment_list = payment_list;
        return this;
    }

    /**
     * Built only through an enclosing instance, as outer.new Payment().
     */
    public class Payment{
        private String pay_id;
        private String pay_name;
        private String pay_desc;
        /**
         * pay_config is an opaque string, stored and returned unchanged.
         */
        private String pay_config;
        private String last_time;

        public String getPay_id() {
            return pay_id;
        }

        public Payment setPay_id(String pay_id) {
            this.pay_id = pay_id;
            return this;
        }

        public String getPay_name() {
            return pay_name;
        }

        public Payment setPay_name(String pay_name) {
            this.pay_name = pay_name;
            return this;
        }

        public String getPay_desc() {
            return pay_desc;
        }

        public Payment setPay_desc(String pay_desc) {
            this.pay_desc = pay_desc;
            return this;
        }

        public String getPay_config() {
            return pay_config;
        }

        public Payment setPay_config(String pay_config) {
            this.pay_config = pay_config;
            return this;
        }

        public String getLast_time() {
            return last_time;
        }

        public Payment setLast_time(String last_time) {
            this.last_time = last_time;
            return this;
        }
    }
}
