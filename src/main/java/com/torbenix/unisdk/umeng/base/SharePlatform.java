/*
 * Maps the game's platform names to Umeng's SHARE_MEDIA values. The mapping is worked out once in
 * the constructor and kept with the name, so the getters cost nothing.
 */
package com.torbenix.unisdk.umeng.base;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A share platform as the game names it, and the Umeng platform it stands for.
 */
public class SharePlatform {
    public static final String WECHAT = "wechat";
    public static final String WECHAT_TIMELINE = "wechat_timeline";
    public static final String QQ = "qq";
    public static final String QQ_ZONE = "qq_zone";
    public static final String SINA = "sina";

    private final String mName;

    private final SHARE_MEDIA mMedia;

    public SharePlatform(String name) {
        mName = name;
        // The media is null for any name not in the switch.
        mMedia = toMedia(name);
    }

    public String getName() {
        return mName;
    }

    /**
     * Null for a name that is no Umeng platform.
     */
    public SHARE_MEDIA getMedia() {
        return mMedia;
    }

    private static SHARE_MEDIA toMedia(String name) {
        // A switch on a null String throws a NullPointerException; names must match exactly, so
        // WeChat in another case maps to null.
        switch (name) {
            case WECHAT:
                return SHARE_MEDIA.WEIXIN;
            case WECHAT_TIMELINE:
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            case QQ:
                return SHARE_MEDIA.QQ;
            case QQ_ZONE:
                return SHARE_MEDIA.QZONE;
            case SINA:
                return SHARE_MEDIA.SINA;
            default:
                return null;
        }
    }
}
