package com.torbenix.ejoysdk.utils;

import org.json.JSONObject;

/**
 * Stand-in for the engine com.torbenix.ejoysdk (host): JSON reading helpers.
 */
public class JsonUtil {

    /**
     * The string under key, or defaultValue when obj is null or lacks a string there.
     */
    public static String getString(JSONObject obj, String key, String defaultValue) {
        if (obj == null) {
            return defaultValue;
        }
        Object value = obj.opt(key);
        return value instanceof String ? (String) value : defaultValue;
    }
}
