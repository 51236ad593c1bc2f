package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for Umeng's share SDK (outside code, not served by a registry). A platform counts as
 * installed when its app's package is on the device; a share started for a result stays pending
 * until its result comes back through onActivityResult: done, or else cancelled.
 */
public class UMShareAPI {

    private static final UMShareAPI sInstance = new UMShareAPI();

    private final SparseArray<Object[]> mPending = new SparseArray<>();

    /**
     * The app key identifies the game to Umeng's servers, which the stand-in does not reach.
     */
    public static void init(Context context, String appKey) {
    }

    public static UMShareAPI get(Context context) {
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The request code of the share screen that was started, whose result ends this share.
     */
    int addPending(SHARE_MEDIA platform, UMShareListener listener) {
        int requestCode = 0x5500 + platform.ordinal();
        mPending.put(requestCode, new Object[]{platform, listener});
        return requestCode;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object[] pending = mPending.get(requestCode);
        if (pending == null) {
            return;
        }
        mPending.remove(requestCode);
        SHARE_MEDIA platform = (SHARE_MEDIA) pending[0];
        UMShareListener listener = (UMShareListener) pending[1];
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(platform);
        } else {
            listener.onCancel(platform);
        }
    }
}
