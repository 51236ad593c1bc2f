package com.torbenix.ejoysdk.export;

import java.util.Map;

/**
 * Stand-in for the engine com.torbenix.ejoysdk (host): hears the engine's numbered events, 100
 * (init the Lua state) and 101 (native init result, "result").
 */
public interface SDKEventHandler {

    void onEvent(int event, Map<String, Object> args);
}
