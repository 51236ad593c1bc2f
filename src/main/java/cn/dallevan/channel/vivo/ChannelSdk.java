/*
 * Connects the shared channel framework in BaseChannelImpl to the vivo union SDK for init, login,
 * payment, role reporting, logout and exit. Each framework hook stores the current activity in a
 * weak reference, forwards to a VivoUnionSDK call, and reports the outcome back through the base
 * class's success and failure methods. Login results arrive asynchronously in accountCallback,
 * which records the vivo uid that later payments send as the external uid. Login success may wait
 * up to three seconds for real-name data. Init also starts a retried lookup of the vivo channel
 * string and, once it is found, reports a startup event through classes loaded by reflection.
 */
package cn.dallevan.channel.vivo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.proguard.KeepMe;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.channel.vivo.bean.Product;
import cn.dallevan.channel.vivo.bean.RoleData;
import cn.dallevan.channel.vivo.impl.BaseChannelImpl;
import cn.dallevan.channel.vivo.login.CheckLoginEx;

import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@KeepMe
public class ChannelSdk extends BaseChannelImpl {

    protected final static String TAG = "vivo";
    public static final String META_VIVO_APPID = "VIVO_APPID";
    private static final String VIVO_SDK_VER = "4.7.7.1";

    protected RoleData mCurRoleData = null;
    /**
     * A weak reference is used so that the SDK callbacks can reach the latest activity without
     * keeping it alive. Every hook below overwrites it, and the callbacks skip their work once the
     * activity has been collected.
     */
    private WeakReference<Activity> mActivity = null;
    /**
     * Filled by onVivoAccountLogin, so payments made before a vivo login send an empty external
     * uid.
     */
    private String mUid = "";
    private String mAppId = "";
    /**
     * Set from the login parameters and read in notifyFTLoginSucc to decide whether to ask vivo
     * for real-name data before reporting login success.
     */
    private boolean canCallRealNameFunc = false;

    public ChannelSdk(ISdk parent, IEventPublisher publisher) {
        super(parent, publisher);
        LogHelper.d("实例化：vivo");
    }

    @Override
    protected void channelInit(final Activity activity, SDKParams params, String ex) {
        mActivity = new WeakReference<Activity>(activity);

        // Privacy consent is passed to vivo before any other vivo call in this class.
        VivoUnionSDK.onPrivacyAgreed(activity);
        mAppId = getMetaString(activity, META_VIVO_APPID);
        // The app id comes from manifest meta-data. A missing key yields null, and init then fails
        // with no vivo lookup started.
        if (TextUtils.isEmpty(mAppId)) {
            channelInitFailed("appId为空");
        } else {
            tryGetVivoChannelInfo();
            // Success is reported right away; the channel-info lookup above finishes and retries
            // on its own schedule.
            channelInitSuccess();
        }
    }

