/*
 * Sends native calls to the SDK's message handler and routes their replies back to callbacks.
 * invoke packs module, function and params into a MessagePack map, Base64-encodes it and passes it
 * to EjoySDK.onJSMessage. sendToJS takes the JSON replies. The two sides are joined only by the
 * integer id that cacheCallback stores in callbackCache, which must come back in the reply. Param
 * values are converted recursively by convertValue, convertList and convertArray before packing.
 */
package com.torbenix.unisdk.shortcut.channel;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbenix.ejoysdk.EjoySDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;

/**
 * Packs each call into a MessagePack map, Base64-encodes it and hands it to EjoySDK. Replies come
 * back through sendToJS and are matched to callbacks by "_func_id"; a callback is dropped once
 * its reply has come.
 */
public class JavaChannel implements Channel {
    private final String TAG = "JavaChannel";
    /**
     * Next callback id. It starts at 1, so a reply whose "_func_id" is missing, and is read as 0,
     * matches no callback until the counter wraps.
     */
    private final AtomicInteger counter = new AtomicInteger(1);
    /**
     * Holds the callbacks still waiting for a reply, keyed by the id that cacheCallback handed
     * out.
     */
    private final ConcurrentHashMap<Integer, InvokeCallback> callbackCache = new ConcurrentHashMap<>();
    private final ExecutorService mExecutor;

    public JavaChannel(){
        mExecutor = Executors.newCachedThreadPool();
    }

    @Override
    public void invoke(final String module, final String function, final Map<String, Object> params, InvokeCallback callback) {
        // The callback travels inside the params array. responseCb is null on this path, so the
        // packed map has three entries.
        innerInvoke(module, function, Pair.<Map<String, Object>, InvokeCallback>create(params, callback), null);
    }

	public void invokeWithoutCallback(final String module, final String function, Map params){
        invoke(module,function,params, null);
    }

    private void innerInvoke(String module, String function, Pair<Map<String, Object>, InvokeCallback> pair, final InvokeCallback responseCb) {
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        try {
            final Map<String, Object> params = pair.first;
            final InvokeCallback callback = pair.second;
            // Holds up to two elements, in this order: the converted params map if params is
            // non-null, then a one-entry map with the callback id. With null params the id map is
            // element 0, and with both null the array is empty.
            List<Value> arrList = new ArrayList<>(2);
            if (params != null) {
                arrList.add(ValueFactory.newMap(convertMap(params)));
            }
            if (callback != null) {
                arrList.add(ValueFactory.newMap(ValueFactory.newString("_func_id"), ValueFactory.newInteger(cacheCallback(callback))));
            }

            // The header count must match the pairs written: three, plus "_func_id" when
            // responseCb is set. For example, invoke("m", "f", {"a":1}, cb) with the counter at 1
            // packs {module:"m", function:"f", params:[{a:1},{_func_id:1}]}.
            packer.packMapHeader(responseCb == null ? 3 : 4)
                    .packString("module").packString(module)
                    .packString("function").packString(function)
                    .packString("params");
            packer.packValue(ValueFactory.newArray(arrList));
            if(responseCb != null){
                packer.packString("_func_id").packInt(cacheCallback(responseCb));
            }

            // NO_WRAP keeps the Base64 text on a single line with no line breaks.
            String b64Data = Base64.encodeToString(packer.toByteArray(), Base64.NO_WRAP);
            EjoySDK.getInstance().onJSMessage(b64Data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendToJS(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            final JSONObject msgJson = JSONObject.parseObject(msg);
            // fastjson's getIntValue yields 0 for an absent key. Removing the entry both finds the
            // callback and means it is answered at most once.
            int funcId = msgJson.getIntValue("_func_id");
            InvokeCallback callback = callbackCache.remove(funcId);
            if (callback != null) {
                JSONArray params = msgJson.getJSONArray("params");
                // The callback is already removed before this check, so a reply with missing or
                // empty params uses it up without calling onResp. Only the first element is passed
                // on, as a JSONObject.
                if (params != null && params.size() > 0) {
                    callback.onResp(params.getJSONObject(0));
                }
            }
        }
    }

    /**
     * Entries, and list or array elements, whose value is null or converts to null are dropped
     * rather than sent. Unsupported types, primitive arrays among them, convert to null.
     */
    private Map<Value, Value> convertMap(Map<String, Object> map) {
        Map<Value, Value> pickMap = new HashMap<>();
        Set<Map.Entry<String, Object>> entries = map.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            Value keyValue = ValueFactory.newString(entry.getKey());
            Value value = convertValue(entry.getValue());
            if (value != null) {
                pickMap.put(keyValue, value);
            }
        }
        return pickMap;
    }

    private Value convertValue(Object o) {
        if (o == null) {
            return null;
        }
        // Each supported type maps to one MessagePack type. Integer is the only integral type
        // handled, so Long, Short or Byte values fall to the warning branch and convert to null.
        // Float and Double both become MessagePack floats.
        Value value = null;
        if (o instanceof String) {
            value = ValueFactory.newString((String) o);
        } else if (o instanceof Integer) {
            value = ValueFactory.newInteger((Integer) o);
        } else if (o instanceof Boolean) {
            value = ValueFactory.newBoolean((Boolean) o);
        } else if (o instanceof Float) {
            value = ValueFactory.newFloat((Float) o);
        } else if (o instanceof Object[]) {
            value = ValueFactory.newArray(convertArray((Object[]) o));
        } else if (o instanceof List) {
            // A fastjson JSONArray is also a List. It is serialized and parsed again with String
            // as the element type, so its elements are packed as strings rather than as numbers or
            // maps.
            if (o instanceof JSONArray) {
                o = ((JSONArray) o).toJSONString();
                o = JSONObject.parseArray((String) o, String.class);
            }
            value = ValueFactory.newArray(convertList((List) o));
        } else if (o instanceof org.json.JSONArray) {
            String srcJson = o.toString();
            o = JSONObject.parseArray(srcJson, String.class);
            value = ValueFactory.newArray(convertList((List) o));
        } else if (o instanceof Map) {
            value = ValueFactory.newMap(convertMap((Map) o));
        } else if (o instanceof Double) {
            value = ValueFactory.newFloat((Double) o);
        } else {
            Log.w(TAG, "not support value type: " + o.getClass().getSimpleName());
        }
        return value;
    }

    private List<Value> convertList(List o) {
        // Copies the list to an array so that lists and Object[] share the null-dropping loop in
        // convertArray.
        return convertArray(o.toArray());
    }

    private List<Value> convertArray(Object[] o) {
        List<Value> arrList = new ArrayList<>(o.length);
        for (Object item : o) {
            Value value = convertValue(item);
            if (value != null) {
                arrList.add(value);
            }
        }
        return arrList;
    }

    /**
     * synchronized keeps the put and the increment together, so two callers cannot store under the
     * same id, and the id returned is the key just used. A null callback is not stored and yields
     * -1.
     */
    private synchronized int cacheCallback(InvokeCallback callback) {
        if (callback != null) {
            callbackCache.put(counter.get(), callback);
            return counter.getAndIncrement();
        }
        return -1;
    }
}
