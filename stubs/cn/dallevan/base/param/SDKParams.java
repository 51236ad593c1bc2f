package cn.dallevan.base.param;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the channel base SDK (host): the named values passed between the base and a
 * channel.
 */
public class SDKParams {

    private final Map<String, Object> mValues = new HashMap<>();

    public SDKParams() {
    }

    public SDKParams(String key, Object value) {
        put(key, value);
    }

    public SDKParams put(String key, Object value) {
        mValues.put(key, value);
        return this;
    }

    /**
     * Gives defaultValue when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        return mValues.containsKey(key) ? (T) mValues.get(key) : defaultValue;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
