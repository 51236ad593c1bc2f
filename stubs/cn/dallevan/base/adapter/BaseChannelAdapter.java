package cn.dallevan.base.adapter;

import android.app.Activity;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the channel base SDK (host): the base side of a channel adapter. The base calls its
 * public methods, sends it numbered events with {@link #send}, which reach the {@link BaseReceiver}
 * fields of the adapter, and hears what the adapter publishes through the {@link IEventPublisher}.
 */
public abstract class BaseChannelAdapter implements ISdk {

    /**
     * The keys of the pay params that the base's order step copies into the order's ex JSON.
     */
    private static final String[] ORDER_EX_KEYS = {"accessKey", "orderAmount", "notifyUrl"};

    private static final AtomicInteger ORDER_SEQ = new AtomicInteger();

    protected final ISdk mFTAdapter;

    protected InitState mInitState = InitState.NO_INIT;

    private final IEventPublisher mPublisher;

    private boolean mDetached = false;

    public BaseChannelAdapter(ISdk parent, IEventPublisher publisher) {
        mFTAdapter = parent;
        mPublisher = publisher;
    }

    public void init(Activity activity, SDKParams params) {
        mInitState = InitState.INITING;
        doInit(activity, params);
    }

    /**
     * The base's own init, then 10001 to the channel with the activity and params.
     */
    protected void doInit(Activity activity, SDKParams params) {
        LogHelper.d("base init: " + params);
        send(10001, activity, params);
    }

    public abstract void login(Activity activity, SDKParams params);

    public abstract void logout(Activity activity, SDKParams params);

    public abstract void exit(Activity activity, SDKParams params);

    public abstract void call(String method, Activity activity, SDKParams params);

    public abstract void checkProtocol() throws IllegalArgumentException;

    /**
     * The base's order step: a new dsOrderId and the order's ex JSON (its order number and the
     * ORDER_EX_KEYS found in the params), then 10003 to the channel.
     */
    public void pay(Activity activity, SDKParams params) {
        String orderId = "DS" + ORDER_SEQ.incrementAndGet();
        JSONObject ex = new JSONObject();
        try {
            ex.put("orderNumber", orderId);
            for (String key : ORDER_EX_KEYS) {
                ex.putOpt(key, params.get(key, null));
            }
        } catch (JSONException e) {
            LogHelper.e(e.getMessage());
        }
        send(10003, activity, params.put("dsOrderId", orderId).put("ex", ex.toString()));
    }

    public void setRoleData(Activity activity, SDKParams params) {
        LogHelper.d("base setRoleData: " + params);
    }

    public InitState getInitState() {
        return mInitState;
    }

    /**
     * Hands a numbered event to each receiver field of the adapter, until it is detached.
     */
    public void send(int event, Object... args) {
        if (mDetached) {
            return;
        }
        for (Class<?> c = getClass(); c != BaseChannelAdapter.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!BaseReceiver.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    ((BaseReceiver) field.get(this)).receive(event, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    protected void publish(int event) {
        publish(event, null);
    }

    protected void publish(int event, Object arg) {
        mPublisher.publish(event, arg);
    }

    protected void detach() {
        mDetached = true;
    }
}
