/*
 * A response payload holding an array of ad entries, each with an image address and the address
 * opened on click, readable through getters only.
 */
package com.fenvetro.manjia.responsedto;

public class GetAdvertisementResponseDto {
    private Advertisement[] advertisement_list;

    public Advertisement[] getAdvertisement_list() {
        return advertisement_list;
    }

    /**
     * A non-static inner class, so each entry is tied to an enclosing response instance.
     */
    public class Advertisement {
        /**
         * 广告图片地址.
         */
        private String ad_code;
        /**
         * 点击后打开的地址.
         */
        private String ad_link;

        public String getAd_code() {
            return ad_code;
        }

        public String getAd_link() {
            return ad_link;
        }
    }
}
