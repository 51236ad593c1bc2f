/*
 * Turns a share's JSON and binary part into the fields ShareGateway reads. Keys that are missing
 * come back from optString as empty strings, not null.
 */
package com.torbenix.unisdk.umeng.base;

import org.json.JSONObject;

/**
 * What one share carries: title, text, url, and an image from the binary part.
 */
public class RtShareInfo {
    public String title;
    public String text;
    public String url;
    /**
     * Null when the binary part is empty.
     */
    public byte[] image;

    public static RtShareInfo fromJSONObject(JSONObject obj, byte[] binInfo) {
        RtShareInfo info = new RtShareInfo();
        info.title = obj.optString("title");
        info.text = obj.optString("text");
        info.url = obj.optString("url");
        // An empty array becomes null as well, so ShareGateway's null check skips an image that
        // has no bytes.
        info.image = binInfo != null && binInfo.length > 0 ? binInfo : null;
        return info;
    }
}
