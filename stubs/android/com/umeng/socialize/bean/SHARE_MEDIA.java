// Stand-in for the Umeng social SDK, written for this project (no registry serves it).
package com.umeng.socialize.bean;

/** The sign-in platforms. */
public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA
}
