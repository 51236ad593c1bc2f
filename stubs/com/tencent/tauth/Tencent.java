package com.tencent.tauth;

/**
 * Stand-in for Tencent's QQ SDK (outside code, not served by a registry): keeps whether the user
 * granted the SDK its permissions.
 */
public class Tencent {

    private static boolean sPermissionGranted = false;

    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }
}
