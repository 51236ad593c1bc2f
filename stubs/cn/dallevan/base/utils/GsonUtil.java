package cn.dallevan.base.utils;

import com.google.gson.Gson;

/**
 * Stand-in for the channel base SDK (host): its shared Gson.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }
}
