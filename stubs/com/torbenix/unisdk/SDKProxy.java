package com.torbenix.unisdk;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the unisdk framework (host): holds the vendor SDKs by name and hands the
 * activity's lifecycle on to each.
 */
public class SDKProxy {

    private static final SDKProxy sInstance = new SDKProxy();

    private final Map<String, SDKProxyInterface> mAdapters = new LinkedHashMap<>();

    public static SDKProxy getInstance() {
        return sInstance;
    }

    public void addSDKAdapter(SDKProxyInterface adapter) {
        mAdapters.put(adapter.getSDKName(), adapter);
    }

    public SDKProxyInterface getSDKAdatper(String name) {
        return mAdapters.get(name);
    }

    public void onCreate(Activity activity) {
        for (SDKProxyInterface adapter : mAdapters.values()) {
            adapter.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        for (SDKProxyInterface adapter : mAdapters.values()) {
            adapter.onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        for (SDKProxyInterface adapter : mAdapters.values()) {
            adapter.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (SDKProxyInterface adapter : mAdapters.values()) {
            adapter.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (SDKProxyInterface adapter : mAdapters.values()) {
            adapter.onStop(activity);
        }
    }
}
