package com.torbenix.unisdk.shortcut.channel;

import org.json.JSONObject;

/**
 * onMsg is an optional hook with an empty default. onSuccess and onFail must be implemented.
 * As a channel callback it gets the Lua reply, a fastjson object, as the same object in org.json.
 */
public abstract class SdkCallback implements Channel.InvokeCallback<com.alibaba.fastjson.JSONObject> {
    public void onMsg(String msgName, String msgData) {
    }

    public abstract void onSuccess(JSONObject jsonResult);

    public abstract void onFail(int code, String errMsg);

    @Override
    public void onResp(com.alibaba.fastjson.JSONObject r) {
        JSONObject data;
        try {
            data = new JSONObject(r.toJSONString());
        } catch (Exception e) {
            onFail(-1, "reply can not be read: " + e.getMessage());
            return;
        }
        onSuccess(data);
    }

}