    @Override
    protected void channelLogin(final Activity activity, SDKParams sdkParams) {
        mActivity = new WeakReference<Activity>(activity);

        // With null parameters, the flag keeps the value from the previous login.
        if (sdkParams != null) {
            canCallRealNameFunc = sdkParams.get("boolRealNameOpen", false);
        }

        // The callback is registered before login is started so that the login result has
        // somewhere to go. Any exception from either call becomes a login failure.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //设置登录回调
                    VivoUnionSDK.registerAccountCallback(activity, accountCallback);
                    //发起登录接口
                    VivoUnionSDK.login(activity);
                } catch (Exception ex) {
                    channelLoginFailed("登录失败:" + ex.getMessage());
                }
            }
        });
    }

    @Override
    public void pay(Activity activity, SDKParams params) {
        try {
            String vivoSdkVer = getMetaString(activity, "vivo_union_sdk");
            Log.d(TAG, "getMetaString vivoSdkVer=" + vivoSdkVer);

            JSONObject object = new JSONObject();
            object.put("version", TextUtils.isEmpty(vivoSdkVer) ? VIVO_SDK_VER : vivoSdkVer);
            LogHelper.d(TAG, object.toString());
            params.put("clientOrderEx", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The base pay flow runs even when building the JSON throws.
            super.pay(activity, params);
        }
    }

    /**
     * 向vivo上报订单已完成
     */
    public static void reportOrderComplete(String transNo){
        // Null or empty transaction numbers are ignored, so vivo is told nothing.
        if (!TextUtils.isEmpty(transNo)) {
            List<String> list = new ArrayList<>();
            list.add(transNo);
            VivoUnionSDK.reportOrderComplete(list, false);
        }
    }
    @Override
    protected void channelPay(final Activity activity, final Product product, final SDKParams params) {
        try {
            String callbackURL = null;
            // The product's own callback URL wins. Otherwise the "notifyUrl" key of the JSON in
            // the "ex" parameter is used. If "ex" is absent, is not valid JSON, or lacks that key,
            // the JSONException is logged and the notify URL stays null.
            if (!TextUtils.isEmpty(product.getCallbackURL())) {
                callbackURL = product.getCallbackURL();
            } else {
                try {
                    callbackURL = new JSONObject(params.get("ex", "")).getString("notifyUrl");
                } catch (JSONException e) {
                    LogHelper.e(e.toString());
                }
            }
            // In the builder below, the order amount is cast to int, which drops any fractional
            // part, so an amount of 99.5 is sent as "99".
            String vivoSignature = product.getAccessKey();

            //设置支付订单信息
            VivoPayInfo.Builder builder = new VivoPayInfo.Builder()
                    //支付订单号
                    .setCpOrderNo(product.getOrderID())
                    //商品标题
                    .setProductName(product.getProductName())
                    //商品描述
                    .setProductDesc(product.getProductDescribe())
                    //应用ID
                    .setAppId(mAppId)
                    //商品价格
                    .setOrderAmount(Integer.toString((int) product.getAmount()))
                    //支付成功后的回调地址
                    .setNotifyUrl(callbackURL)
                    .setVivoSignature(vivoSignature)
                    .setExtUid(mUid);
            //构建订单支付信息
            VivoPayInfo vivoPayInfo = builder.build();
            VivoUnionSDK.payV2(activity, vivoPayInfo, new VivoPayCallback() {
                @Override
                public void onVivoPayResult(int code, OrderResultInfo orderResultInfo) {
                    // Code 0 is treated as success. The vivo transaction number is then reported
                    // as complete before the framework is told the order succeeded. Any other code
                    // fails the order and carries that code in the message.
                    if (code == 0) {
                        LogHelper.i("notify vivo pay succ");
                        reportOrderComplete(orderResultInfo.getTransNo());
                        channelPaySuccess(params, product.getOrderID());
                    } else {
                        channelPayFailed(params, product.getOrderID(), "支付失败，错误码=" + code);
                    }
                }
            });
        } catch (Exception ex) {
            // Exceptions thrown while building or submitting the order become a payment failure
            // for the same order id.
            LogHelper.e(TAG, ex.getMessage());
            channelPayFailed(params, product.getOrderID(), "支付失败:" + ex.getMessage());
        }
    }

    @Override
    protected void channelLogout(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
        channelLogoutSuccess(activity);
    }

    @Override
    protected void channelSetRoleData(Activity activity, RoleData roleData) {
        mActivity = new WeakReference<Activity>(activity);
        // A null roleData is ignored, and the previously stored role stays current.
        if (roleData != null) {
            mCurRoleData = roleData;
            VivoRoleInfo roleInfo = new VivoRoleInfo(roleData.getRoleID(), roleData.getRoleLevel(), roleData.getRoleName(), roleData.getServerID(), roleData.getServerName());
            //上报角色数据
            VivoUnionSDK.reportRoleInfo(roleInfo);
        }
    }

    @Override
    protected void channelExit(final Activity activity, SDKParams sdkParams) {
        mActivity = new WeakReference<Activity>(activity);
        // Cancel in vivo's exit dialog reports exit failure; confirm reports exit success.
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                channelExitFailed();
            }

            @Override
            public void onExitConfirm() {
                channelExitSuccess();
            }
        });
    }

    @Override
    protected void mahatmaExitSuccess() {

    }

    /**
     * Guards against reporting login success twice when both the real-name callback and the
     * timeout fire. It is reset at the start of each notifyFTLoginSucc call.
     */
    private boolean notifyFTLoginSuccFlag = false;

    private void notifyFTLoginSucc(final Activity activity, final String authtoken) {
        final CheckLoginEx ex = new CheckLoginEx();
        ex.mAuthtoken = authtoken;

        notifyFTLoginSuccFlag = false;
        final Runnable notifyRunnable = new Runnable() {
            @Override
            public synchronized void run() {
                if (!notifyFTLoginSuccFlag) {
                    notifyFTLoginSuccFlag = true;

                    String exJson = GsonUtil.gson().toJson(ex, CheckLoginEx.class);
                    SDKParams params = new SDKParams("activityMain", activity)
                            .put("objCheckLoginEx", exJson);
                    //回调SDK登录成功
                    channelLoginSuccess(params);
                }
            }
        };

        // When real-name checks are on, the success report waits for vivo's answer. If no answer
        // arrives within 3000 ms, the posted runnable reports login with whatever realNameInfo
        // holds by then.
        if (canCallRealNameFunc) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            VivoUnionSDK.getRealNameInfo(activity, new VivoRealNameInfoCallback() {
                @Override
                public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                    LogHelper.d(TAG, "onGetRealNameInfoSucc isRealName=" + isRealName + " age=" + age);
                    if (isRealName) {
                        ex.realNameInfo.realNameStatus = 1;
                        ex.realNameInfo.age = age;
                        // Ages of 18 and over count as adult (1); for example, age 17 gives 2.
                        ex.realNameInfo.adult = (age >= 18) ? 1 : 2;
                    } else
                        ex.realNameInfo.realNameStatus = 2;

                    // Whichever result arrives first cancels the pending timeout and reports at
                    // once, so login is reported only once.
                    if (!notifyFTLoginSuccFlag) {
                        mainHandler.removeCallbacks(notifyRunnable);
                        notifyRunnable.run();
                    }
                }

                @Override
                public void onGetRealNameInfoFailed() {
                    LogHelper.d(TAG, "onGetRealNameInfoFailed");
                    ex.realNameInfo.realNameStatus = 2;

                    if (!notifyFTLoginSuccFlag) {
                        mainHandler.removeCallbacks(notifyRunnable);
                        notifyRunnable.run();
                    }
                }
            });
            mainHandler.postDelayed(notifyRunnable, 3000);
        } else {
            // Without real-name checks, login success is reported right away with realNameInfo
            // left unchanged.
            notifyRunnable.run();
        }
    }

    private VivoAccountCallback accountCallback = new VivoAccountCallback() {
        @Override
        public void onVivoAccountLogin(String userName, String uid, String authtoken) {
            // The uid is stored before anything else so that payments after this login carry it as
            // the external uid.
            mUid = uid;
            if (mActivity != null && mActivity.get() != null)
                notifyFTLoginSucc(mActivity.get(), authtoken);

            //查询登录帐号丢失订单的结果
            LogHelper.i(TAG, "vivo queryMissOrderResult");
            // After each login, vivo is asked about orders that are missing results for this uid.
            VivoUnionSDK.queryMissOrderResult(uid);
        }

        @Override
        public void onVivoAccountLoginCancel() {
            channelLoginFailed("登录失败");
        }

        @Override
        public void onVivoAccountLogout(int resultCode) {
            if (mActivity != null && mActivity.get() != null)
                channelLogoutSuccess(mActivity.get());
        }
    };

    /**
     * Counts lookup attempts and is never reset. The check in onReadResult therefore allows four
     * attempts in total: the calls at counts 1 to 3 retry, and the fourth stops.
     */
    private int getChannelInfoTimes = 0;

    /**
     * 获取渠道号
     */
    private void tryGetVivoChannelInfo() {
        LogHelper.d(TAG, "try get vivo channel info, times  >> " + getChannelInfoTimes);
        getChannelInfoTimes++;

        VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
            @Override
            public void onReadResult(final String channelInfo) {
                LogHelper.d(TAG, "read channel info >> " + channelInfo);
                // An empty result or the literal text "NULL" counts as no channel info and
                // triggers a retry after 2000 ms.
                if (TextUtils.isEmpty(channelInfo) || "NULL".equals(channelInfo)) {
                    if (getChannelInfoTimes > 3) {
                        LogHelper.d(TAG, "retry get vivo channel info more than 3 times, return");
                        return;
                    }

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tryGetVivoChannelInfo();
                        }
                    }, 2000);
                } else {
                    // Only a non-empty channel string is forwarded to the startup event.
                    commitStartUp3RdToJF(channelInfo);
                }
            }
        });
    }

    private void commitStartUp3RdToJF(final String channelInfo) {
        LogHelper.d(TAG, "commit startup.3rd");
        Class XDataInitParamClasz = null;
        // If the InitParam class is not present, the event is skipped entirely and nothing is
        // retried.
        try {
            XDataInitParamClasz = Class.forName("cn.melbenex.sdk.export.InitParam");
        } catch (Throwable e) {
            LogHelper.e(TAG, "加载InitParam类失败, 未接入经分SDK，不上报事件");
        }
        if (XDataInitParamClasz != null) {
            try {
                Class XDataEngineClasz = Class.forName("com.torbenix.unisdk.jf.XDataEngine");
                if (XDataEngineClasz != null) {
                    Method getInstanceMethod = XDataEngineClasz.getMethod("getInstance");
                    // getInstance is invoked as a static method, which is why the target object is
                    // null.
                    Object XDataEngineObj = getInstanceMethod.invoke(null);
                    Method commitEventToServerMethod = XDataEngineClasz.getMethod("commitEventToServer", String.class, Map.class);
                    if (XDataEngineObj != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("channel_info", channelInfo);
                        commitEventToServerMethod.invoke(XDataEngineObj, "sdk.startup.3rd", params);
                    }
                }
            } catch (Throwable e) {
                // Any failure during the reflective lookup or invoke schedules the whole attempt
                // again after 2000 ms, with no retry limit.
                UIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commitStartUp3RdToJF(channelInfo);
                    }
                }, 2000);
            }
        }
    }

    /**
     * Reads a value from the application's manifest meta-data. It returns null if the key is
     * missing or the lookup throws.
     */
    private String getMetaString(Context context, String key) {

        String value = null;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Object metaObj = appInfo.metaData.get(key);
                if (metaObj != null) {
                    // String.valueOf turns non-string meta values, such as a number written in the
                    // manifest, into their text form.
                    value = String.valueOf(metaObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
