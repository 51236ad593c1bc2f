package com.torbenix.unisdk.shortcut.channel;

import org.json.JSONObject;

/**
 * onMsg is an optional hook with an empty default. onSuccess and onFail must be implemented.
 */
public abstract class SdkCallback {
    public void onMsg(String msgName, String msgData) {
    }

    public abstract void onSuccess(JSONObject jsonResult);

    public abstract void onFail(int code, String errMsg);

}
