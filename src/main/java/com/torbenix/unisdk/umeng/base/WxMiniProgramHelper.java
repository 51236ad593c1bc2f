/*
 * Launches WeChat mini programs through WeChat's OpenSDK and reports if the device can. Each call
 * builds its own IWXAPI from the configured WeChat app id, so the singleton holds no state between
 * calls. The launch checks that WeChat is installed before it registers the app and sends the
 * request, and it answers through the ShareCallback.
 */
package com.torbenix.unisdk.umeng.base;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torbenix.unisdk.ShareInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launches a WeChat mini program through WeChat's OpenSDK.
 */
public class WxMiniProgramHelper {
    /**
     * Code beside ShareGateway's codes, used when WeChat rejects the request.
     */
    public static final int LAUNCH_REFUSED = 5000005;

    private static final WxMiniProgramHelper sInstance = new WxMiniProgramHelper();

    public static WxMiniProgramHelper getInstance() {
        return sInstance;
    }

    /**
     * Same shape as VendorSDK.isSupport: is_support when the installed WeChat can launch mini
     * programs, has_installed, and has_share_infos when the WeChat keys are set.
     */
    public JSONObject isSupportLaunchMiniProgram(Activity activity, ShareGateway.UmengPlatformConfig config) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, config.wechatAppId);
        JSONObject support = new JSONObject();
        try {
            // is_support compares the installed WeChat's supported API level with OpenSDK's
            // minimum for mini program launches.
            support.put("is_support", api.getWXAppSupportAPI() >= Build.LAUNCH_MINIPROGRAM_SUPPORTED_SDK_INT);
            support.put("has_installed", api.isWXAppInstalled());
            // Only the app id is checked, not the secret.
            support.put("has_share_infos", !TextUtils.isEmpty(config.wechatAppId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return support;
    }

    /**
     * params: user_name (the mini program's id), path, miniprogram_type (release by default).
     */
    public void launchWXMiniProgram(Activity activity, JSONObject params, ShareGateway.UmengPlatformConfig config,
                                    ShareInterface.ShareCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, config.wechatAppId);
        // The install check comes first, so a missing WeChat never reaches registerApp.
        if (!api.isWXAppInstalled()) {
            callback.onError(ShareGateway.PLATFORM_NOT_INSTALLED, "app not installed: wechat");
            return;
        }
        api.registerApp(config.wechatAppId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = params.optString("user_name");
        req.path = params.optString("path");
        // miniprogram_type defaults to release when the params lack it.
        req.miniprogramType = params.optInt("miniprogram_type", WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE);
        // Success is reported as soon as sendReq returns true; the launch's own answer is not
        // waited for here.
        if (api.sendReq(req)) {
            callback.onSuccess(new JSONObject());
        } else {
            callback.onError(LAUNCH_REFUSED, "wechat refused the launch request");
        }
    }
}
