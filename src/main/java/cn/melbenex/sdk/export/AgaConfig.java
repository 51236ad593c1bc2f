/*
 * Holds the SDK's upload settings and answers three filtering questions about event names and
 * parameter fields. Builder creates one AgaConfig in its constructor, every setter writes into it,
 * and build returns that same instance, so setter calls made after build still change it. Fields
 * start from the DEFAULT_ constants, and the constructor sets the expiry and server address. The
 * two blacklist sets are private and change only through setBlackEventObj. isEventInBlackList
 * reads those sets, while isEventPrefixValid and isFieldInWhiteList read the public arrays.
 */
package cn.melbenex.sdk.export;

import android.text.TextUtils;
import android.util.Pair;

import com.ejoysdk.aclog.log.NGLog;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置类
 */
public class AgaConfig {
    private static final String TAG = "AgaConfig";
    private static final NGLog L = NGLog.createNGLog(AgaConfig.class.getName());

    /**
     * The values accepted for the "type" key in setBlackEventObj.
     */
    interface BlackEventType {

        String TYPE_EVENT_ARR = "event_arr";

        String TYPE_PREFIX = "event_prefix";
    }

    public static class Builder {
        /**
         * The single instance shared by every setter and returned by build.
         */
        private AgaConfig mConfig;

        public Builder() {
            mConfig = new AgaConfig();
        }

        public AgaConfig build() {
            return mConfig;
        }

        public Builder debuggable(boolean value) {
            mConfig.debuggable = value;
            return this;
        }

        /**
         * 服务器地址
         *
         * @param value 服务器地址
         * @return 链式调用
         */
        public Builder setAgaApiServer(String value) {
            mConfig.apiServer = value;
            return this;
        }

        /**
         * 设置黑名单事件
         *
         * @param obj 配置，例如{"type":"event_prefix", "data":["test_prefix.", "web."]}/{"type":"event_arr", "data":["open.near.door", "close.store.visit"]}
         * @return 链式调用
         */
        public Builder setBlackEventObj(JSONObject obj) {
            // A null object leaves both lists as they were. A non-null one clears both first, so
            // each call leaves at most one kind of blacklist: a prefix list replaces an earlier
            // exact list and the reverse.
            if (null == obj) {
                return this;
            }

            mConfig.blackEventPrefixSet.clear();
            mConfig.blackEventSet.clear();

            String type = obj.optString("type");
            Set<String> blackEventSet = null;
            if (BlackEventType.TYPE_PREFIX.equals(type)) {
                blackEventSet = mConfig.blackEventPrefixSet;
            } else if (BlackEventType.TYPE_EVENT_ARR.equals(type)) {
                blackEventSet = mConfig.blackEventSet;
            }

            // A missing "data" array or an unknown type gives len 0, so the call only clears the
            // lists.
            JSONArray dataJArr = obj.optJSONArray("data");
            int len = dataJArr != null && blackEventSet != null ? dataJArr.length() : 0;
            for (int i = 0; i < len; i++) {
                // Duplicate entries collapse in the set. An empty string in a prefix list matches
                // every event, because startsWith("") is true.
                blackEventSet.add(dataJArr.optString(i));
            }

            return this;
        }

        /**
         * https服务器证书
         *
         * @param cert     证书名称
         * @param keyBytes 证书内容
         * @return 链式调用
         */
        public Builder setCAData(String cert, byte[] keyBytes) {
            mConfig.caData = new Pair<String, byte[]>(cert, keyBytes);
            return this;
        }

        /**
         * This and the other Integer setters unbox into int fields, so passing null throws
         * NullPointerException.
         */
        public Builder setExpire(Integer value) {
            mConfig.expire = value;
            return this;
        }

        public Builder setGpsEnable(boolean value) {
            mConfig.gpsEnable = value;
            return this;
        }

        public Builder setHeartTime(Integer value) {
            mConfig.heartTime = value;
            return this;
        }

        public Builder setMaxStoreSize(Integer value) {
            mConfig.maxStoreSize = value;
            return this;
        }

        public Builder setMaxUpload(Integer value) {
            mConfig.maxUploadCount = value;
            return this;
        }

        public Builder setRetryCount(Integer value) {
            mConfig.retryCount = value;
            return this;
        }

        public Builder setUploadInternalEventsEnable(boolean value) {
            mConfig.uploadInternalEvents = value;
            return this;
        }

        public Builder setUploadTime(Integer value) {
            mConfig.uploadTime = value;
            return this;
        }

        /**
         * 设置白名单事件前缀
         *
         * @param value 事件前缀，例如{"test_prefix.", "web."}
         * @return 链式调用
         */
        public Builder setWhiteEventPrefixArr(String[] value) {
            mConfig.whiteEventPrefixArr = value;
            return this;
        }

        /**
         * 设置需要做隐私字段保护的字段
         *
         * @param value 字段名称数组
         * @return 链式调用
         */
        public Builder setWhitePrivacyFields(String[] value) {
            mConfig.whitePrivacyFields = value;
            return this;
        }

    }

    public static final int DEFAULT_DATABASE_EXPIRE_DAYS = 7;
    /**
     * 1000 * 60 * 2 = 120000 ms, which is two minutes.
     */
    public static final int DEFAULT_HEART_BEAT_INTERVAL = 1000 * 60 * 2;
    public static final int DEFAULT_HIGH_PRIORITY_SEND_INTERVAL = 1000 * 5;
    public static final int DEFAULT_LOG_FLUSH_INTERVAL = 1000 * 5;
    public static final int DEFAULT_LOW_PRIORITY_SEND_INTERVAL = 1000 * 60 * 2;
    public static final int DEFAULT_MAX_STORE_SIZE = 10000;
    public static final int DEFAULT_MAX_UPLOAD_COUNT = 50;
    public static final int DEFAULT_RETRY_COUNT = 1;
    /**
     * 30000 ms. The uploadTime field defaults to DEFAULT_LOG_FLUSH_INTERVAL (5000 ms), not to this
     * value.
     */
    public static final int DEFAULT_UPLOAD_TIME = 1000 * 30;
    public static final String NOT_CORE_EVENT = "NOT_CORE_EVENT";

