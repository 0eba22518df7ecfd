/*
 * Wraps an array of RecieverAddress entries, each holding string fields for one delivery address
 * plus an id and a default marker. The outer accessors use camelCase names (getAddressList) over
 * the field address_list, and the outer setter returns void. Each inner setter returns the
 * RecieverAddress so calls can be chained. No field is checked or normalised.
 */
package com.fenvetro.manjia.responsedto;

public class GetRecieverAddressResponseDto {
    /*
     * consignee 收货人姓名
     * province	省份
     * city	城市
     * district	区县
     * address	详细地址
     * mobile	手机号
     * zipcode	邮编
     * last_time	最后更新时间
     * address_id	地址id
     */

    private RecieverAddress[] address_list;

    /**
     * Returns the stored array itself, not a copy, or null if none was set.
     */
    public RecieverAddress[] getAddressList() {
        return address_list;
    }

    /**
     * Returns void, so, unlike the inner setters, it cannot be chained.
     */
    public void setAddressList(RecieverAddress[] address_list) {
        this.address_list = address_list;
    }

    /**
     * Non-static inner class: each address must be created through an enclosing
     * GetRecieverAddressResponseDto instance (outer.new RecieverAddress()) and holds a reference
     * to it.
     */
    public class RecieverAddress {
        private String consignee;
        private String province;
        private String city;
        private String district;
        private String address;
        private String mobile;
        private String zipcode;
        private String last_time;
        private String address_id;
        /**
         * def_address is not in the comment above. It is a string like the rest, so any test for a
         * default address compares text.
         */
        private String def_address;

        public String getAddress_id() {
            return address_id;
        }

        public RecieverAddress setAddress_id(String address_id) {
            this.address_id = address_id;
            return this;
        }

        public String getConsignee() {
            return consignee;
        }

        public RecieverAddress setConsignee(String consignee) {
            this.consignee = consignee;
            return this;
        }

        public String getProvince() {
            return province;
        }

        public RecieverAddress setProvince(String province) {
            this.province = province;
            return this;
        }

        public String getCity() {
            return city;
        }

        public RecieverAddress setCity(String city) {
            this.city = city;
            return this;
        }

        public String getDistrict() {
            return district;
        }

        public RecieverAddress setDistrict(String district) {
            this.district = district;
            return this;
        }

        public String getAddress() {
            return address;
        }

        public RecieverAddress setAddress(String address) {
            this.address = address;
            return this;
        }

        public String getMobile() {
            return mobile;
        }

        /**
         * Keeping the mobile number as a string preserves leading zeros and symbols, which a
         * numeric type would drop.
         */
        public RecieverAddress setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public String getZipcode() {
            return zipcode;
        }

        /**
         * Keeping the zipcode as a string matters: "010000" stays six characters, whereas storing
         * it as an int would give 10000.
         */
        public RecieverAddress setZipcode(String zipcode) {
            this.zipcode = zipcode;
            return this;
        }

        public String getLast_time() {
            return last_time;
        }

        public RecieverAddress setLast_time(String last_time) {
            this.last_time = last_time;
            return this;
        }

        public String getDef_address() {
            return def_address;
        }

        public RecieverAddress setDef_address(String def_address) {
            this.def_address = def_address;
            return this;
        }
    }
}
