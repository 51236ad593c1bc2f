package com.torbenix.ejoysdk;

import android.app.Activity;
import android.content.res.AssetManager;

import com.torbenix.ejoysdk.export.SDKEventHandler;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.unisdk.SDKProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the engine com.torbenix.ejoysdk (a host with a Lua VM and a native library, not
 * part of this program). It keeps the current activity and the pid it was created in, hands the
 * activity's lifecycle calls on to the vendors that SDKProxy holds, and answers initWithJS with
 * event 100, event 101 {"result": true} and the listener's success. No Lua runs here: messages to
 * Lua are kept (getJSMessages), and whoever plays the Lua side answers through getJSHandler().
 */
public class EjoySDK {

    private static final String TAG = "EjoySDK";

    public static int currentPid = 0;

    public static boolean firstTaskStartFromSDKVM = false;

    private static final EjoySDK sInstance = new EjoySDK();

    private Activity mCtx;

    private IEjoysdkJniHandler mJniHandler;

    private JSHandler mJSHandler;

    private long mLuaState = 0;

    private final List<String> mJSMessages = new ArrayList<>();

    public interface IEjoysdkJniHandler {

        boolean isImplementJniMethod(String functionName);

        String nativeDoString(long luaState, String str);

        String nativeDoBuffer(long luaState, byte[] b, long sz, String chunkname);

        long luaNewState();

        void luaClose(long luaState);

        void luaCallback(long luaState, String functionName, int type, String key, byte[] value);

        long ejoySDKinit(long luaState, AssetManager manager);
    }

    public static EjoySDK getInstance() {
        return sInstance;
    }

    public Activity getCtx() {
        return mCtx;
    }

    public void onCreate(Activity activity) {
        mCtx = activity;
        currentPid = android.os.Process.myPid();
        SDKProxy.getInstance().onCreate(activity);
    }

    public void onStart(Activity activity) {
        SDKProxy.getInstance().onStart(activity);
    }

    public void onResume(Activity activity) {
        mCtx = activity;
        SDKProxy.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        SDKProxy.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        SDKProxy.getInstance().onStop(activity);
    }

    public void initWithJS(Activity activity, HashMap<String, String> sdkKeys, JSHandler jsHandler, boolean initNative,
            EjoysdkInit.InitListener listener, String luaCodeDir, SDKEventHandler eventHandler,
            LuaCallbackHandler luaCallbackHandler) {
        mCtx = activity;
        mJSHandler = jsHandler;
        eventHandler.onEvent(100, new HashMap<String, Object>());
        Map<String, Object> result = new HashMap<>();
        result.put("result", true);
        eventHandler.onEvent(101, result);
        listener.onSuccess();
    }

    public void setEjoysdkJniHandler(IEjoysdkJniHandler handler) {
        mJniHandler = handler;
    }

    /**
     * Opens a Lua state through the JNI handler when it implements luaNewState.
     */
    public void luaInit(long luaState, boolean openLibs) {
        if (mJniHandler != null && mJniHandler.isImplementJniMethod("luaNewState")) {
            mLuaState = mJniHandler.luaNewState();
        }
        LogUtil.d(TAG, "luaInit state:" + mLuaState);
    }

    public void initLuaLoader(String luaCodeDir, boolean fromAssets) {
        LogUtil.d(TAG, "initLuaLoader dir:" + luaCodeDir);
    }

    public void luaClose() {
        if (mLuaState != 0 && mJniHandler != null && mJniHandler.isImplementJniMethod("luaClose")) {
            mJniHandler.luaClose(mLuaState);
        }
        mLuaState = 0;
    }

    public boolean isLuaOpen() {
        return mLuaState != 0;
    }

    public synchronized void onJSMessage(String message) {
        mJSMessages.add(message);
    }

    public synchronized List<String> getJSMessages() {
        return new ArrayList<>(mJSMessages);
    }

    public JSHandler getJSHandler() {
        return mJSHandler;
    }
}
