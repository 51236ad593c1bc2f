/*
 * Bridges the framework's numbered events and the abstract hooks that a concrete channel subclass
 * implements. The private receiver handles incoming events. On init success it reads the
 * screenType manifest meta-data and calls channelInit. On create-order success it builds a Product
 * and calls channelPay. On exit it calls mahatmaExitSuccess. The public login, logout, exit and
 * setRoleData methods wrap their hooks in try/catch, so channel exceptions are logged rather than
 * thrown. Subclasses report outcomes through the protected channel callbacks, which update the
 * inherited mInitState and publish the result events.
 */
package cn.dallevan.channel.vivo.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.adapter.InitState;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.log.channel.ChannelBizStat;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.channel.vivo.ActivityLifeCycle;
import cn.dallevan.channel.vivo.bean.Product;
import cn.dallevan.channel.vivo.bean.RoleData;

import org.json.JSONObject;

/**
 * Subclasses supply every channel hook plus mahatmaExitSuccess, and call the protected callbacks
 * below to report results.
 */
public abstract class BaseChannelImpl extends BaseChannelAdapter {

    private static final String VERSION = "1.0.0";

    protected static final String  TAG = "BaseChannelImpl";

    /**
     * Created on the first init-success event and wrapping the adapter's lifeCycle(). Until that
     * event, lifeCycle() returns null.
     */
    private ActivityLifeCycle mLifeCycle;


    private BaseReceiver mFTEventReceiver = new BaseReceiver() {


        //SDK初始化成功，开始渠道初始化
        @Subscribe(event = 10001)
        private void onFTInitSucc(Activity activity, SDKParams params) {
            try {
                // The null check makes a repeated init-success event reuse the existing wrapper
                // instead of building a new one.
                if(mLifeCycle == null) {
                    mLifeCycle = new ActivityLifeCycle(mFTAdapter.lifeCycle());
                }
                LogHelper.i(TAG,"Call Channel init");
                LogHelper.d(TAG, "【init】"+params.toString());
                // getMetaValue gives an empty string when the package lookup fails, and Bundle's
                // null when the key is absent. The emptiness check below chooses between failing
                // and continuing.
                String screenType = getMetaValue(activity,"cn.dallevan.screenType");
                LogHelper.d(TAG,"screenType:"+screenType);
                if(StringUtil.isEmpty(screenType)) {
                    channelInitFailed("渠道参数screenType为空");
                } else {
                    channelInit(activity, params,screenType);
                }
            } catch (Exception e) {
                LogHelper.e(e.getMessage());
                // Exceptions thrown inside channelInit also land here and are reported as init
                // failure with this fixed message.
                channelInitFailed("初始化失败");
            }
        }

        @Subscribe(event = 10002)
        private void onFTInitFailed(SDKParams params) {
            // Only resets state to NO_INIT. Unlike channelInitFailed, it publishes nothing.
            mInitState = InitState.NO_INIT;
        }

        //支付失败
        @Subscribe(event = 10004)
        private void onFTPayFailed(SDKParams params) {
            LogHelper.i(TAG, "Channel receive sdk pay failed");
            // Forwards an SDK-side pay failure as event 20009, the same event channelPayFailed
            // publishes.
            publish(20009, params);
        }

        //下单成功，调起渠道支付
        @Subscribe(event = 10003)
        private void onFTCreateOrderSucc(Activity activity, SDKParams params) {
            try {
                LogHelper.i("call channle pay");
                String productName = params.get("payProductName", "");
                String orderId = params.get("dsOrderId", "");
                String productID = params.get("payProductID","");
                String productDescribe = params.get("payProductDescribe","");
                // Defaults to null rather than an empty string, so a missing callback URL reaches
                // the Product as null.
                String callBackUrl = params.get("payCallbackURL",null);
                String ex = params.get("ex","");
                // ex defaults to "". new JSONObject("") throws, so channelPay is skipped, a
                // LOCAL_PAY failure is recorded and 20009 is published.
                JSONObject jsonEx = new JSONObject(ex);
                String accessKey = jsonEx.optString("accessKey");
                String transNo =  jsonEx.optString("orderNumber");
                // Starts from the amount parameter, or 0 when absent. An orderAmount key in ex
                // overrides it: amount 6 with orderAmount 600 gives 600.0. A non-numeric
                // orderAmount makes optLong return 0.
                float unitPrice =  params.get("amount",0);
                if(jsonEx.has("orderAmount")) {
                    unitPrice = jsonEx.optLong("orderAmount", 0L);
                }
                Product product = new Product();
                product.setOrderID(orderId)
                        .setAmount(unitPrice)
                        .setProductID(productID)
                        .setProductName(productName)
                        .setProductDescribe(productDescribe)
                        .setCallbackURL(callBackUrl)
                        .setAccessKey(accessKey)
                        .setOrderNumber(transNo);
                LogHelper.d(TAG,product.toString());
                channelPay(activity,product,params);
                // Counted as a local success as soon as channelPay returns. The real payment
                // result is recorded later through channelPaySuccess or channelPayFailed.
                LogHelper.statSucc(ChannelBizStat.LOCAL_PAY);
            } catch (Exception e) {
                LogHelper.e(e.getMessage());
                LogHelper.i(TAG,"Channel pay catch");
                LogHelper.statFail(ChannelBizStat.LOCAL_PAY);
                publish(20009, params);
            }
        }

        @Subscribe(event = 20015)
        private void onPrepareReinit() {
            detach();
        }

        @Subscribe(event = 10201)
        private void onExit() {
            LogHelper.i(TAG, "call exit success");
            // The exit event is handed straight to the subclass hook, with no state change here.
            mahatmaExitSuccess();
        }
    };

