/*
 * Links launcher shortcuts, the shortcut activity's lifecycle and the start of the main game
 * activity to a caller that talks in JSON through an SDKDelegate. vendorInit must run first: it
 * stores the delegate that every event and async reply goes through, and it fills ShortcutConfig
 * from the config JSON or the manifest. Lifecycle callbacks turn start, stop and destroy into
 * delegate events. jsonAsyncCall pins shortcuts and answers with a {"code","body"} JSON, while
 * jsonSyncCall starts the game or closes the current activity. The static flags are shared by
 * every instance.
 */
package com.torbenix.unisdk.shortcut;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.utils.EjoyUtils;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase {
    public static final String VENDOR_NAME = "SHORTCUT";
    public static final String MODULE_NAME = "shortcut";
    private static final String TAG = MODULE_NAME;
    private static final String META_GAME_START_ACTIVITY = "game_start_activity";
    private static final String META_DEBUGGABLE = "debuggable";
    private static final String MANIFEST_KEY_GAME_START_ACTIVITY = "game_start_activity";

    /**
     * The only page_type that createShortcuts builds, and the value it uses when params have no
     * page_type.
     */
    public static final int SC_TYPE_WEBVIEW = 1;

    // [callType]
    private static final String ASYNC_ADD_SHORTCUT = "ASYNC_ADD_SHORTCUT";
    private static final String SYNC_START_GAME = "SYNC_START_GAME";
    private static final String SYNC_EXIT_SHORTCUT = "SYNC_EXIT_SHORTCUT";

    // [property key]
    private static final String LUA_KEY_STATE = "state";

    // [event names]
    private static final String EVT_ON_SHORTCUT_OPEN = "EVT_ON_SHORTCUT_OPEN";
    private static final String EVT_ON_NOTIFICATION_OPEN = "EVT_ON_NOTIFICATION_OPEN";
    private static final String EVT_ON_LUA_CLOSE_EVENT = "EVT_ON_LUA_CLOSE_EVENT";
    private static final String EVT_ACTIVITY_STATE_CHANGED = "EVT_ACTIVITY_STATE_CHANGED";
    private static final String EVT_ON_SHORTCUT_EXIT_EVENT = "EVT_ON_SHORTCUT_EXIT_EVENT";
    private static final String EVT_ON_SHORTCUT_DESTROYED = "EVT_ON_SHORTCUT_DESTROYED";

    /**
     * Callback ids that callbackInitResult answers and then clears; the set is also the lock for
     * that work.
     */
    private Set<Integer> mPendingInitCallbacks = new HashSet<>();
    private SDKDelegate mDelegate;
    /**
     * Extras of the intent that created the activity, kept only when both the intent and its
     * extras are non-null; only testPrintBundle reads them.
     */
    private Bundle mStartBundle;
    /**
     * startGameActivity registers its native-init listener only while this is false; when it is
     * true the call does nothing after the config check.
     */
    private static boolean mIsShortcutRunning = false;
    /**
     * Becomes true once either launch path in startGameActivity has called startActivity;
     * hasStartGameActivity() exposes it.
     */
    private static boolean hasStartGameActivity = false;

    /**
     * The config key wins; optString gives "" for a missing key, which sends the lookup to the
     * manifest meta-data. For example, a config without "game_start_activity" uses the manifest
     * value, and if both are empty, startGameActivity later refuses to launch.
     */
    private String getGameStartActivity(JSONObject configJson) {
        String retStr = configJson.optString(META_GAME_START_ACTIVITY);
        if (TextUtils.isEmpty(retStr)) {
            LogUtil.d(TAG, "getGameStartActivity config meta is nil, now read from manifest");
            retStr = EjoyUtils.getMetaDataString(MANIFEST_KEY_GAME_START_ACTIVITY);
        }
        LogUtil.d(TAG, "getGameStartActivity find game start activity");
        return retStr;
    }

    @Override
    protected void vendorInit(Activity activity, JSONObject configJson, final InitListener initListener, SDKDelegate delegate) {
        mDelegate = delegate;
        ShortcutConfig.gameStartActivity = getGameStartActivity(configJson);
        ShortcutConfig.debuggable = configJson.optBoolean(META_DEBUGGABLE);

        Log.d(TAG, "vendorInit, debuggable:" + ShortcutConfig.debuggable);
        onVendorInitSuccess();
    }

    @Override
    public void onCreate(android.app.Activity activity) {
        super.onCreate(activity);
        Intent intent = activity.getIntent();
        Log.d(TAG, "VendorSDK onCreate >>");
        if (intent != null && intent.getExtras() != null) {
            Log.d(TAG, "VendorSDK onCreate >> has extras");
            mStartBundle = intent.getExtras();
        } else {
            Log.d(TAG, "VendorSDK onCreate >> extras is null!");
        }
    }

    @Override
    public void onPause(android.app.Activity activity) {
        super.onPause(activity);
        LogUtil.d(TAG, "onPause call");
    }

    @Override
    public void onResume(android.app.Activity activity) {
        super.onResume(activity);
        LogUtil.d(TAG, "onResume call");
    }

    /**
     * Sends {"state": lifeState}. If put fails, the object is sent anyway, possibly empty. This is
     * the only event sender that checks mDelegate for null.
     */
    private void onEventActivityStateChanged(String lifeState) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(LUA_KEY_STATE, lifeState);
        } catch (JSONException e) {
            LogUtil.w(TAG, "onStart failed, data str is invalid: " + e.getMessage());
        }
        if(mDelegate != null) {
            mDelegate.onEvent(VENDOR_NAME, EVT_ACTIVITY_STATE_CHANGED, properties.toString(), null);
        }
    }

    @Override
    public void onStart(android.app.Activity activity) {
        super.onStart(activity);
        LogUtil.d(TAG, "onStart call");
        onEventActivityStateChanged("onStart");
    }

    @Override
    public void onStop(android.app.Activity activity) {
        super.onStop(activity);
        LogUtil.d(TAG, "onStop call");
        onEventActivityStateChanged("onStop");
    }

    /**
     * notifyShortcutDestroyed uses mDelegate with no null check, so it relies on vendorInit having
     * run before the activity is destroyed.
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        notifyShortcutDestroyed();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
    }

    public static boolean hasStartGameActivity() {
        return hasStartGameActivity;
    }

    /**
     * Logs each key and value of the start extras, or warns once when none were captured.
     */
    private void testPrintBundle() {
        if (mStartBundle == null) {
            Log.w(TAG, "testPrintBundle startbundle is nil");
            return;
        }
        Set<String> set = mStartBundle.keySet();
        Log.d(TAG, "testPrintBundle begin >>");

        for (String key : set) {
            Log.d(TAG, "key:" + key + ", v:" + mStartBundle.get(key));
        }
    }

    /**
     * Every pending id gets the same result through the five-argument onAsyncCallback. The set is
     * then cleared so that no id is answered twice. The lock covers both the loop and the clear,
     * so no id can be added between them.
     */
    private void callbackInitResult(boolean result, JSONObject data, int errCode, String errMsg) {
        synchronized (mPendingInitCallbacks) {
            LogUtil.d(TAG, "callbackInitResult init callback size:" + mPendingInitCallbacks.size());
            for (int cbId : mPendingInitCallbacks) {
                LogUtil.d(TAG, "callbackInitResult cbId:" + cbId + ", result:" + result);
                onAsyncCallback(cbId, result, data, errCode, errMsg);
            }
            mPendingInitCallbacks.clear();
        }
    }

    /**
     * Nothing launches on this thread. The work waits for the native-init success listener, then
     * hops to LuaRunningThread to tear down ShortcutLuaApi, then launches the game activity either
     * through the live shortcut activity or straight from the application context.
     */
    public void startGameActivity() {
        if (TextUtils.isEmpty(ShortcutConfig.gameStartActivity)) {
            LogUtil.w(TAG, "startGameActivity failed, game start activity NOT find");
            return;
        }
        final Runnable completeRunnable = new Runnable() {
            public void run() {
                LuaRunningThread.postLuaRunnable(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "begin close lua and start activity");
                        // The Lua side is destroyed before the game activity starts, on the same
                        // thread that posted runnables run on.
                        ShortcutLuaApi.getInstance().destroy();

                        final Activity currentActivity = getActivity();
                        // A destroyed or finishing activity can't be used to post to its window or
                        // to finish, so those cases take the direct-launch branch.
                        boolean isAvailable = (currentActivity != null && !currentActivity.isDestroyed() && !currentActivity.isFinishing());
                        LogUtil.d(TAG, "startGameActivity, current activity:" + currentActivity + ", available:" + isAvailable);
                        if (isAvailable) {
                            // Posting with a delay of 0 moves the launch and finish onto the
                            // thread that owns the decor view's looper, rather than running them
                            // on LuaRunningThread.
                            currentActivity.getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ShortcutConfig.getGameId(getAppContext());
                                    Intent intentStartGame = new Intent();
                                    intentStartGame.setClassName(getAppContext().getPackageName(), ShortcutConfig.gameStartActivity);
                                    // The intent starts from the application context, not an
                                    // activity, so Android needs FLAG_ACTIVITY_NEW_TASK here.
                                    intentStartGame.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getAppContext().startActivity(intentStartGame);
                                    //mark ejoy sdk started by sdk vm process
                                    EjoySDK.firstTaskStartFromSDKVM = true;

                                    hasStartGameActivity = true;
                                    LogUtil.d(TAG, "start finish currentActivity:" + String.valueOf(currentActivity.getClass()));
                                    // From API 21, finishAndRemoveTask also drops the shortcut
                                    // task from recents; older versions can only finish the
                                    // activity.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        currentActivity.finishAndRemoveTask();
                                    } else {
                                        currentActivity.finish();
                                    }
                                }
                            }, 0);
                        } else {
                            // Same launch without finishing anything, because there is no usable
                            // activity to close.
                            Intent intentStartGame = new Intent();
                            intentStartGame.setClassName(getAppContext().getPackageName(), ShortcutConfig.gameStartActivity);
                            intentStartGame.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getAppContext().startActivity(intentStartGame);
                            EjoySDK.firstTaskStartFromSDKVM = true;
                            hasStartGameActivity = true;
                            LogUtil.w(TAG, "current activity not exists, now directly start game activity");
                        }
                    }
                });
            }
        };

        // completeRunnable runs only from this listener, so the launch waits for native init to
        // report success.
        if (!mIsShortcutRunning) {
            LogUtil.d(TAG, "startGameActivity not running, check native init result");
            EjoyNativeInitChecker.registerEjoyNativeInitSuccessListener(new EjoyNativeInitChecker.OnNativeInitSuccListener() {
                @Override
                public void onNativeInitSucc() {
                    Log.d(TAG, "startGameActivity onNativeInitSucc mIsShortcutRunning is false, directly start");
                    completeRunnable.run();
                }
            });
        }
    }

    /**
     * Wraps the activity in a light dialog theme without an action bar on API 11 and up, and in a
     * light no-title theme below that.
     */
    private static Context getLightThemeContext(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            return new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
        }
    }

    /**
     * Wraps ret and data as {"code": ret, "body": data} and sends it under VENDOR_NAME. func is
     * not used. Any exception, including one from a null mDelegate, is printed and swallowed, so
     * the caller then gets no reply.
     */
    private void onAsyncCallback(String func, int cbId, int ret, JSONObject data) {
        try {
            JSONObject finalResult = new JSONObject();
            finalResult.put("code", ret);
            finalResult.put("body", data);
            mDelegate.onAsyncCallResult(VENDOR_NAME, cbId, finalResult.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the message into a body, so code -2 gives {"code":-2,"body":{"msg":"launcher or page
     * type is not support shortcuts"}}.
     */
    private void onAsyncCallbackFail(String func, int cbId, int code, String msg) {
        try {
            JSONObject failInfo = new JSONObject();
            failInfo.put("msg", msg);
            onAsyncCallback(func, cbId, code, failInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return codes sent to the caller: 0 when the pin request was accepted, -1 when
     * requestPinShortcut returned false, -2 below API 26, when the launcher cannot pin or the page
     * type is not SC_TYPE_WEBVIEW, and -3 on any exception.
     */
    private boolean createShortcuts(Context context, String func, final int cbId, JSONObject params) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                    // Every field has a default, so an empty params object still builds a shortcut
                    // with id "default_sc_id" and empty titles.
                    String scId = params.optString("id", "default_sc_id");
                    String scUrl = params.optString("url", "");
                    String scTitle = params.optString("title", "");
                    // The long label falls back to the short title when "android_long_title" is
                    // absent.
                    String scLongTitle = params.optString("android_long_title", scTitle);
                    String scIconName = params.optString("android_icon_name", "sc_default_icon");
                    String scBizType = params.optString("biz_type", "default_sc_type");
                    int scType = params.optInt("page_type", SC_TYPE_WEBVIEW);
                    if (scType == SC_TYPE_WEBVIEW) {
                        // The shortcut opens ShortcutWebViewActivity, and all resolved params
                        // travel as extras so that the activity receives the same values used to
                        // build the shortcut.
                        Intent intent = new Intent(context, ShortcutWebViewActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        Bundle scBundle = new Bundle();
                        scBundle.putString("id", scId);
                        scBundle.putString("url", scUrl);
                        scBundle.putString("title", scTitle);
                        scBundle.putString("android_long_title", scLongTitle);
                        scBundle.putString("android_icon_name", scIconName);
                        scBundle.putInt("page_type", SC_TYPE_WEBVIEW);
                        scBundle.putString("biz_type", scBizType);
                        intent.putExtras(scBundle);

                        // getIdentifier returns 0 when no drawable has that name, and then the
                        // app's own icon is used instead.
                        int iconId = context.getResources().getIdentifier(scIconName, "drawable", context.getPackageName());
                        if (iconId == 0) {  //load app icon if not find.
                            iconId = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.icon;
                        }

                        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, scId);
                        ShortcutInfo info =
                                builder
                                        .setShortLabel(scTitle)
                                        .setLongLabel(scLongTitle)
                                        .setIcon(Icon.createWithResource(context, iconId))
                                        .setIntent(intent)
                                        .build();

                        // The result intent from createShortcutResultIntent is sent as a broadcast
                        // once the launcher pins the shortcut; request code and flags are both 0.
                        PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(context, 0, shortcutManager.createShortcutResultIntent(info), 0);
                        boolean isSuccess = shortcutManager.requestPinShortcut(info, shortcutCallbackIntent.getIntentSender());

                        // A true result means only that the pin request was accepted; the user may
                        // still decline in the launcher. Code 0 or -1 is sent either way, always
                        // with an empty body.
                        int retCode = isSuccess ? 0 : -1;
                        onAsyncCallback(func, cbId, retCode, new JSONObject());
                        return isSuccess;
                    }
                }
                // Reached when the ShortcutManager is null, pinning is unsupported, or page_type
                // is anything other than SC_TYPE_WEBVIEW.
                onAsyncCallbackFail(func, cbId, -2, "launcher or page type is not support shortcuts");
            } else {
                Log.d(TAG, "android os version is not support shortcuts");
                onAsyncCallbackFail(func, cbId, -2, "android os version is not support shortcuts");
            }
        } catch (Exception e) {
            e.printStackTrace();
            onAsyncCallbackFail(func, cbId, -3, e.getMessage());
        }
        return false;
    }

    @Override
    public void jsonAsyncCall(String func, int cbId, String json, byte[] data) {
        switch (func) {
            case ASYNC_ADD_SHORTCUT:
                JSONObject params = toJson(json);
                Context context = EjoySDK.getInstance().getCtx();
                createShortcuts(context, func, cbId, params);
                break;
            default:
                break;
        }
    }

    @Override
    public String jsonSyncCall(String func, String json, byte[] data) {
        JSONObject params = toJson(json);
        LogUtil.d(getSDKName(), "jsonAsyncCall received, callType:" + func + ", json:" + json);

        switch (func) {
            case SYNC_START_GAME: {
                Log.d(TAG, "receive SYNC_START_GAME, params:" + params.toString());
                startGameActivity();
                break;
            }
            case SYNC_EXIT_SHORTCUT: {
                LogUtil.d(TAG, "SYNC_EXIT_SHORTCUT begin");
                // With no current activity, SYNC_EXIT_SHORTCUT does nothing and still returns
                // "{}".
                Activity activity = getActivity();
                if (activity != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activity.finishAndRemoveTask();
                    } else {
                        activity.finish();
                    }
                }
                break;
            }
            default:
                break;
        }
        return "{}";
    }

    @Override
    public void jsonCast(String func, String json, byte[] data) {
        toJson(json);
    }

    /**
     * Null, empty or malformed input all yield an empty JSONObject, so callers never receive null.
     */
    private static JSONObject toJson(String json) {
        JSONObject jsonObject = new JSONObject();
        if (TextUtils.isEmpty(json)) {
            return jsonObject;
        }
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * On success the body is data itself. On failure it is wrapped, so result false, code 5, msg
     * "x" and data {} give {"code":5,"body":{"error_code":5,"error_msg":"x","fail_data":{}}}. The
     * reply goes out under getSDKName(), which is the same VENDOR_NAME the other overload uses.
     */
    private void onAsyncCallback(int cbId, boolean result, JSONObject data, int errCode, String errMsg) {
        LogUtil.d(TAG, "onAsyncCallback, result:" + result + ", data:" + data + ", code:" + errCode + ", msg:" + errMsg);
        JSONObject body;
        if (!result) {
            body = new JSONObject();
            try {
                body.put("error_code", errCode);
                body.put("error_msg", errMsg);
                body.put("fail_data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            body = data;
        }
        try {
            JSONObject finalResult = new JSONObject();
            finalResult.put("code", errCode);
            finalResult.put("body", body);
            LogUtil.d(TAG, "onAsyncCallback, " + finalResult.toString());
            mDelegate.onAsyncCallResult(getSDKName(), cbId, finalResult.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends biz_type, page_type and id with EVT_ON_SHORTCUT_OPEN. Only JSONException is caught, so
     * a null mDelegate throws to the caller.
     */
    public void notifyShortcutOpen(int pageType, String bizType, String id) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("biz_type", bizType);
            properties.put("page_type", pageType);
            properties.put("id", id);
            mDelegate.onEvent(VENDOR_NAME, EVT_ON_SHORTCUT_OPEN, properties.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event as the three-argument form, with biz_data added to the payload.
     */
    public void notifyShortcutOpen(int pageType, String bizType, String id, String bizData) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("biz_type", bizType);
            properties.put("page_type", pageType);
            properties.put("id", id);
            properties.put("biz_data", bizData);
            mDelegate.onEvent(VENDOR_NAME, EVT_ON_SHORTCUT_OPEN, properties.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload shape as the four-argument notifyShortcutOpen, sent as EVT_ON_NOTIFICATION_OPEN
     * instead.
     */
    public void notificationOpen(int pageType, String bizType, String id, String bizData) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("biz_type", bizType);
            properties.put("page_type", pageType);
            properties.put("id", id);
            properties.put("biz_data", bizData);
            mDelegate.onEvent(VENDOR_NAME, EVT_ON_NOTIFICATION_OPEN, properties.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These three senders pass an empty "{}" payload and dereference mDelegate directly, so they
     * rely on vendorInit having run.
     */
    private void notifyLuaClosed() {
        mDelegate.onEvent(VENDOR_NAME, EVT_ON_LUA_CLOSE_EVENT, "{}", null);
    }

    private void notifyShortcutExitSuccess() {
        mDelegate.onEvent(VENDOR_NAME, EVT_ON_SHORTCUT_EXIT_EVENT, "{}", null);
    }

    private void notifyShortcutDestroyed() {
        mDelegate.onEvent(VENDOR_NAME, EVT_ON_SHORTCUT_DESTROYED, "{}", null);
    }

    @Override
    public String getSDKName() {
        return VENDOR_NAME;
    }

    @Override
    public String getSDKVersionName() {
        return "1.0.2.3";
    }
}
