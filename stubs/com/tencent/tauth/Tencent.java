package com.tencent.tauth;

/**
 * Stand-in for Tencent's QQ SDK (outside code, not served by a registry): whether the user granted
 * the SDK its permissions. Nothing of the QQ SDK runs here.
 */
public class Tencent {

    /**
     * The stub ignores the flag, while the QQ SDK records it.
     */
    public static void setIsPermissionGranted(boolean granted) {
    }
}