    public BaseChannelImpl(ISdk parent, IEventPublisher publisher) {
        super(parent, publisher);
    }

    @Override
    public void login(Activity activity, SDKParams sdkParams) {
        try {
            LogHelper.i(TAG,"call channel login");
            channelLogin(activity, sdkParams);
            // Local login success means only that channelLogin returned without throwing.
            // channelLoginSuccess and channelLoginFailed record the remote outcome.
            LogHelper.statSucc(ChannelBizStat.LOCAL_LOGIN);
        } catch (Exception e) {
            LogHelper.statFail(ChannelBizStat.LOCAL_LOGIN);
            LogHelper.e(e.getMessage());
        }
    }

    @Override
    public void logout(Activity activity, SDKParams sdkParams) {
        try {
            LogHelper.i(TAG,"Channel call logout");
            // A logout exception is only logged, with no event published. Callers therefore get no
            // failure signal.
            channelLogout(activity);
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
        }
    }

    @Override
    public void exit(Activity activity, SDKParams sdkParams) {
        try {
            LogHelper.i(TAG,"Channel call exit");
            channelExit(activity,sdkParams);
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
        }
    }

    @Override
    public void call(String s, Activity activity, SDKParams sdkParams) {
        // Ignores every command name and its parameters apart from writing a debug line.
        LogHelper.d(TAG,"Channel call call method");
        //do nothing
    }

    @Override
    public IActivityLifeCycle lifeCycle() {
        return mLifeCycle;
    }


    @Override
    public void checkProtocol() throws IllegalArgumentException {}

    @Override
    protected void doInit(Activity activity, SDKParams params) {
        LogHelper.i(TAG,"do init add loading");
        // Both flags are added before super.doInit, so the base initialisation sees them in the
        // same params object.
        params.put("showSplash",true).put("delayInitLoading",true);
        super.doInit(activity, params);
    }

    @Override
    public void setRoleData(Activity activity, SDKParams params) {
        // Runs the base handling first, so it still happens even if building RoleData or the
        // channel call throws below.
        super.setRoleData(activity, params);
        try {
            LogHelper.d(TAG,"call setRoleData");
            RoleData roleData = new RoleData();
            roleData.setRoleID(params.get("roleId", ""))
                    .setRoleName(params.get("roleName", ""))
                    .setRoleLevel(params.get("roleLevel", ""))
                    .setServerID(params.get("zoneId", ""))
                    .setServerName( params.get("zoneName", ""))
                    .setOccasion(params.get("opportunityType", ""))
                    .setUnionName( params.get("unionName", ""))
                    .setGameMoney(params.get("gameMoney", ""));
            LogHelper.d(TAG,roleData.toString());
            // Exceptions from the channel are logged, and nothing is published for a failed role
            // report.
            channelSetRoleData(activity, roleData);
        }catch (Exception e) {
            LogHelper.e(e.getMessage());
        }


    }

    /**
     * 渠道初始化
     * @param activity 主界面的Activity
     */
    protected abstract void channelInit(Activity activity,SDKParams params,String screenType);

