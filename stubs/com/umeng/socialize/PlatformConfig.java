package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's share SDK (outside code, not served by a registry): keeps each platform's
 * app id and secret.
 */
public class PlatformConfig {

    private static final Map<String, String[]> sKeys = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        sKeys.put("weixin", new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        sKeys.put("qq", new String[]{appId, appKey});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        sKeys.put("sina", new String[]{appKey, appSecret, redirectUrl});
    }
}
