package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's share SDK (outside code, not served by a registry): the share platforms,
 * each with the package of the app that shares to it.
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    SINA("com.sina.weibo");

    private final String mAppPackage;

    SHARE_MEDIA(String appPackage) {
        mAppPackage = appPackage;
    }

    public String getAppPackage() {
        return mAppPackage;
    }
}
