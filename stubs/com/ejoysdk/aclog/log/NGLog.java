package com.ejoysdk.aclog.log;

import android.util.Log;

/**
 * Stand-in for the outside logging library com.ejoysdk.aclog (not served by a registry): writes
 * to android.util.Log under the tag it is created with.
 */
public class NGLog {

    private final String mTag;

    private NGLog(String tag) {
        mTag = tag;
    }

    public static NGLog createNGLog(String tag) {
        return new NGLog(tag);
    }

    public void d(String msg) {
        Log.d(mTag, msg);
    }

    public void w(String msg) {
        Log.w(mTag, msg);
    }

    public void e(Throwable e) {
        Log.e(mTag, String.valueOf(e.getMessage()), e);
    }
}
