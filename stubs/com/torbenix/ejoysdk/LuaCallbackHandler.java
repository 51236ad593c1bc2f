package com.torbenix.ejoysdk;

/**
 * Stand-in for the engine com.torbenix.ejoysdk (host): runs a Lua callback on the Lua thread.
 */
public interface LuaCallbackHandler {

    void post(Runnable r);
}
