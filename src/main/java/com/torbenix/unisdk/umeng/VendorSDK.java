/*
 * Adapts the Umeng share library to the SDKProxyBase vendor interface. vendorInit must run first:
 * it reads the app key and each platform's id and secret from string resources into a
 * UmengPlatformConfig, then builds the ShareGateway that isSupport and share rely on. Lua-side
 * messages arrive through jsonAsyncCall and jsonSyncCall. jsonAsyncCall starts a share and reports
 * the outcome to the SDKDelegate under the caller's declareID, while jsonSyncCall answers
 * platform-support queries at once. Activity results are forwarded to the library.
 */
package com.torbenix.unisdk.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.torbenix.unisdk.ShareInterface;
import com.torbenix.unisdk.umeng.base.RtShareInfo;
import com.torbenix.unisdk.umeng.base.ShareGateway;
import com.torbenix.unisdk.umeng.base.SharePlatform;
import com.torbenix.unisdk.umeng.base.WxMiniProgramHelper;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase implements ShareInterface {
    private static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private final static String vendor_name = "UMENG";
    private final static String tag = "UMENG";
    private static final String ASYNC_SHARE_TO_PLATFORM = "ASYNC_SHARE_TO_PLATFORM";
    private static final String SYNC_IS_PLATFORM_SUPPORT = "SYNC_IS_PLATFORM_SUPPORT";
    private static final String CAST_INIT_WITH_CONFIG = "CAST_INIT_WITH_CONFIG";

    private static final String LUA_KEY_SUPPORT = "support";
    private static final String LUA_KEY_PLATFORM = "platform";

    private static final String TAG = "umeng#VendorSDK";
    private Bundle mMetaData;
    private SDKDelegate mDelegate;

    private ShareGateway mShareGateway;
    /**
     * Holds the credentials read in vendorInit. isSupport checks them for empty fields, and the
     * mini-program helper receives them as they are.
     */
    private ShareGateway.UmengPlatformConfig config;

    public VendorSDK() {

    }

    @Override
    public String getSDKName() {
        return vendor_name;
    }

    @Override
    protected void vendorInit(final Activity hostActivity, JSONObject extraParams, InitListener callback, SDKDelegate delegate) {
        mDelegate = delegate;
        Tencent.setIsPermissionGranted(true);

        Context context = hostActivity.getApplicationContext();
        // Each value comes from a string resource. A resource left empty later shows up as
        // has_share_infos false for its platform group.
        String umengAppKey = context.getString(R.string.umeng_app_key);
        String umengWechatAppId = context.getString(R.string.umeng_wechat_appid);
        String umengWechatAppSecret = context.getString(R.string.umeng_wechat_appsec);
        String umengQQAppId = context.getString(R.string.umeng_qq_appid);
        String umengQQAppSecret = context.getString(R.string.umeng_qq_appsec);
        String umengSinaAppId = context.getString(R.string.umeng_sina_appid);
        String umengSinaAppSecret = context.getString(R.string.umeng_sina_appsec);

        config = new ShareGateway.UmengPlatformConfig();
        config.umengAppKey = umengAppKey;
        config.wechatAppId = umengWechatAppId;
        config.wechatAppSecret = umengWechatAppSecret;
        config.qqAppId = umengQQAppId;
        config.qqAppSecret = umengQQAppSecret;
        config.sinaAppId = umengSinaAppId;
        config.sinaAppSecret = umengSinaAppSecret;
        mShareGateway = new ShareGateway(hostActivity, config);
        // Init is reported as done as soon as the gateway is built, and nothing here waits on any
        // platform.
        onVendorInitSuccess();
    }

    @Override
    public String getSDKVersionName() {
        return "7.3.3.1";
    }


    @Override
    public void jsonAsyncCall(final String msgName, final int declareID, String strParams, byte[] binParams) {
        // toJson never returns null, so a missing platform key becomes the empty string.
        JSONObject params = toJson(strParams);
        String platform = params.optString(LUA_KEY_PLATFORM);
        ShareInterface.ShareCallback callback = new ShareInterface.ShareCallback() {
            @Override
            public void onCancel() {
                // A cancel is reported as a failure with its own code, so the caller can tell it
                // apart from errors, whose codes pass through unchanged.
                onAsyncCallback(declareID, false, null, 5000002, "分享取消");
            }

            @Override
            public void onError(int errCode, String errMsg) {
                onAsyncCallback(declareID, false, null, errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject data) {
                onAsyncCallback(declareID, true, data, 0, "分享成功");

            }
        };
        LogUtil.i(TAG, "jsonAsyncCall received, platform:" + msgName);
        // Only ASYNC_SHARE_TO_PLATFORM is acted on. For any other message name the callback never
        // fires, so no result reaches the delegate for that declareID.
        if (ASYNC_SHARE_TO_PLATFORM.equals(msgName)) {
            share(getActivity(), platform, params, binParams, callback);
        }
    }

    private void onAsyncCallback(int declareID, boolean result, JSONObject data,
                                 int error_code, String error_msg) {
        LogUtil.i(TAG, "onAsyncCallback, " + "result:" + result + ", data:" + data + ", code:" + error_code + ", msg:" + error_msg);
        JSONObject error = new JSONObject();
        try {
            error.put("error_code", error_code);
            error.put("error_msg", error_msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The reply is {"code": error_code, "body": ...}, where body is data on success and
            // the error object otherwise. For example, a cancel gives
            // {"code":5000002,"body":{"error_code":5000002,"error_msg":...}}, and a success with
            // null data gives {"code":0}, because org.json drops a key that is put with null.
            JSONObject result_obj = new JSONObject();
            result_obj.put("code", error_code);
            result_obj.put("body", result ? data : error);
            LogUtil.i(TAG, "onAsyncCallback, " + result_obj.toString());
            mDelegate.onAsyncCallResult(getSDKName(), declareID, result_obj.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String jsonSyncCall(String msgName, String params, byte[] binParams) {
        JSONObject p = toJson(params);
        String platform = p.optString(LUA_KEY_PLATFORM);
        JSONObject result = new JSONObject();
        // Any other message name leaves result empty, so the reply is {"support":{}}.
        if (SYNC_IS_PLATFORM_SUPPORT.equals(msgName)) {
            result = isSupport(platform);
        }
        JSONObject ret = new JSONObject();
        try {
            // The flags object is nested under "support", for example
            // {"support":{"is_support":true,"has_installed":false,"has_share_infos":true}}.
            ret.put(LUA_KEY_SUPPORT, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    @Override
    public void jsonCast(String msgName, String params, byte[] binParams) {
        CAST_INIT_WITH_CONFIG.equals(msgName);
    }

    @Override
    public void onActivityResult(Activity hostActivity, int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the share library so it can finish flows that came back
        // through another app.
        UMShareAPI.get(hostActivity).onActivityResult(requestCode, resultCode, data);
    }

    private JSONObject isSupport(String platform) {
        // is_support and has_installed come from the gateway, while has_share_infos is decided
        // below from the config.
        boolean is_support = !mShareGateway.isPlatformForbidden(platform);
        boolean has_installed = mShareGateway.checkPlatformValid(platform).first == ShareGateway.PLATFORM_VALID;
        boolean has_share_infos;

        boolean hasAppKey = config != null && !TextUtils.isEmpty(config.umengAppKey);
        // Platforms are grouped by name prefix. Any name that begins with "wechat", "qq" or "sina"
        // needs the app key plus that group's id and secret, all non-empty.
        if (platform.startsWith("wechat")) {
            has_share_infos = hasAppKey
                    && !TextUtils.isEmpty(config.wechatAppId)
                    && !TextUtils.isEmpty(config.wechatAppSecret);
        } else if (platform.startsWith("qq")) {
            has_share_infos = hasAppKey
                    && !TextUtils.isEmpty(config.qqAppId)
                    && !TextUtils.isEmpty(config.qqAppSecret);
        } else if (platform.startsWith("sina")) {
            has_share_infos = hasAppKey
                    && !TextUtils.isEmpty(config.sinaAppId)
                    && !TextUtils.isEmpty(config.sinaAppSecret);
        } else if (platform.equals("wx_mini_program")){
            // The mini-program answer comes whole from the helper and is returned as is, without
            // the three flags built below.
            return WxMiniProgramHelper.getInstance().isSupportLaunchMiniProgram(getActivity(), config);
        } else {
            // Unknown or empty platform names have no share info, but is_support and has_installed
            // are still taken from the gateway.
            has_share_infos = false;
        }

        JSONObject support = new JSONObject();
        try {
            support.put("is_support", is_support);
            support.put("has_installed", has_installed);
            support.put("has_share_infos", has_share_infos);
        } catch (Exception e) {
        }
        return support;
    }

    public void share(Activity activity, String platform, JSONObject shareInfo, byte[] binInfo, ShareInterface.ShareCallback callback) {
        // Mini-program requests skip RtShareInfo and the gateway and go straight to the helper
        // with the config.
        if (platform.equals("wx_mini_program")) {
            WxMiniProgramHelper.getInstance().launchWXMiniProgram(activity, shareInfo, config, callback);
            return;
        }
        // For other platforms the share content is built from the JSON params and the binary
        // payload together.
        RtShareInfo sharedata = RtShareInfo.fromJSONObject(shareInfo, binInfo);
        SharePlatform sharePlatform = new SharePlatform(platform);
        mShareGateway.share(getActivity(), sharedata, sharePlatform, callback);
    }

    @Override
    public boolean isShareSupport(String platform) {
        return false;
    }

    @Override
    public void invite(Activity hostActivity, String platform, JSONObject params, ShareCallback callback) {

    }

    /**
     * Returns an empty object for null, empty or malformed text, so callers can read keys without
     * null checks.
     */
    private static JSONObject toJson(String strParams) {
        JSONObject data = new JSONObject();
        if (TextUtils.isEmpty(strParams)) {
            return data;
        }
        try {
            data = new JSONObject(strParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

}
