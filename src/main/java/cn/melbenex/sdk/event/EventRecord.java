/*
 * Builds one event record for Gson serialization from an event name and a string parameter map.
 * create stamps the time, app id and source, and fills a nested environment block from runtime
 * singletons. It then removes reserved keys from the caller's map so they land in that block: time
 * and runid, the account fields, and net, ip, latitude, longitude and uuid. Whatever keys are left
 * become params. The map is changed in place, so the caller afterwards sees the reserved keys
 * gone.
 */
package cn.melbenex.sdk.event;

import android.text.TextUtils;

import cn.melbenex.sdk.core.SdkRuntime;
import cn.melbenex.sdk.core.info.AppInfo;
import cn.melbenex.sdk.core.info.SessionInfo;
import cn.melbenex.sdk.utils.JsonUtil;

import com.ejoysdk.aclog.log.NGLog;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件对象
 */
public class EventRecord {
    /**
     * Device, account, game and channel context plus the run id; only create fills it.
     */
    @Expose
    @SerializedName(value = "envInfo")
    private EnvInfo envInfo;
    @Expose
    @SerializedName(value = "event")
    private String eventName;
    @Expose
    @SerializedName(value = "src")
    private String source;
    @Expose
    @SerializedName(value = "params")
    private JsonObject params;
    /**
     * Epoch milliseconds from the clock, unless the caller's "time" parameter replaces it.
     */
    @Expose
    @SerializedName(value = "time")
    private long timestamp;
    @Expose
    @SerializedName(value = "appId")
    private String appId;

    private static NGLog log = NGLog.createNGLog(EventRecord.class.getName());

    /**
     * The private constructor means only EventRecord builds this block, inside create.
     */
    private static class EnvInfo {
        @Expose
        @SerializedName(value = "devInfo")
        private JsonObject devInfo;
        @Expose
        @SerializedName(value = "accInfo")
        private JsonObject accInfo;
        @Expose
        @SerializedName(value = "gmInfo")
        private JsonObject gmInfo;
        @Expose
        @SerializedName(value = "chInfo")
        private JsonObject chInfo;
        @Expose
        @SerializedName(value = "runId")
        private String runId;

        private EnvInfo() {
        }
    }

    /**
     * The asserts only run when assertions are enabled, so a null argument otherwise fails later
     * at the first remove call. eventParams must be mutable. Reserved keys are removed before
     * convertParams runs, which keeps them out of params.
     */
    public static EventRecord create(String eventName, Map<String, String> eventParams) {
        assert eventName != null;
        assert eventParams != null;
        EventRecord record = new EventRecord();
        record.timestamp = System.currentTimeMillis();
        record.appId = AppInfo.getAppId();
        record.source = AppInfo.getSource();
        record.eventName = eventName;
        record.envInfo = new EnvInfo();
        //设置runId
        record.envInfo.runId = SessionInfo.getRunId();
        //设置事件时间
        String timeStr = eventParams.remove("time");
        // A non-empty value replaces the clock reading, and non-numeric text makes Long.parseLong
        // throw NumberFormatException out of create.
        if (!TextUtils.isEmpty(timeStr)) {
            record.timestamp = Long.parseLong(timeStr);
        }
        // The lower-case "runid" key overrides the session run id only when non-empty.
        String runId = eventParams.remove("runid");
        if (!TextUtils.isEmpty(runId)) {
            record.envInfo.runId = runId;
        }
        //gmInfo
        record.envInfo.gmInfo = JsonUtil.toJsonObject(SdkRuntime.getInstance().getGameInfo().toJson());
        //chInfo
        record.envInfo.chInfo = JsonUtil.toJsonObject(SdkRuntime.getInstance().getChannelInfo().toJson());
        //accInf
        JSONObject jAccountObj = new JSONObject();
        String accountId = eventParams.remove("accountId");
        // The check is for null, not empty, so an empty accountId still opens the account block.
        // The other four fields are removed only in this branch, so without accountId they stay in
        // the map and end up in params. org.json drops a key put with a null value, so missing
        // fields are simply absent.
        if (accountId != null) {
            try {
                jAccountObj.put("accountId", accountId);
                jAccountObj.put("personId", eventParams.remove("personId"));
                jAccountObj.put("ucid", eventParams.remove("ucid"));
                jAccountObj.put("chUserType", eventParams.remove("chUserType"));
                jAccountObj.put("chuid", eventParams.remove("chuid"));
            } catch (JSONException e) {
                log.e(e);
            }
        }
        // Events named "sdk.role..." with no account fields fall back to the runtime's account
        // info. Other events get an empty accInfo.
        if (jAccountObj.length() == 0 &&
                eventName.startsWith("sdk.role")) {
            jAccountObj = SdkRuntime.getInstance().getAccountInfo().toJson();
        }
        record.envInfo.accInfo = JsonUtil.toJsonObject(jAccountObj);
        //devInfo
        JSONObject jDevInfoObj = buildNetInfo(eventName, eventParams);
        // buildNetInfo has already removed its keys from eventParams at this point, so they are
        // not in params.
        record.envInfo.devInfo = JsonUtil.toJsonObject(jDevInfoObj);
        //params
        record.params = JsonUtil.toJsonObject(convertParams(eventParams));
        return record;
    }

