package cn.dallevan.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the channel base SDK (host): posts to the main thread.
 */
public class UIHandler {

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}