    /**
     * 证书
     */
    public Pair<String, byte[]> caData;

    /**
     * 是否调试。默认为：false
     */
    public boolean debuggable;

    /**
     * 过期时间，单位天。默认为：7天
     */
    public int expire;

    /**
     * 数据上传服务器地址
     */
    public String apiServer;

    /**
     * 是否上传sdk的内部事件。默认为：false，即不上传
     */
    public boolean uploadInternalEvents = false;

    /**
     * 默认心跳间隔，单位毫秒。默认为：2分钟
     */
    public int heartTime = DEFAULT_HEART_BEAT_INTERVAL;

    /**
     * 是否允许采集gps信息。默认为：false，即不采集
     */
    public boolean gpsEnable = false;

    /**
     * 最大上传条数。默认为：50条
     */
    public int maxUploadCount = DEFAULT_MAX_UPLOAD_COUNT;

    /**
     * 最大本地存储数。默认为：10000条
     */
    public int maxStoreSize = DEFAULT_MAX_STORE_SIZE;

    /**
     * 默认上传间隔，单位毫秒。默认为：5秒
     */
    public int uploadTime = DEFAULT_LOG_FLUSH_INTERVAL;

    /**
     * 失败重传次数，默认：1次
     */
    public int retryCount = DEFAULT_RETRY_COUNT;
    /**
     * Built-in prefixes that isEventPrefixValid always accepts, checked before
     * whiteEventPrefixArr.
     */
    public static final String[] WHITE_EVENT_PREFIX_ARR = {"game.", "client.", "sdk."};

    /**
     * 需要做隐私字段保护的字段，不设置，表示全部字段做隐私字段保护。如果需要对部分字段进行隐私保护，则将字段名称设置到白名单。例如：[“accountId”,"subRoleId","roleId","zoneId","roleName"]
     */
    public String[] whitePrivacyFields = null;

    /**
     * 上传事件白名单项
     */
    public String[] whiteEventPrefixArr = null;

    /**
     * 上传事件黑名单事件前缀
     */
    private Set<String> blackEventPrefixSet = new HashSet<String>();

    /**
     * 上传事件黑名单事件数组
     */
    private Set<String> blackEventSet = new HashSet<String>();

    /**
     * expire starts at 7 days, and apiServer gets a default address that setAgaApiServer can
     * replace.
     */
    public AgaConfig()
    {
        this.expire = DEFAULT_DATABASE_EXPIRE_DAYS;
        this.apiServer = "http://collector.example/client/";
    }

    /**
     * 判断事件是否在黑名单
     *
     * @param event 事件
     * @return 事件在黑名单中
     */
    public boolean isEventInBlackList(String event) {
        // An empty or null name is never blacklisted. Prefixes are checked before exact names. For
        // example, prefix "web." blocks "web.click", while exact entry "open.near.door" blocks
        // only that name. HashSet order only affects which matching prefix gets logged.
        if (TextUtils.isEmpty(event)) {
            L.w("AgaConfigisEventInBlackList skip, event is null");
            return false;
        }
        if (blackEventPrefixSet.size() > 0) {
            for (String prefix : blackEventPrefixSet) {
                if (event.startsWith(prefix)) {
                    L.w("AgaConfigisEventInBlackList true event:" + event + ", prefix:" + prefix);
                    return true;
                }
            }
        }

        if (blackEventSet.size() > 0) {
            for (String blackEvent : blackEventSet) {
                if (blackEvent.equals(event)) {
                    L.w("AgaConfigisEventInBlackList true event:" + event + ", blackEvent:" + blackEvent);
                    return true;
                }
            }
        }

        L.d("AgaConfigevent NOT in black event set, now return false, event:" + event);
        return false;
    }

    /**
     * 检查事件是否符合规范
     *
     * @param event 事件名称
     * @return 事件名称有效
     */
    public boolean isEventPrefixValid(String event) {
        // Built-in prefixes are checked first, then the configured array. "sdk.login" is true, and
        // "web.x" is true only if "web." is configured. A null or empty array rejects everything
        // outside the built-in list.
        if (TextUtils.isEmpty(event)) {
            return false;
        }

        for (String prefix : WHITE_EVENT_PREFIX_ARR) {
            if (event.startsWith(prefix)) {
                return true;
            }
        }

        int len = whiteEventPrefixArr != null ? whiteEventPrefixArr.length : 0;
        if (len > 0) {
            for (String pref : whiteEventPrefixArr) {
                if (event.startsWith(pref)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 判断字段名称是否在白名单列表中
     *
     * @param field 参数名称
     * @return 是否在白名单中
     */
    public boolean isFieldInWhiteList(String field) {
        // A null or empty whitelist treats every field as listed. Otherwise the match is exact and
        // case-sensitive via TextUtils.equals, which also matches a null entry with a null field.
        if (null == whitePrivacyFields || whitePrivacyFields.length == 0) {
            return true;
        }

        for (String wPF : whitePrivacyFields) {
            if (TextUtils.equals(wPF, field)) {
                return true;
            }
        }

        return false;
    }
}
