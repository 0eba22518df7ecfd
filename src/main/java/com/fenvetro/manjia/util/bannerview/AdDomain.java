/*
 * Holds one banner entry as plain string fields plus a flag; ImagePagerAdapter reads imgUrl to
 * load the picture and targetUrl to decide whether a tap opens the detail page.
 */
package com.fenvetro.manjia.util.bannerview;

/**
 * 广告条的一项
 */
public class AdDomain {
    /**
     * In the banner code, id, date, title, topicFrom and topic are never read; only imgUrl and
     * targetUrl are used there.
     */
    private String id;
    private String date;
    private String title;
    private String topicFrom;
    private String topic;
    /** 图片地址 */
    private String imgUrl;
    /** 点击后打开的链接 */
    private String targetUrl;
    /**
     * The isAd()/setAd() pair makes this a boolean bean property named ad rather than isAd.
     */
    private boolean isAd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopicFrom() {
        return topicFrom;
    }

    public void setTopicFrom(String topicFrom) {
        this.topicFrom = topicFrom;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean isAd) {
        this.isAd = isAd;
    }
}
