/*
 * Looks up the device OAID through optional libraries reached only by reflection, falling back to
 * defaultOaid. getOaid first tries a static getOAID method on one class. If that yields nothing,
 * it calls requestOaid and waits up to ten seconds on a latch for the asynchronous callback. The
 * answer is cached in a static field, so the lookup runs once per process. requestOaid picks a
 * listener package by probing for classes, and initSupplier answers through a dynamic proxy of
 * that listener interface.
 */
package cn.melbenex.sdk.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OaidUtil {

    /**
     * Null means no lookup has started. Volatile because the callback may write it from another
     * thread.
     */
    private static volatile String oaid = null;
    /**
     * Public and non-final, so callers can change the fallback, and it is read each time a
     * fallback is needed.
     */
    public static String defaultOaid = "-1";

    public interface OaidCallback
    {
        void onOaidResult(String oaid);
    }

    /**
     * Synchronized so that concurrent first calls do not start two lookups. The calling thread may
     * block for up to ten seconds.
     */
    public static synchronized String getOaid(final Context context) {
        if(oaid != null)return oaid;

        try {
            // Set before the attempt so that a failed reflective call leaves an empty value and
            // the fallback path runs.
            oaid = "";
            Class<?> openDeviceIdClass = Class.forName("com.alibaba.openid.OpenDeviceId");
            if (openDeviceIdClass != null) {
                Method getOaidMethod = openDeviceIdClass.getMethod("getOAID", Context.class);
                oaid = (String) getOaidMethod.invoke(null, context);
            }
        }catch (Throwable e) {
            Log.w("OAIDUtil", "e=" + e.getMessage());
        }

        if(TextUtils.isEmpty(oaid))
        {
            // The callback counts down once. When it runs synchronously, for example when neither
            // library is present, the latch is already zero and await returns at once.
            final CountDownLatch latch = new CountDownLatch(1);
            OaidUtil.requestOaid(context, new OaidCallback() {
                @Override
                public void onOaidResult(String strOaid) {
                    // Empty answers leave the cache unchanged. The fallback "-1" is non-empty, so
                    // it is stored.
                    if(!TextUtils.isEmpty(strOaid))
                    {
                        oaid = strOaid;
                    }
                    latch.countDown();
                }
            });
            try {
                latch.await(10000, TimeUnit.MILLISECONDS);  // 等待10s,无oaid或者超时传defaultOaid
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        }
        // After a timeout with no answer, defaultOaid is cached, but a callback arriving later
        // still writes its own value into the cache.
        if(TextUtils.isEmpty(oaid))
        {
            oaid = defaultOaid;
        }
        Log.d("OAIDUtil", "oaid="+oaid);
        return oaid;
    }

    /**
     * With neither package found, the callback receives defaultOaid synchronously on the caller's
     * thread.
     */
    public static void requestOaid(Context context, OaidCallback callback) {
        synchronized (OaidUtil.class) {
            if(isJLibraryPresent()) {
                initSupplier("com.bun.supplier", context, callback);
            } else if(isMiitmdidPresent()) {
                initSupplier("com.bun.miitmdid.interfaces", context, callback);
            } else {
                callback.onOaidResult(defaultOaid);
            }
        }
    }

    /**
     * InitSdk gets the flag true and a proxy of the listener. The handler treats args[1] as the id
     * supplier whenever a call has at least two arguments. Each catch here reports defaultOaid, so
     * a failure still releases a waiting getOaid.
     */
    private static synchronized void initSupplier(final String packageName, final Context context, final OaidCallback callback) {
        try {
            Class<?> iIdentifierListenerClazz = Class.forName(packageName + ".IIdentifierListener");

            Class<?> mdidSdkHelperClazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");

            Method initSdkMethod = mdidSdkHelperClazz.getMethod("InitSdk", Context.class, boolean.class, iIdentifierListenerClazz);

            initSdkMethod.invoke(null, context, true, Proxy.newProxyInstance(context.getClassLoader(),
                    new Class[]{iIdentifierListenerClazz}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            try {
                                // A call with no arguments passes null args. Reading its length
                                // then throws, and the catch below reports defaultOaid.
                                if(args.length > 1) {
                                    Object idSupplier = args[1];
                                    Method getIDMethod = Class.forName(packageName + ".IdSupplier").getMethod("getOAID");
                                    String oaid = (String) getIDMethod.invoke(idSupplier);
                                    if(TextUtils.isEmpty(oaid)) {
                                        oaid = defaultOaid;
                                    }
                                    Log.e("OAIDUtil", "通信院oaid库获取的oaid = " + oaid);
                                    callback.onOaidResult(oaid);
                                } else {
                                    callback.onOaidResult(defaultOaid);
                                }
                            } catch (Throwable e) {
                                callback.onOaidResult(defaultOaid);
                            }

                            return null;
                        }
                    }));
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onOaidResult(defaultOaid);
        }
    }

    /**
     * Presence is decided by whether Class.forName throws.
     */
    private static boolean isJLibraryPresent() {
        try {
            Class<?> idProviderClass = Class.forName("com.bun.miitmdid.core.JLibrary");
            if (idProviderClass != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isMiitmdidPresent() {
        try {
            Class<?> idProviderClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            if (idProviderClass != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
