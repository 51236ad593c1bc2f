/*
 * Sets up Umeng sharing in its constructor: it inits UMShareAPI with the app key, then sets the
 * WeChat, QQ and Weibo keys on PlatformConfig. Before every share it checks the platform: a name
 * with no Umeng platform, or one whose app is not installed, is answered at once through the
 * callback with a code and a reason. A valid share builds one ShareAction, either a web page or
 * text with an optional image, and maps Umeng's listener onto the ShareCallback.
 */
package com.torbenix.unisdk.umeng.base;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.unisdk.ShareInterface;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets Umeng and each platform up with the keys, and shares through Umeng.
 */
public class ShareGateway {
    private static final String TAG = "umeng#ShareGateway";
    /**
     * Passed to the Weibo key setup as its redirect address.
     */
    private static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    // Codes beside VendorSDK's cancel code 5000002.
    public static final int PLATFORM_VALID = 0;
    public static final int SHARE_FAILED = 5000001;
    public static final int PLATFORM_UNKNOWN = 5000003;
    public static final int PLATFORM_NOT_INSTALLED = 5000004;

    private final Activity mActivity;

    public static class UmengPlatformConfig {
        public String umengAppKey;
        public String wechatAppId;
        public String wechatAppSecret;
        public String qqAppId;
        public String qqAppSecret;
        public String sinaAppId;
        public String sinaAppSecret;
    }

    public ShareGateway(Activity activity, UmengPlatformConfig config) {
        mActivity = activity;
        // Umeng is inited with the application context, not the activity.
        UMShareAPI.init(activity.getApplicationContext(), config.umengAppKey);
        PlatformConfig.setWeixin(config.wechatAppId, config.wechatAppSecret);
        PlatformConfig.setQQZone(config.qqAppId, config.qqAppSecret);
        PlatformConfig.setSinaWeibo(config.sinaAppId, config.sinaAppSecret, SINA_REDIRECT_URL);
    }

    /**
     * A name that is no Umeng platform is forbidden.
     */
    public boolean isPlatformForbidden(String platform) {
        // Looks only at the name, not at whether the app is installed.
        return new SharePlatform(platform).getMedia() == null;
    }

    /**
     * first is PLATFORM_VALID when the platform can share now; otherwise a code, with the reason
     * in second.
     */
    public Pair<Integer, String> checkPlatformValid(String platform) {
        // Unknown names are checked before install state: line gives PLATFORM_UNKNOWN, and wechat
        // with no WeChat installed gives PLATFORM_NOT_INSTALLED.
        SHARE_MEDIA media = new SharePlatform(platform).getMedia();
        if (media == null) {
            return Pair.create(PLATFORM_UNKNOWN, "unknown platform: " + platform);
        }
        // The install check uses the activity given to the constructor, not the one passed to
        // share.
        if (!UMShareAPI.get(mActivity).isInstall(mActivity, media)) {
            return Pair.create(PLATFORM_NOT_INSTALLED, "app not installed: " + platform);
        }
        return Pair.create(PLATFORM_VALID, "");
    }

    /**
     * A url makes a web page share (the image as its thumb); otherwise the image, if any, goes
     * with the text.
     */
    public void share(Activity activity, RtShareInfo info, final SharePlatform platform,
                      final ShareInterface.ShareCallback callback) {
        // A failed check calls onError and returns before any ShareAction is built, so the
        // callback runs on the caller's thread.
        Pair<Integer, String> valid = checkPlatformValid(platform.getName());
        if (valid.first != PLATFORM_VALID) {
            callback.onError(valid.first, valid.second);
            return;
        }
        ShareAction action = new ShareAction(activity).setPlatform(platform.getMedia());
        // The image is built once, then used as the web thumb or as the shared image.
        UMImage image = info.image != null ? new UMImage(activity, info.image) : null;
        if (!TextUtils.isEmpty(info.url)) {
            UMWeb web = new UMWeb(info.url);
            web.setTitle(info.title);
            web.setDescription(info.text);
            if (image != null) {
                web.setThumb(image);
            }
            action.withMedia(web);
        } else {
            if (image != null) {
                action.withMedia(image);
            }
            // The text is added even when it is empty.
            action.withText(info.text);
        }
        // onResult answers with an object that holds only the platform name; onError always uses
        // SHARE_FAILED with the error's message.
        action.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
                LogUtil.d(TAG, "share start: " + platform.getName());
            }

            @Override
            public void onResult(SHARE_MEDIA media) {
                JSONObject data = new JSONObject();
                try {
                    data.put("platform", platform.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(data);
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable t) {
                callback.onError(SHARE_FAILED, t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                callback.onCancel();
            }
        }).share();
    }
}
