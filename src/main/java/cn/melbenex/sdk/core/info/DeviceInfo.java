/*
 * Builds device details from the platform's Build fields into a new JSONObject on each call.
 * toStartupJson starts from toJson's object and adds more fields, so the startup set always holds
 * the basic set. A failed put is logged and the object is returned with what was put so far.
 */
package cn.melbenex.sdk.core.info;

import android.os.Build;

import com.ejoysdk.aclog.log.NGLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息
 */
public class DeviceInfo {

    private static final NGLog log = NGLog.createNGLog(DeviceInfo.class.getName());

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("os", "android");
            obj.put("osVer", Build.VERSION.RELEASE);
            obj.put("brand", Build.BRAND);
            obj.put("model", Build.MODEL);
        } catch (JSONException e) {
            log.e(e);
        }
        return obj;
    }

    /**
     * 启动事件使用的完整设备信息
     */
    public JSONObject toStartupJson() {
        // Reuses toJson rather than copying its keys, so a field added there shows up in the
        // startup set too.
        JSONObject obj = toJson();
        try {
            obj.put("sdkInt", Build.VERSION.SDK_INT);
            obj.put("manufacturer", Build.MANUFACTURER);
            obj.put("device", Build.DEVICE);
            obj.put("hardware", Build.HARDWARE);
            obj.put("fingerprint", Build.FINGERPRINT);
        } catch (JSONException e) {
            log.e(e);
        }
        return obj;
    }
}
