/*
 * Application subclass that runs the parent apm VendorApplication startup, then logs its onCreate
 * call.
 */
package com.torbenix.unisdk.shortcut;

import android.util.Log;

public class VendorApplication extends com.torbenix.unisdk.apm.VendorApplication {
    private static final String tag = "Application shortcut";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(tag, "onCreate");
    }
}
