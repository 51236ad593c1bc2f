package com.torbenix.unisdk;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Stand-in for the unisdk framework (host): what a share vendor offers.
 */
public interface ShareInterface {

    boolean isShareSupport(String platform);

    void invite(Activity hostActivity, String platform, JSONObject params, ShareCallback callback);

    interface ShareCallback {

        void onSuccess(JSONObject data);

        void onError(int errCode, String errMsg);

        void onCancel();
    }
}
