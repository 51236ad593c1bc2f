/*
 * Singleton that connects the shortcut feature to the embedded Lua VM. init creates the
 * JavaChannel, installs a JNI handler on EjoySDK, loads the native library and starts the Lua
 * thread. initWebViewLua then initialises Lua and posts the webview module's init_vm call onto
 * that thread. invoke and sendToJS go through the channel, so init must come first. destroy stops
 * the thread, resets both flags and detaches the handler so that init can run again.
 */
package com.torbenix.unisdk.shortcut;

import android.content.res.AssetManager;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.EjoySDKInsideVM;
import com.torbenix.ejoysdk.LuaCallbackHandler;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.unisdk.shortcut.channel.Channel;
import com.torbenix.unisdk.shortcut.channel.JavaChannel;
import com.torbenix.unisdk.shortcut.channel.SdkCallback;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ShortcutLuaApi {

    private static final String TAG = "ShortcutLuaApi";

    private static final String LUA_CODE_DIR = "shortcutsdk";

    private static ShortcutLuaApi mInstance = new ShortcutLuaApi();

    /**
     * Static, so the native library is loaded at most once per process, even across destroy and
     * re-init.
     */
    private static boolean isLoadSO = false;

    private Channel mChannel;

    private boolean isInitted = false;

    private boolean isLuaInitted = false;

    /**
     * Claims four JNI entry points and routes them to EjoySDKInsideVM; nativeDoString and
     * nativeDoBuffer here return null.
     */
    private EjoySDK.IEjoysdkJniHandler mJniHandler = new EjoySDK.IEjoysdkJniHandler() {
        @Override
        public boolean isImplementJniMethod(String functionName) {
            return "ejoySDKinit".equals(functionName) || "luaCallback".equals(functionName)
                    || "luaNewState".equals(functionName) || "luaClose".equals(functionName);
        }

        @Override
        public String nativeDoString(long luaState, String str) {
            return null;
        }

        @Override
        public String nativeDoBuffer(long luaState, byte[] b, long sz, String chunkname) {
            return null;
        }

        @Override
        public long luaNewState() {
            return EjoySDKInsideVM.getInstance().luaNewState();
        }

        @Override
        public void luaClose(long luaState) {
            EjoySDKInsideVM.getInstance().luaClose(luaState);
        }

        @Override
        public void luaCallback(long luaState, String functionName, int type, String key,
                byte[] value) {
            EjoySDKInsideVM.getInstance().luaCallback(luaState, functionName, type, key, value);
        }

        @Override
        public long ejoySDKinit(long luaState, AssetManager manager) {
            LogUtil.d(TAG, "EjoySDKInsideVM ejoySDKinit invoked!");
            return EjoySDKInsideVM.getInstance().ejoySDKinit(luaState, manager);
        }
    };

    /**
     * Hands Lua callbacks to the dedicated Lua thread so they run there; if that thread is not
     * started they are dropped with a warning.
     */
    private LuaCallbackHandler mLuaCallbackHandler = new LuaCallbackHandler() {
        @Override
        public void post(Runnable r) {
            LuaRunningThread.postLuaRunnable(r);
        }
    };

    public void init() {
        if (isInitted) {
            LogUtil.d(TAG, "already init, return");
            return;
        }

        LogUtil.d(TAG, "init begin");

        mChannel = new JavaChannel();
        EjoySDK.getInstance().setEjoysdkJniHandler(mJniHandler);

        loadSo();
        LuaRunningThread.initLuaRunningThread();

        isInitted = true;
    }

    private ShortcutLuaApi() {
    }

    public static ShortcutLuaApi getInstance() {
        return mInstance;
    }

    private void loadSo() {
        if (isLoadSO) {
            return;
        }

        LogUtil.d(TAG, "load so begin");
        // Throws UnsatisfiedLinkError if the library is missing, leaving isLoadSO false.
        System.loadLibrary("ejoysdk_inside_vm");
        isLoadSO = true;
    }

    public void initWebViewLua(final Map<String, Object> shortcutMetaMap,
            Set<String> shortRefKeys, final SdkCallback callback) {
        // A repeat call reports success with an empty JSON object without touching Lua again.
        if (isLuaInitted) {
            LogUtil.d(TAG, "initLua begin, already initted, now return");
            if (callback != null) {
                callback.onSuccess(new JSONObject());
            }
            return;
        }

        // These run on the caller's thread; only the init_vm invocation is deferred to the Lua
        // thread.
        EjoySDK.getInstance().luaInit(0L, false);
        EjoySDK.getInstance().initLuaLoader(LUA_CODE_DIR, true);

        // Lua initialization runs on the dedicated lua thread
        LuaRunningThread.postLuaRunnable(new Runnable() {
            @Override public void run() {
                initShortcutWebViewLua(shortcutMetaMap, new SdkCallback() {
                    @Override public void onSuccess(JSONObject data) {
                        LogUtil.d(TAG, "initShortcutWebViewLua onSuccess, data:" + data);
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override public void onFail(int code, String msg) {
                        LogUtil.d(TAG, "initShortcutWebViewLua onFailed, code:" + code + ", msg:" + msg);
                        if (callback != null) {
                            callback.onFail(code, msg);
                        }
                    }
                });

                // The flag is set once init_vm has been invoked, independent of the callback's
                // outcome.
                isLuaInitted = true;
            }
        });
    }

    public void initShortcutWebViewLua(Map<String, Object> shortcutMetaMap,
            final SdkCallback callback) {
        invoke("shortcut.ejoysdk_shortcut_webview",
                "init_vm", shortcutMetaMap, callback);
    }

    public void sendToJS(String jsonStr) {
        // Throws NullPointerException if init has not run, since mChannel is only assigned there.
        mChannel.sendToJS(jsonStr);
    }

    public void invoke(final String module, String method, Map<String, Object> params,
            final SdkCallback callback) {
        // Wraps the caller's callback to log the outcome per module; a null callback is allowed
        // and then only the log happens.
        mChannel.invoke(module, method, params,
                new SdkCallback() {
                    @Override public void onSuccess(JSONObject data) {
                        LogUtil.d(TAG, "invoke module:" + module + ", onSuccess");
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override public void onFail(int code, String msg) {
                        LogUtil.d(TAG,
                                "invoke module:" + module + ", onFail" + ":" + code + ", msg:" + msg);
                        if (callback != null) {
                            callback.onFail(code, msg);
                        }
                    }
                });
    }

    public LuaCallbackHandler getLuaCallbackHandler() {
        return mLuaCallbackHandler;
    }

    public void destroy() {
        LogUtil.d(TAG, "destroyLua begin");
        LuaRunningThread.destroyLuaRunningThread();
        // Clearing both flags lets init and initWebViewLua run fully again, while isLoadSO stays
        // set because the library remains loaded.
        isLuaInitted = false;
        isInitted = false;
        EjoySDK.getInstance().luaClose();
        EjoySDK.getInstance().setEjoysdkJniHandler(null);
    }
}
