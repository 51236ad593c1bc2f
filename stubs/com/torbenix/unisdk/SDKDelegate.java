package com.torbenix.unisdk;

/**
 * Stand-in for the unisdk framework (host): takes a vendor's async call results and events.
 */
public interface SDKDelegate {

    void onAsyncCallResult(String sdkName, int cbId, String result, byte[] data);

    void onEvent(String sdkName, String event, String json, byte[] data);
}
