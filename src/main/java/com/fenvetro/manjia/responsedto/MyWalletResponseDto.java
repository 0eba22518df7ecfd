/*
 * Wraps an array of MyWallet records, each holding string fields for one account entry: id,
 * amount, add and paid times, a paid flag, a payment value and a last-update time. The inner
 * setters return the record for chaining, while the outer setter returns void.
 */
package com.fenvetro.manjia.responsedto;

public class MyWalletResponseDto {

    private MyWallet[] account_list;

    /**
     * Returns the stored array itself, or null if none was set.
     */
    public MyWallet[] getAccount_list() {
        return account_list;
    }

    /**
     * Returns void, so it cannot be chained. The caller's array is stored by reference.
     */
    public void setAccount_list(MyWallet[] account_list) {
        this.account_list = account_list;
    }

    /**
     * Non-static inner class: each record is created through an enclosing MyWalletResponseDto and
     * keeps a reference to it.
     */
    public class MyWallet{

        private String id;
        /**
         * The amount is a string, so a value such as "50.00" is neither parsed nor checked here.
         */
        private String amount;
        private String add_time;
        private String paid_time;
        /**
         * is_paid is text, not a boolean. paid_time and is_paid are set separately, and nothing
         * keeps them consistent.
         */
        private String is_paid;
        private String last_time;
        private String payment;

        public String getId() {
            return id;
        }

        public MyWallet setId(String id) {
            this.id = id;
            return this;
        }

        public String getAmount() {
            return amount;
        }

        public MyWallet setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public String getAdd_time() {
            return add_time;
        }

        public MyWallet setAdd_time(String add_time) {
            this.add_time = add_time;
            return this;
        }

        public String getPaid_time() {
            return paid_time;
        }

        public MyWallet setPaid_time(String paid_time) {
            this.paid_time = paid_time;
            return this;
        }

        public String getPayment() {
            return payment;
        }

        public MyWallet setPayment(String payment) {
            this.payment = payment;
            return this;
        }

        public String getIs_paid() {
            return is_paid;
        }

        public MyWallet setIs_paid(String is_paid) {
            this.is_paid = is_paid;
            return this;
        }

        public String getLast_time() {
            return last_time;
        }

        public MyWallet setLast_time(String last_time) {
            this.last_time = last_time;
            return this;
        }
    }
}