    /**
     * 渠道登录
     */
    protected abstract void channelLogin(Activity activity,SDKParams sdkParams);

    /**
     * 渠道登出
     */
    protected abstract void channelLogout(Activity activity);

    //退出SDK
    protected abstract void channelExit(Activity activity, SDKParams sdkParams);


    protected abstract void channelPay(Activity activity, Product product,SDKParams sdkParams);

    protected abstract void channelSetRoleData(Activity activity, RoleData role);


    protected abstract void mahatmaExitSuccess();

    /**
     * 渠道初始化成功的回调
     */
    protected void channelInitSuccess() {
        // State is set before 20001 is published, so any handler that publish runs synchronously
        // already sees INITED.
        mInitState = InitState.INITED;
        LogHelper.i(TAG,"Channel init success");
        publish(20001);
    }

    /**
     * 渠道初始化失败的回调
     * @param errLog 错误原因
     */
    protected void channelInitFailed(String errLog) {
        mInitState = InitState.NO_INIT;
        LogHelper.i(TAG,"Channel init failed: " + errLog);
        // The error text travels with event 20002, for example the screenType message from the
        // receiver's init handler.
        publish(20002, errLog);
    }

    /**
     * 渠道登录成功的回调
     *
     * @param params
     */
    protected void channelLoginSuccess(SDKParams params) {
        LogHelper.statSucc(ChannelBizStat.REMOTE_LOGIN);
        // Publishes the caller's params unchanged, then logs. The remote stat is recorded before
        // publishing.
        publish(20003, params);
        LogHelper.i(TAG, "channel login success");
    }

    /**
     * 登录失败
     * @param errLog
     */
    protected void channelLoginFailed(String errLog) {
        LogHelper.i(TAG, "Login failed:" + errLog);
        publish(20004, errLog);
        LogHelper.statFail(ChannelBizStat.REMOTE_LOGIN);
    }



    /**
     * 支付成功
     * @param params
     */
    protected void channelPaySuccess(SDKParams params, String orderId) {
        LogHelper.i(TAG, "dallevan call cp pay success:" + orderId);
        // Adds paySuccMsg to the caller's params and publishes them. For example, order A1 gives
        // 订单:A1支付成功.
        publish(20008, params.put("paySuccMsg", "订单:" + orderId+"支付成功"));
        LogHelper.statSucc(ChannelBizStat.REMOTE_PAY);
    }

    /**
     * 支付失败
     * @param params
     * @param errlog
     */
    protected void channelPayFailed(SDKParams params, String orderId, String errlog) {
        LogHelper.i(TAG, "dallevan call cp dallevan pay failed:" + orderId+ "\n错误原因："+errlog);
        // Adds payFailedMsg combining the order and the reason. For example, order A1 with reason
        // timeout gives 订单:A1支付失败:timeout.
        publish(20009, params.put("payFailedMsg", "订单:" + orderId+"支付失败:"+errlog));
        LogHelper.statFail(ChannelBizStat.REMOTE_PAY);
    }

    protected void channelLogoutSuccess(Activity activity) {
        LogHelper.i(TAG,"Logout success");
        // Publishes a new SDKParams holding only the activity under activityMain.
        publish(20005,new SDKParams("activityMain",activity));
    }

    protected void mahatmaExit(Activity activity, SDKParams sdkParams) {
        // Stores the activity under activityMain in the caller's params before publishing 20012.
        publish(20012,sdkParams.put("activityMain", activity));
    }

    protected void channelExitSuccess() {
        publish(20006);
    }

    protected void channelExitFailed() {
        publish(20007);
    }



    protected String getMetaValue(Context context,String key) {
        // Returns the empty string only when the lookup throws or the app has no meta-data at all.
        // A missing key yields null from Bundle.getString.
        String ret = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo != null && appInfo.metaData!= null){
                ret = appInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(e.getMessage());
        }
        return ret;
    }

    protected int getMetaValueInt(Context context,String key) {
        // Returns 0 on lookup failure, when there is no meta-data, or when the key is missing,
        // because Bundle.getInt defaults to 0. A value stored under another type also reads as 0.
        int ret = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo != null && appInfo.metaData!= null){
                ret = appInfo.metaData.getInt(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(e.getMessage());
        }
        return ret;
    }


}
