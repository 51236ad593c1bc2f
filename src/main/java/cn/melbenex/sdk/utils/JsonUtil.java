/*
 * Converts JSON text, org.json objects and maps into Gson JsonObjects. The org.json form goes
 * through its text and the string parser, so text that does not parse, or that is not an object,
 * gives null.
 */
package cn.melbenex.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import org.json.JSONObject;

/**
 * org.json、字符串和Map转换为Gson的JsonObject
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Null when the string is not a JSON object.
     */
    public static JsonObject toJsonObject(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            // Valid JSON that is not an object, such as an array or a number, also gives null.
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JsonObject toJsonObject(JSONObject json) {
        return toJsonObject(json.toString());
    }

    public static JsonObject toJsonObject(Map<String, Object> map) {
        // A null map becomes JsonNull, and getAsJsonObject then throws rather than returning null.
        return GSON.toJsonTree(map).getAsJsonObject();
    }
}
