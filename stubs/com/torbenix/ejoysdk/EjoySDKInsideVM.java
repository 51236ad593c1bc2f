package com.torbenix.ejoysdk;

import android.content.res.AssetManager;
import android.util.Log;

/**
 * Stand-in for the engine com.torbenix.ejoysdk (host): the Lua VM of its native library. No Lua
 * runs here, so each call only logs and a state is a plain number.
 */
public class EjoySDKInsideVM {

    private static final String TAG = "EjoySDKInsideVM";

    private static final EjoySDKInsideVM sInstance = new EjoySDKInsideVM();

    private long mLastState = 0;

    public static EjoySDKInsideVM getInstance() {
        return sInstance;
    }

    public synchronized long luaNewState() {
        return ++mLastState;
    }

    public void luaClose(long luaState) {
        Log.d(TAG, "luaClose " + luaState);
    }

    public void luaCallback(long luaState, String functionName, int type, String key, byte[] value) {
        Log.d(TAG, "luaCallback " + functionName + " " + key);
    }

    public long ejoySDKinit(long luaState, AssetManager manager) {
        return luaState;
    }
}
