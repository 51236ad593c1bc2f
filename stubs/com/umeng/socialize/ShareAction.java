package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for Umeng's share SDK (outside code, not served by a registry): one share. It starts
 * the platform app's share screen for a result, or reports an error when that app is missing.
 */
public class ShareAction {

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private String mText;
    private UMImage mImage;
    private UMWeb mWeb;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Shares by starting an ACTION_SEND intent aimed at the platform app's package, unlike Umeng's
     * SDK, which shares through each platform's own SDK.
     */
    public void share() {
        UMShareAPI api = UMShareAPI.get(mActivity);
        if (!api.isInstall(mActivity, mPlatform)) {
            mListener.onError(mPlatform, new IllegalStateException(mPlatform.getAppPackage() + " is not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(mPlatform.getAppPackage());
        if (mWeb != null) {
            intent.setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, mWeb.getTitle())
                    .putExtra(Intent.EXTRA_TEXT, mWeb.getDescription() + " " + mWeb.getUrl());
            if (mWeb.getThumb() != null) {
                intent.putExtra("thumb", mWeb.getThumb().getData());
            }
        } else {
            intent.setType(mImage != null ? "image/*" : "text/plain").putExtra(Intent.EXTRA_TEXT, mText);
            if (mImage != null) {
                intent.putExtra("image", mImage.getData());
            }
        }
        mListener.onStart(mPlatform);
        mActivity.startActivityForResult(intent, api.addPending(mPlatform, mListener));
    }
}
