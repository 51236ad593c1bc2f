/*
 * toJson always returns a new, empty JSONObject, so callers may change it freely.
 */
package cn.melbenex.sdk.core.info;

import org.json.JSONObject;

/**
 * 渠道信息，由sdk初始化设置；未初始化时为空
 */
public class ChannelInfo {

    public JSONObject toJson() {
        return new JSONObject();
    }
}