    /**
     * 解析json
     *
     * @param json json字符串
     */
    private static JsonObject parseJsonObject(String json) {
        // Null or empty text returns null without calling JsonUtil.
        JsonObject obj = null;
        if (!TextUtils.isEmpty(json)) {
            obj = JsonUtil.toJsonObject(json);
        }
        return obj;
    }

    /**
     * 转换json参数
     *
     * @param src 输入的参数
     * @return 转换后的参数
     */
    private static Map<String, Object> convertParams(Map<String, String> src) {
        // A null map gives an empty result. Each value is stored as a JsonObject when
        // parseJsonObject returns one, otherwise as the original string.
        Map<String, Object> dest = new HashMap<String, Object>();
        if (null == src) {
            return dest;
        }
        JsonObject obj = null;
        for (String k : src.keySet()) {
            String v = src.get(k);
            obj = parseJsonObject(v);
            if (null != obj) {
                dest.put(k, obj);
            } else {
                dest.put(k, v);
            }
        }
        return dest;
    }

    /**
     * Startup events start from the startup variant of the device JSON. Each of the five keys is
     * removed from the map and, when non-empty, overrides the same key in that JSON. An empty
     * value is removed but not copied, so it disappears from both places.
     */
    private static JSONObject buildNetInfo(String eventName, Map<String, String> requestParam) {
        JSONObject jDevInfoObj;
        if (isStartupEvent(eventName)) {
            jDevInfoObj = SdkRuntime.getInstance().getDeviceInfo().toStartupJson();
        } else {
            jDevInfoObj = SdkRuntime.getInstance().getDeviceInfo().toJson();
        }
        String value = requestParam.remove("net");
        if (!TextUtils.isEmpty(value)) {
            try {
                jDevInfoObj.put("net", value);
            } catch (JSONException e) {
                log.e(e);
            }
        }
        value = requestParam.remove("ip");
        if (!TextUtils.isEmpty(value)) {
            try {
                jDevInfoObj.put("ip", value);
            } catch (JSONException e) {
                log.e(e);
            }
        }
        value = requestParam.remove("latitude");
        if (!TextUtils.isEmpty(value)) {
            try {
                jDevInfoObj.put("latitude", value);
            } catch (JSONException e) {
                log.e(e);
            }
        }
        value = requestParam.remove("longitude");
        if (!TextUtils.isEmpty(value)) {
            try {
                jDevInfoObj.put("longitude", value);
            } catch (JSONException e) {
                log.e(e);
            }
        }
        value = requestParam.remove("uuid");
        if (!TextUtils.isEmpty(value)) {
            try {
                jDevInfoObj.put("uuid", value);
            } catch (JSONException e) {
                log.e(e);
            }
        }
        return jDevInfoObj;
    }

    /**
     * Only the three exact names count: "sdk.startup.native" is true, but "sdk.startup.x" is
     * false.
     */
    private static boolean isStartupEvent(String psEvent) {
        if (TextUtils.isEmpty(psEvent) ||
                (!"sdk.startup".equals(psEvent) &&
                        !"sdk.startup.native".equals(psEvent) &&
                        !"sdk.install".equals(psEvent))) {
            return false;
        }

        return true;
    }
}
