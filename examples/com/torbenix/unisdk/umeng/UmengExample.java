/*
 * Plays the unisdk host for the Umeng vendor: it installs QQ and Weibo packages on the shadow
 * package manager, inits VendorSDK on an activity, then calls it by message name.
 * SYNC_IS_PLATFORM_SUPPORT is asked for five names, and ASYNC_SHARE_TO_PLATFORM runs through
 * shared, cancelled, missing app and missing platform cases and a mini program launch. share
 * stands in for the platform app: when a share screen starts for a result, it feeds a chosen
 * result code back through onActivityResult.
 */
package com.torbenix.unisdk.umeng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.torbenix.unisdk.SDKDelegate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the unisdk host's part: creates VendorSDK, inits it on an activity and calls it by message
 * name. The device has QQ and Weibo installed, not WeChat. Run: mvn -q test -Dtest=UmengExample
 */
@RunWith(RobolectricTestRunner.class)
public class UmengExample {

    private Activity activity;
    private VendorSDK vendor;

    @Test
    public void run() {
        activity = Robolectric.setupActivity(Activity.class);
        // Only these two packages are installed, so checks for WeChat see it as missing.
        for (String app : new String[]{"com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        vendor = new VendorSDK();
        System.out.println("1. init, keys from the string resources");
        // An empty meta object is passed; the vendor finds its keys elsewhere.
        vendor.init(activity, new JSONObject(), name -> System.out.println("  init ok: " + name), new SDKDelegate() {
            @Override
            public void onAsyncCallResult(String sdkName, int cbId, String result, byte[] data) {
                System.out.println("  delegate result " + cbId + ": " + result);
            }

            @Override
            public void onEvent(String sdkName, String event, String json, byte[] data) {
                System.out.println("  delegate event " + event + " " + json);
            }
        });

        System.out.println("2. SYNC_IS_PLATFORM_SUPPORT");
        // line and wx_mini_program are not among SharePlatform's names, so their answers show how
        // names outside that mapping are treated.
        for (String platform : new String[]{"wechat", "qq", "sina", "line", "wx_mini_program"}) {
            System.out.println("  " + platform + ": "
                    + vendor.jsonSyncCall("SYNC_IS_PLATFORM_SUPPORT", "{\"platform\":\"" + platform + "\"}", null));
        }

        System.out.println("3. ASYNC_SHARE_TO_PLATFORM: text to QQ, shared");
        share(1, "{\"platform\":\"qq\",\"text\":\"Come play\"}", null, Activity.RESULT_OK);
        System.out.println("3. a web page to Weibo, shared");
        share(2, "{\"platform\":\"sina\",\"title\":\"Raid\",\"text\":\"Join us\",\"url\":\"https://game.example/raid\"}",
                null, Activity.RESULT_OK);
        System.out.println("3. an image to QQ, cancelled in QQ");
        // The bytes are non-empty, so RtShareInfo keeps them as the image.
        share(3, "{\"platform\":\"qq\",\"text\":\"My score\"}", new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Activity.RESULT_CANCELED);
        System.out.println("3. text to WeChat, which is not installed");
        // The result code 0 goes unused here, because nothing is started when the app is missing.
        share(4, "{\"platform\":\"wechat\",\"text\":\"Hi\"}", null, 0);
        System.out.println("3. mistake: a share with no platform");
        share(5, "{\"text\":\"Hi\"}", null, 0);

        System.out.println("4. wx_mini_program launch, WeChat missing");
        share(6, "{\"platform\":\"wx_mini_program\",\"user_name\":\"gh_0123\",\"path\":\"pages/index\"}", null, 0);
    }

    /**
     * Shares; when the platform app's share screen starts, hands its result back as the host does
     * through onActivityResult (job 5).
     */
    private void share(int cbId, String json, byte[] image, int resultCode) {
        vendor.jsonAsyncCall("ASYNC_SHARE_TO_PLATFORM", cbId, json, image);
        // This is null when the call started nothing, as on the error paths, and then no result is
        // handed back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            System.out.println("  started " + started.intent.getPackage() + " " + started.intent.getType() + " "
                    + started.intent.getExtras());
            // The request code is the one the vendor used to start the screen, so the vendor can
            // match the result to this share.
            vendor.onActivityResult(activity, started.requestCode, resultCode, null);
        }
    }
}
