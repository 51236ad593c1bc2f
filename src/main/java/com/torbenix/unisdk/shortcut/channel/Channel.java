/*
 * Declares a module-and-function call with a params map, whose reply comes back later through a
 * callback.
 */
package com.torbenix.unisdk.shortcut.channel;

import com.torbenix.ejoysdk.JSHandler;

import java.util.Map;

public interface Channel extends JSHandler {

    interface InvokeCallback<V> {
        void onResp(V r);
    }

    void invoke(String module, String function, Map<String, Object> params, InvokeCallback callback);

}
