/*
 * Hosts the shortcut web page and decides at launch whether it is needed at all. onCreate first
 * looks for the game's start activity, taken from ShortcutConfig, then the SDK config, then
 * manifest meta-data. If that activity already runs in a task and this is the SDK's own process,
 * it brings that task's top activity forward, passes the intent extras to the vendor SDK and
 * closes. Otherwise it becomes the single static instance, merges the extras into the config map
 * and calls EjoySDK.initWithJS. Event 100 from the SDK then starts the Lua state with that map and
 * the debug options. Lifecycle callbacks go to EjoySDK, and finishBeforeInitGame lets another
 * activity close this one.
 */
package com.torbenix.unisdk.shortcut;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.EjoysdkInit;
import com.torbenix.ejoysdk.JSHandler;
import com.torbenix.ejoysdk.export.SDKEventHandler;
import com.torbenix.ejoysdk.utils.EjoyUtils;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.SDKProxyInterface;
import com.torbenix.unisdk.shortcut.channel.SdkCallback;
import com.torbenix.unisdk.shortcut.utils.ScreenUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortcutWebViewActivity extends Activity {
    private static final String TAG = "ShortcutWebViewActivity";
    private static final String LUA_CODE_DIR = "shortcutsdk";

    /**
     * Time in milliseconds of the last back press that did not exit; 0 until the first press.
     */
    private long mFirstPressedTime;

    /**
     * Parsed from the "debuggable" config entry: only the text "true", in any case, gives true,
     * and a missing entry becomes "null", which gives false.
     */
    private boolean mDebuggable = false;

    /**
     * Strings from the "debug_options" config array, passed to Lua init when event 100 arrives.
     */
    private Set<String> mOptions;

    /**
     * The one live activity: set in onCreate, cleared only by that same instance's onDestroy, and
     * read to reject duplicates and by finishBeforeInitGame.
     */
    private static ShortcutWebViewActivity mInstance;

    private ShortcutLuaApi mLuaApi;

    private static final String MANIFEST_KEY_GAME_START_ACTIVITY = "game_start_activity";

    private static final String META_GAME_START_ACTIVITY = "game_start_activity";

    /**
     * Config key/values plus the intent extras "id", "biz_type", "page_type" and "biz_data",
     * handed to Lua init.
     */
    private Map<String, Object> mShortcutMetaMap;

    /**
     * Cached "SHORTCUT" adapter, filled lazily by findTargetVendor.
     */
    private VendorSDK mVendorObj;

    /**
     * Passed to initWithJS; only event codes 100 and 101 do anything, all others are ignored.
     */
    private SDKEventHandler mSdkEventHandler = new SDKEventHandler() {
        @Override
        public void onEvent(int event, Map<String, Object> args) {
            switch (event) {
                // init lua state
                case 100: {
                    LogUtil.d(TAG, "init lua state begin, override:");

                    // Uses mShortcutMetaMap and mOptions, which onCreate fills before this handler
                    // is handed to the SDK.
                    mLuaApi.initWebViewLua(mShortcutMetaMap, mOptions, new SdkCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            LogUtil.d(TAG, "initLua onSuccess");
                        }

                        @Override
                        public void onFail(int errorCode, String errMsg) {
                            LogUtil.d(TAG, "initLua onFail, code:" + errorCode + ", msg:" + errMsg);
                        }
                    });
                }
                break;
                // init result
                case 101:
                    if (args != null) {
                        // Success comes from the "result" entry; only a true value tells
                        // EjoyNativeInitChecker that native init succeeded.
                        Boolean success = (Boolean) args.get("result");
                        if (success) {
                            LogUtil.d(TAG, "EVENT_INIT_RESULT succ");
                            EjoyNativeInitChecker.onEjoyNativeInitSucc();
                        } else {
                            LogUtil.w(TAG, "EVENT_INIT_RESULT failed");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Closes the live shortcut activity when a different, non-null activity starts. It returns
     * true only in that case and returns false for no instance, the same activity, null, or any
     * thrown error, which is swallowed.
     */
    public static boolean finishBeforeInitGame(Activity newActivity) {
        try {
            if (mInstance != null && newActivity != mInstance && newActivity != null) {
                LogUtil.d(TAG, "finishBeforeInitGame mInstance，new activity:" + newActivity.getClass().getName());
                // Destroys the shared ShortcutLuaApi singleton only if this instance got as far as
                // obtaining it.
                if (mInstance.mLuaApi != null) {
                    ShortcutLuaApi.getInstance().destroy();
                }

                // finishAndRemoveTask (API 21+) also drops the task from recents; older versions
                // can only finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mInstance.finishAndRemoveTask();
                } else {
                    mInstance.finish();
                }
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        EjoySDK.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EjoySDK.getInstance().onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EjoySDK.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EjoySDK.getInstance().onStop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //exist main activity already, finish shortcut webview directly
        String gameStartActivity = ShortcutConfig.gameStartActivity;
        try {
            if (gameStartActivity == null) {
                Context context = EjoySDK.getInstance().getCtx();
                if (context == null) {
                        // Falls back to this activity when the SDK has no context yet.
                        context = this;
                }
                mShortcutMetaMap = loadSdkMetaObjMap();

                // String.valueOf turns a missing entry into "null", which is why the next check
                // also rejects that text.
                gameStartActivity = String.valueOf(mShortcutMetaMap.get(META_GAME_START_ACTIVITY));

                if (!TextUtils.isEmpty(gameStartActivity) && !"null".equals(gameStartActivity)) {
                    android.util.Log.d(TAG, "use game_start_activity from sdkconfig");
                } else {
                    // If the application has no meta-data bundle this throws, the catch below logs
                    // it, and startup goes on as a normal shortcut page.
                    gameStartActivity = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(MANIFEST_KEY_GAME_START_ACTIVITY);
                    android.util.Log.d(TAG, "use game_start_activity from manifest");
                }
            }
            boolean isNotSameProcess = false;
            try {
                int currentPid = android.os.Process.myPid();
                int initPid = com.torbenix.ejoysdk.EjoySDK.currentPid;
                // The redirect is allowed only when this pid equals EjoySDK.currentPid and is
                // positive; e.g. pid 1234 with initPid 0 disables it. If reading the field throws,
                // the flag stays false and the redirect is still allowed.
                isNotSameProcess = currentPid != initPid || currentPid <= 0;
            } catch (Throwable e) {
                android.util.Log.d(TAG, "EjoySDK.currentPid need new version");
            }

            if (gameStartActivity != null && !isNotSameProcess) {
                // An unknown class name throws here and also falls through to normal startup via
                // the outer catch.
                Class<?> gameStartClazz = Class.forName(gameStartActivity);
                ActivityManager.RunningTaskInfo gameActivityTaskInfo = EjoyUtils.getExistMainActivityTask(this, gameStartClazz);
                if (gameStartClazz != null && gameActivityTaskInfo != null) {
                    android.util.Log.d(TAG, "onCreate has Open Game now change to:" + gameStartActivity);

                    Activity context = EjoySDK.getInstance().getCtx();
                    android.util.Log.d(TAG, "topActivity: " + gameActivityTaskInfo.topActivity.getClassName());
                    // Fires a PendingIntent for the class at the top of the found task, bringing
                    // the running game to the front.
                    PendingIntent.getActivity(context, 0,
                            new Intent(this, Class.forName(gameActivityTaskInfo.topActivity.getClassName())),
                            0).send();
                    // The extras go straight to the vendor here because this instance closes
                    // without ever starting Lua.
                    if (getIntent().getExtras() != null) {
                        Bundle scBundle = getIntent().getExtras();
                        String scId = scBundle.getString("id", "");
                        String scBizType = scBundle.getString("biz_type", "");
                        // Defaults: page_type 0, biz_data "{}", and the other keys are empty
                        // strings.
                        int scPageType = scBundle.getInt("page_type", 0);
                        String scBizDataStr = scBundle.getString("biz_data", "{}");
                        android.util.Log.d(TAG, "scBundle"
                                + " scId:" + scId
                                + ", scType:" + scBizType
                                + ", scPageType:" + String.valueOf(scPageType)
                                + ", scBizDataStr:" + scBizDataStr);
                        openShortcutPage(scPageType, scBizType, scId, scBizDataStr);
                    } else {
                        android.util.Log.d(TAG, "scBundle is null");
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                    return;
                }
            }
        } catch (Throwable e) {
            android.util.Log.e(TAG, "onCreate gameStartActivity not found");
        }

        // A second instance finishes at once; its onDestroy sees it is not mInstance and skips
        // teardown.
        if (mInstance != null) {
            Log.d(TAG, "onCreate, ShortcutWebViewActivity already exists, now finish");
            finish();
            return;
        }
        // Set before any SDK call so finishBeforeInitGame can find and close this activity during
        // init.
        mInstance = this;

        //初始化sdk
        EjoySDK.getInstance().onCreate(this);

        fullscreen();

        setContentView(R.layout.ejoysdk_shortcut_main);

        ScreenUtil.getScreenSize(this);
        // Loaded again because the redirect block skips loading when
        // ShortcutConfig.gameStartActivity was already set.
        mShortcutMetaMap = loadSdkMetaObjMap();

        if (getIntent().getExtras() != null) {
            Bundle scBundle = getIntent().getExtras();
            String scId = scBundle.getString("id", "");
            String scBizType = scBundle.getString("biz_type", "");
            int scPageType = scBundle.getInt("page_type", 0);
            String scBizDataStr = scBundle.getString("biz_data", "{}");
            android.util.Log.d(TAG, "scBundle"
                    + " scId:" + scId
                    + ", scType:" + scBizType
                    + ", scPageType:" + String.valueOf(scPageType)
                    + ", scBizDataStr:" + scBizDataStr);

            // These puts overwrite any config entries with the same names.
            mShortcutMetaMap.put("id", scId);
            mShortcutMetaMap.put("biz_type", scBizType);
            mShortcutMetaMap.put("page_type", scPageType);
            mShortcutMetaMap.put("biz_data", scBizDataStr);
        } else {
            android.util.Log.d(TAG, "scBundle is null");
        }

        // Both values must be ready before initWithJS, since event 100 reads them.
        mOptions = loadSdkOptions(mShortcutMetaMap);
        mDebuggable = Boolean.valueOf(String.valueOf(mShortcutMetaMap.get("debuggable")));

        Log.d(TAG, "LauncherActivity onCreate >>");

        // Shared singleton; finishBeforeInitGame destroys it when another activity takes over.
        mLuaApi = ShortcutLuaApi.getInstance();
        mLuaApi.init();

        HashMap<String, String> finalSdkKeyMap = new HashMap<>();
        finalSdkKeyMap.put("init_lua_state", "false");

        EjoySDK.getInstance().initWithJS(
                this,
                finalSdkKeyMap,
                new JSHandler() {
                    @Override
                    public void sendToJS(String event) {
                        // Every message the SDK sends to the script side is routed through the Lua
                        // API.
                        mLuaApi.sendToJS(event);
                    }
                }, true,
                new EjoysdkInit.InitListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.i(TAG, "initWithJS onSuccess");
                    }

                    @Override
                    public void onFailure(int ret, String msg) {
                        android.util.Log.w(TAG, "init native failed, code:" + ret + ", msg:" + msg);
                    }
                },
                LUA_CODE_DIR,
                mSdkEventHandler,
                mLuaApi.getLuaCallbackHandler());
    }

    /**
     * Copies each top-level key of the shortcut config JSON into a new mutable HashMap. Values
     * stay as opt returns them, so a nested array remains a JSONArray, which loadSdkOptions relies
     * on.
     */
    private Map<String, Object> loadSdkMetaObjMap() {
        JSONObject metaObjConfig = ShortcutConfig.getShortcutConfigs(this);

        Iterator<String> iterator = metaObjConfig.keys();
        Map<String, Object> data = new HashMap<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            data.put(key, metaObjConfig.opt(key));
        }
        return data;
    }

    /**
     * Returns an empty set when "debug_options" is missing or not a JSONArray. Elements become
     * strings through optString, and duplicates collapse into one entry.
     */
    private Set<String> loadSdkOptions(Map<String, Object> metaObjConfig) {

        Object optionsObj = metaObjConfig.get("debug_options");
        Set<String> options = new HashSet<>();

        if (optionsObj == null || !(optionsObj instanceof JSONArray)) {
            return options;
        }

        JSONArray optionsArray = (JSONArray) optionsObj;
        int length = optionsArray != null ? optionsArray.length() : 0;

        for (int i = 0; i < length; i++) {
            options.add(optionsArray.optString(i));
        }
        return options;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fullscreen is applied again whenever focus returns, since the system bars can reappear
        // while focus is elsewhere.
        if (hasFocus) {
            fullscreen();
        }
    }

    private void fullscreen() {
        final View decorView = getWindow().getDecorView();
        // Immersive-sticky flags hide the status and navigation bars, and the layout flags let
        // content extend under them.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // API 28+ lets the window draw into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Duplicates closed in onCreate return here so they never clear the live instance's
        // reference.
        if (this != mInstance) {
            Log.d(TAG, "finish duplicate instance");
            return;
        }
        VendorSDK sdk = findTargetVendor();
        if (sdk != null) {
            sdk.onDestroy(this);
        }
        mInstance = null;
    }

    /**
     * Looks up the "SHORTCUT" adapter and caches it only when it is a VendorSDK; otherwise it
     * returns null and tries again on the next call.
     */
    private VendorSDK findTargetVendor() {
        if (mVendorObj != null) {
            return mVendorObj;
        }
        SDKProxyInterface vendorSDK = SDKProxy.getInstance().getSDKAdatper("SHORTCUT");
        if (vendorSDK != null && vendorSDK instanceof VendorSDK) {
            mVendorObj = (VendorSDK) vendorSDK;
        }

        return mVendorObj;
    }

    private void stopShortcutPage() {
        findTargetVendor();
    }

    /**
     * Does nothing when no vendor adapter is registered.
     */
    private void openShortcutPage(int pageType, String bizType, String id, String bizDataJSON) {
        VendorSDK sdk = findTargetVendor();
        if (sdk != null) {
            sdk.notifyShortcutOpen(pageType, bizType, id, bizDataJSON);
        }
    }

    /**
     * Like openShortcutPage but calls the vendor's notificationOpen; a no-op without a vendor.
     */
    private void notificationOpen(int pageType, String bizType, String id, String bizDataJSON) {
        VendorSDK sdk = findTargetVendor();
        if (sdk != null) {
            sdk.notificationOpen(pageType, bizType, id, bizDataJSON);
        }
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Two presses within 2000 ms exit: a press at 10000 stores the time, and one at 11500
        // exits because 1500 < 2000. A press at 12500 instead stores a new time, because 2500 ≥
        // 2000.
        if (now - mFirstPressedTime < 2000) {
            super.onBackPressed();
            finish();
        } else {
            mFirstPressedTime = now;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the main layout for the new configuration.
        setContentView(R.layout.ejoysdk_shortcut_main);
    }
}
