package com.umeng.socialize;

/**
 * Stand-in for Umeng's share SDK (outside code, not served by a registry): the platforms' app ids
 * and secrets. The stand-in's shares go through the platform apps on the device and need none.
 */
public class PlatformConfig {

    /**
     * All three setters here ignore their arguments and keep nothing, unlike Umeng's
     * PlatformConfig, which stores each platform's ids and keys for the share SDK to use.
     */
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}
