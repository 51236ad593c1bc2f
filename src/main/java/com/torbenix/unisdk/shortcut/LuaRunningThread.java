/*
 * Owns one background HandlerThread whose looper runs posted runnables. initLuaRunningThread must
 * run before postLuaRunnable, which otherwise logs and drops the runnable. destroyLuaRunningThread
 * clears both fields, so a later init starts a fresh thread.
 */
package com.torbenix.unisdk.shortcut;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.torbenix.ejoysdk.utils.LogUtil;

public class LuaRunningThread {

    private static final String TAG = "LuaRunningThread";

    private static HandlerThread mHandlerThread;

    private static Handler  mLuaThreadHandler;

    public static void initLuaRunningThread() {
        // Repeated calls keep the existing thread instead of starting another.
        if (mHandlerThread != null) {
            return;
        }

        mHandlerThread = new HandlerThread("shortcut_lua_thread");
        mHandlerThread.start();
        // getLooper blocks until the started thread has created its looper.
        Looper looper = mHandlerThread.getLooper();
        mLuaThreadHandler = new Handler(looper) {
            @Override public void handleMessage(Message msg) {
                LogUtil.d(TAG, "handleMessage run lua");
            }
        };
    }

    public static void postLuaRunnable(Runnable r) {
        if (mLuaThreadHandler == null) {
            LogUtil.w(TAG, "postLuaRunnable skip, for mLuaThreadHandler is null");
            return;
        }
        mLuaThreadHandler.post(r);
    }

    public static void destroyLuaRunningThread() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
            mLuaThreadHandler = null;
        }
    }
}
