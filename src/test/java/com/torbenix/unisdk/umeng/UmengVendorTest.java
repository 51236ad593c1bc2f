/*
 * Tests the Umeng share vendor under Robolectric with QQ's package installed and no other app.
 * setUp inits VendorSDK with an empty config JSON and a delegate that appends "init name" and each
 * async reply, as "cbId result", to results. Support queries go through SYNC_IS_PLATFORM_SUPPORT.
 * A share is an ASYNC_SHARE_TO_PLATFORM call that starts the target app for a result, and its
 * reply arrives only when onActivityResult is called back with the matching request code.
 */
package com.torbenix.unisdk.umeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.torbenix.unisdk.SDKDelegate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UmengVendorTest {

    private final List<String> results = new ArrayList<>();
    private Activity activity;
    private VendorSDK vendor;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // Installing only QQ's package makes qq report has_installed true, while wechat does not.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        vendor = new VendorSDK();
        // The config JSON is empty; the platform keys come from resources.
        vendor.init(activity, new JSONObject(), name -> results.add("init " + name), new SDKDelegate() {
            @Override
            public void onAsyncCallResult(String sdkName, int cbId, String result, byte[] data) {
                results.add(cbId + " " + result);
            }

            @Override
            public void onEvent(String sdkName, String event, String json, byte[] data) {
            }
        });
    }

    /**
     * Wraps the platform name in the JSON request and returns the vendor's raw JSON reply.
     */
    private String support(String platform) {
        return vendor.jsonSyncCall("SYNC_IS_PLATFORM_SUPPORT", "{\"platform\":\"" + platform + "\"}", null);
    }

    /**
     * Returns the intent the share started for a result, or null when none was started.
     */
    private ShadowActivity.IntentForResult share(int cbId, String json, byte[] image) {
        vendor.jsonAsyncCall("ASYNC_SHARE_TO_PLATFORM", cbId, json, image);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void initReportsSuccessWithKeysFromResources() {
        // init succeeds and reports the UMENG name; sina has keys, so it is supported even though
        // it is not installed.
        assertEquals(List.of("init UMENG"), results);
        assertEquals("{\"support\":{\"is_support\":true,\"has_installed\":false,\"has_share_infos\":true}}", support("sina"));
    }

    @Test
    public void platformSupportComesFromKeysAndInstalledApps() {
        assertEquals("{\"support\":{\"is_support\":true,\"has_installed\":true,\"has_share_infos\":true}}", support("qq"));
        assertEquals("{\"support\":{\"is_support\":true,\"has_installed\":false,\"has_share_infos\":true}}", support("wechat"));
        // line has neither keys nor support, and wx_mini_program has share info yet is not
        // supported; any other sync call gets an empty support object.
        assertEquals("{\"support\":{\"is_support\":false,\"has_installed\":false,\"has_share_infos\":false}}", support("line"));
        assertEquals("{\"support\":{\"is_support\":false,\"has_installed\":false,\"has_share_infos\":true}}",
                support("wx_mini_program"));
        assertEquals("{\"support\":{}}", vendor.jsonSyncCall("SYNC_OTHER", "{\"platform\":\"qq\"}", null));
    }

    @Test
    public void shareStartsAppAndItsResultEndsTheShare() {
        ShadowActivity.IntentForResult web = share(1, "{\"platform\":\"qq\",\"title\":\"Raid\",\"text\":\"Join\","
                + "\"url\":\"https://game.example/raid\"}", null);
        // The share intent targets QQ's package, uses the title as the subject, and joins text and
        // url with a space.
        assertEquals("com.tencent.mobileqq", web.intent.getPackage());
        assertEquals("Raid", web.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join https://game.example/raid", web.intent.getStringExtra(Intent.EXTRA_TEXT));
        // Only onActivityResult ends the share: RESULT_OK replies code 0 naming the platform, at
        // index 1 after the init entry.
        vendor.onActivityResult(activity, web.requestCode, Activity.RESULT_OK, null);
        assertEquals("1 {\"code\":0,\"body\":{\"platform\":\"qq\"}}", results.get(1));

        ShadowActivity.IntentForResult image = share(2, "{\"platform\":\"qq\",\"text\":\"Look\"}", new byte[]{1, 2});
        assertEquals("image/*", image.intent.getType());
        assertArrayEquals(new byte[]{1, 2}, image.intent.getByteArrayExtra("image"));
        vendor.onActivityResult(activity, image.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("2 {\"code\":5000002,\"body\":{\"error_code\":5000002,\"error_msg\":\"分享取消\"}}", results.get(2));

        ShadowActivity.IntentForResult text = share(3, "{\"platform\":\"qq\",\"text\":\"Hi\"}", new byte[0]);
        // An empty byte array counts as no image, giving text/plain.
        assertEquals("text/plain", text.intent.getType());
        assertEquals("Hi", text.intent.getStringExtra(Intent.EXTRA_TEXT));
        // A result with another request code is ignored, so only init and three replies are
        // recorded.
        vendor.onActivityResult(activity, text.requestCode + 1, Activity.RESULT_OK, null);
        vendor.onActivityResult(activity, text.requestCode, Activity.RESULT_OK, null);
        assertEquals(4, results.size());
    }

    @Test
    public void shareToMissingOrUnknownPlatformRepliesError() {
        // Failures reply at once without starting anything: a platform that is not installed gives
        // 5000004, and a missing platform gives 5000003 with an empty name.
        assertNull(share(4, "{\"platform\":\"wechat\",\"text\":\"Hi\"}", null));
        assertNull(share(5, "{\"text\":\"Hi\"}", null));
        assertEquals(List.of("init UMENG",
                "4 {\"code\":5000004,\"body\":{\"error_code\":5000004,\"error_msg\":\"app not installed: wechat\"}}",
                "5 {\"code\":5000003,\"body\":{\"error_code\":5000003,\"error_msg\":\"unknown platform: \"}}"), results);
    }

    @Test
    public void miniProgramLaunchWithoutWechatRepliesError() {
        // Opening a mini program needs WeChat, so it fails the same way as a share to a missing
        // WeChat.
        assertNull(share(6, "{\"platform\":\"wx_mini_program\",\"user_name\":\"gh_123\",\"path\":\"pages/index\"}", null));
        assertEquals("6 {\"code\":5000004,\"body\":{\"error_code\":5000004,\"error_msg\":\"app not installed: wechat\"}}",
                results.get(1));
    }
}
