package com.torbenix.ejoysdk.utils;

import android.content.Context;

/**
 * Stand-in for the engine com.torbenix.ejoysdk (host): device figures.
 */
public class DeviceInfoUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
