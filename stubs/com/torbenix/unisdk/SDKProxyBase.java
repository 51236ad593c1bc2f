package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Stand-in for the unisdk framework (host): the base of a vendor SDK. init keeps the activity and
 * hands on to vendorInit; the activity that is created, started or resumed last is the current
 * one.
 */
public abstract class SDKProxyBase implements SDKProxyInterface {

    private Activity mActivity;

    private InitListener mInitListener;

    @Override
    public void init(Activity activity, JSONObject config, InitListener listener, SDKDelegate delegate) {
        mActivity = activity;
        mInitListener = listener;
        vendorInit(activity, config, listener, delegate);
    }

    protected abstract void vendorInit(Activity activity, JSONObject config, InitListener listener, SDKDelegate delegate);

    protected void onVendorInitSuccess() {
        mInitListener.onSuccess(getSDKName());
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getAppContext() {
        return mActivity.getApplicationContext();
    }

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onStart(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onResume(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
