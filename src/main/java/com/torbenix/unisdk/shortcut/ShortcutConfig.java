/*
 * Reads the asset unisdk/sdkconfig.json once and serves values from it. loadJSONFromAsset caches
 * the parsed object, and getGameId and getShortcutConfigs each cache their own result on top of
 * that. On a read or parse failure the parsed cache stays null, so each later call retries the
 * asset and returns an empty object in the meantime.
 */
package com.torbenix.unisdk.shortcut;

import android.content.Context;

import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutConfig {

    private static final String TAG = "ShortcutConfig";

    public static final String CONFIG_BUNDLE_KEY_SHORTCUT = "ejoysdk_shortcut";
    public static final String CONFIG_BUNDLE_KEY_SHORTCUT_TYPE = "ejoysdk_shortcut_type";

    private static final String CONFIG_KEY_GAME_ID = "game_id";

    private static int mGameId;

    private static JSONObject sConfigJsonObj = null;
    private static JSONObject sShortcutGameMetaObj = null;

    public static boolean debuggable = false;

    public static String gameProductId;
    public static String gameStartActivity;

    public static JSONObject loadJSONFromAsset(Context context) {
        if (sConfigJsonObj == null) {
            String json = null;
            try {
                InputStream is = context.getAssets().open("unisdk/sdkconfig.json");
                // The buffer is sized by available() and filled in one read before UTF-8 decoding.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
                sConfigJsonObj = new JSONObject(json);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (sConfigJsonObj == null) {
            // The empty fallback lets callers use opt getters without a null check.
            return new JSONObject();
        }
        return sConfigJsonObj;

    }

    public static int getGameId(Context context) {
        // Only a positive id is cached; zero or a negative value repeats the lookup on every call.
        if (mGameId > 0) {
            return mGameId;
        }

        JSONObject jsonObject = loadJSONFromAsset(context);
        String gameIdStr = jsonObject.optString(CONFIG_KEY_GAME_ID);
        try {
            // A missing key gives an empty string from optString, and "" or "abc" fail to parse,
            // leaving mGameId at its prior value (0 at first).
            mGameId = Integer.parseInt(gameIdStr);
        } catch (Exception e) {
            LogUtil.e(TAG, "init failed, gameid is not valid: "  + gameIdStr);
        }

        if (mGameId <= 0) {
            LogUtil.w(TAG, "gameid is not valid: " + mGameId + ", origin:" + gameIdStr);
        }
        return mGameId;
    }

    public static JSONObject getShortcutConfigs(Context context) {
        if (sShortcutGameMetaObj != null) {
            LogUtil.d(TAG, "initConfigs config data is loaded, and return");
            return sShortcutGameMetaObj;
        }

        JSONObject jsonObject = loadJSONFromAsset(context);
        JSONArray sdksArray = jsonObject.optJSONArray("sdks");
        int sdkCounts = sdksArray != null ? sdksArray.length() : 0;
        for (int i = 0; i < sdkCounts; ++i) {
            JSONObject sdkObj = sdksArray.optJSONObject(i);
            // If several entries are named shortcut, the last one's meta wins. With no match or no
            // sdks array the result stays null, so the scan repeats next call.
            if ("shortcut".equals(JsonUtil.getString(sdkObj, "name", null))) {
                sShortcutGameMetaObj = sdkObj.optJSONObject("meta");
            }
        }

        return sShortcutGameMetaObj;
    }
}
