/*
 * Carries the strings that describe an available software version, with service contact details,
 * page references and welcome pictures. It holds both a single welcome_pic string and a list of
 * WelcomePicDto entries, and the two are stored independently. Accessor names are camelCase while
 * fields keep underscores, for example getForceUpdateFlg reads force_update_flg. Every setter
 * returns this for chaining.
 */
package com.fenvetro.manjia.responsedto;

import java.util.ArrayList;
import java.util.List;

public class GetNewSoftVersionResponseDto {

    private String version;
    private String path;
    /**
     * The flag is a string, not a boolean, so callers must compare its text themselves.
     */
    private String force_update_flg;
    private String update_info;
    private String service_tel;
    private String service_name;
    private String service_head_pic;
    private String about_page;
    private String legal_notice_page;
    /**
     * A standalone welcome picture value. Nothing ties it to the entries of welcome_pic_list.
     */
    private String welcome_pic;

    /**
     * Starts as an empty ArrayList, so getWelcomePicList returns a non-null list unless
     * setWelcomePicList is given null.
     */
    private List<WelcomePicDto> welcome_pic_list = new ArrayList<>();

    public List<WelcomePicDto> getWelcomePicList() {
        return welcome_pic_list;
    }

    /**
     * Replaces the list reference with the caller's list. Later changes the caller makes to that
     * list show through this object.
     */
    public GetNewSoftVersionResponseDto setWelcomePicList(List<WelcomePicDto> welcome_pic_list) {
        this.welcome_pic_list = welcome_pic_list;
        return this;
    }

    /**
     * WelcomePicDto has package access and is a non-static inner class. Code outside this package
     * can read the list but cannot name its element type. Each instance needs an enclosing
     * GetNewSoftVersionResponseDto.
     */
    class WelcomePicDto {
        private String welcome_pic;


        public String getWelcomePic() {
            return welcome_pic;
        }

        public WelcomePicDto setWelcomePic(String welcome_pic) {
            this.welcome_pic = welcome_pic;
            return this;
        }
    }

    /**
     * Reads only the single welcome_pic field, never the list.
     */
    public String getWelcomePic() {
        return welcome_pic;
    }

    public GetNewSoftVersionResponseDto setWelcomePic(String welcome_pic) {
        this.welcome_pic = welcome_pic;
        return this;
    }

    public String getLegalNoticePage() {
        return legal_notice_page;
    }

    public GetNewSoftVersionResponseDto setLegalNoticePage(String legal_notice_page) {
        this.legal_notice_page = legal_notice_page;
        return this;
    }

    public String getAboutPage() {
        return about_page;
    }

    public GetNewSoftVersionResponseDto setAboutPage(String about_page) {
        this.about_page = about_page;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public GetNewSoftVersionResponseDto setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getPath() {
        return path;
    }

    public GetNewSoftVersionResponseDto setPath(String path) {
        this.path = path;
        return this;
    }

    public String getForceUpdateFlg() {
        return force_update_flg;
    }

    public GetNewSoftVersionResponseDto setForceUpdateFlg(String force_update_flg) {
        this.force_update_flg = force_update_flg;
        return this;
    }

    public String getUpdateInfo() {
        return update_info;
    }

    public GetNewSoftVersionResponseDto setUpdateInfo(String update_info) {
        this.update_info = update_info;
        return this;
    }

    public String getServiceTel() {
        return service_tel;
    }

    public GetNewSoftVersionResponseDto setServiceTel(String service_tel) {
        this.service_tel = service_tel;
        return this;
    }

    public String getServiceName() {
        return service_name;
    }

    public GetNewSoftVersionResponseDto setServiceName(String service_name) {
        this.service_name = service_name;
        return this;
    }

    public String getServiceHeadPic() {
        return service_head_pic;
    }

    public GetNewSoftVersionResponseDto setServiceHeadPic(String service_head_pic) {
        this.service_head_pic = service_head_pic;
        return this;
    }
}
