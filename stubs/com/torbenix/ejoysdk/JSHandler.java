package com.torbenix.ejoysdk;

/**
 * Stand-in for the engine com.torbenix.ejoysdk (a host with a Lua VM and a native library, not
 * part of this program): takes a message from the Lua side.
 */
public interface JSHandler {

    void sendToJS(String event);
}
