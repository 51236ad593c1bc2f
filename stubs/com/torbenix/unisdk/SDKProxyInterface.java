package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Stand-in for the unisdk framework (host): a vendor SDK as the framework calls it.
 */
public interface SDKProxyInterface {

    String getSDKName();

    String getSDKVersionName();

    void init(Activity activity, JSONObject config, InitListener listener, SDKDelegate delegate);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void jsonAsyncCall(String func, int cbId, String json, byte[] data);

    String jsonSyncCall(String func, String json, byte[] data);

    void jsonCast(String func, String json, byte[] data);
}
