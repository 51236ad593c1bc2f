/*
 * Plays launcher, unisdk host and Lua side for the shortcut web view in one test. A VendorSDK is
 * registered with SDKProxy and inited with the sdkconfig meta. Then a shortcut intent opens
 * ShortcutWebViewActivity, the test waits for the page's first message, decodes it and answers its
 * _func_id. It adds shortcuts through jsonAsyncCall, cycles the lifecycle and starts the game
 * through SYNC_START_GAME. Last it fakes the game's task in this process and opens the shortcut
 * again. The steps share the EjoySDK singleton and the same intent, so their order matters.
 */
package com.torbenix.unisdk.shortcut;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.util.Base64;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.game.GameActivity;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxy;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.core.MessagePack;
import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Robolectric starts the application and ShortcutWebViewActivity as the launcher does; this
 * example does the unisdk host's part (VendorSDK held by SDKProxy, inited with the sdkconfig
 * meta) and the Lua side's (reads the channel message, answers it).
 * Run: mvn -q test -Dtest=ShortcutExample
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The vendor is registered with SDKProxy before init, as the host does it.
        VendorSDK vendor = new VendorSDK();
        SDKProxy.getInstance().addSDKAdapter(vendor);
        // The meta is read again from sdkconfig.json; the delegate only prints the results and
        // events it gets.
        vendor.init(Robolectric.setupActivity(android.app.Activity.class), ShortcutConfig.getShortcutConfigs(app),
                name -> System.out.println("  init ok: " + name), new SDKDelegate() {
                    @Override
                    public void onAsyncCallResult(String sdkName, int cbId, String result, byte[] data) {
                        System.out.println("  delegate result " + cbId + ": " + result);
                    }

                    @Override
                    public void onEvent(String sdkName, String event, String json, byte[] data) {
                        System.out.println("  delegate event " + event + " " + json);
                    }
                });
        System.out.println("7. sdkconfig.json: game id " + ShortcutConfig.getGameId(app) + ", meta "
                + ShortcutConfig.getShortcutConfigs(app));

        System.out.println("1. open from a shortcut");
        // The extras id, biz_type, page_type and biz_data are what the activity reads; page_type 1
        // is the web view page.
        Intent intent = new Intent(app, ShortcutWebViewActivity.class).putExtra("id", "daily")
                .putExtra("biz_type", "sign_in").putExtra("page_type", 1).putExtra("biz_data", "{\"day\":3}");
        ActivityController<ShortcutWebViewActivity> controller = Robolectric.buildActivity(ShortcutWebViewActivity.class, intent);
        ShortcutWebViewActivity activity = controller.setup().get();
        // The message is waited for with sleeps rather than looper idling: 200 tries of 10 ms, at
        // most about 2 s, and the loop ends as soon as a message is queued.
        for (int i = 0; i < 200 && EjoySDK.getInstance().getJSMessages().isEmpty(); i++) {
            Thread.sleep(10);
        }
        String message = EjoySDK.getInstance().getJSMessages().get(0);
        // Each JS message is Base64 text without line wraps, holding a MessagePack value.
        Value decoded = MessagePack.newDefaultUnpacker(Base64.decode(message, Base64.NO_WRAP)).unpackValue();
        System.out.println("  Lua side got: " + decoded);
        // The reply id is at params[1]._func_id in the decoded map; a missing key would throw a
        // NullPointerException here.
        int funcId = decoded.asMapValue().map().get(ValueFactory.newString("params")).asArrayValue().get(1)
                .asMapValue().map().get(ValueFactory.newString("_func_id")).asIntegerValue().asInt();
        System.out.println("6. Lua side answers _func_id " + funcId);
        // The answer carries the same _func_id so it reaches the call that is waiting for it.
        EjoySDK.getInstance().getJSHandler().sendToJS("{\"_func_id\":" + funcId + ",\"params\":[{\"page\":\"ready\"}]}");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShortcutLuaApi")) {
            System.out.println("  " + item.msg);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShortcutWebViewActivity")) {
            if (item.msg.startsWith("initLua")) {
                System.out.println("  page: " + item.msg);
            }
        }
        // The first activity is still alive, so the second one finishes during create.
        System.out.println("1. a second launch finishes at once: "
                + Robolectric.buildActivity(ShortcutWebViewActivity.class, intent).create().get().isFinishing());

        System.out.println("3. add two shortcuts (the second names no drawable: app icon)");
        vendor.jsonAsyncCall("ASYNC_ADD_SHORTCUT", 1, "{\"id\":\"daily\",\"title\":\"Daily\",\"biz_type\":\"sign_in\"}", null);
        vendor.jsonAsyncCall("ASYNC_ADD_SHORTCUT", 2, "{\"id\":\"shop\",\"title\":\"Shop\",\"android_icon_name\":\"shop_icon\"}", null);
        // Shortcuts from the calls just above are read back from ShortcutManager to show their
        // ids, labels, target activity and extras.
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        for (ShortcutInfo info : pinned) {
            System.out.println("  pinned " + info.getId() + " '" + info.getShortLabel() + "' -> "
                    + info.getIntent().getComponent().getShortClassName() + " " + info.getIntent().getExtras());
        }
        System.out.println("   mistake: an unknown message name gets no reply");
        vendor.jsonAsyncCall("ASYNC_UNKNOWN", 3, "{}", null);
        System.out.println("   mistake: a page type other than the web view is not pinned");
        vendor.jsonAsyncCall("ASYNC_ADD_SHORTCUT", 4, "{\"id\":\"news\",\"page_type\":2}", null);

        System.out.println("5. lifecycle: stop and start");
        // The same controller is stopped and started again so the activity's stop and start
        // handling runs while it holds the page.
        controller.pause().stop().start().resume();

        System.out.println("4. SYNC_START_GAME answers " + vendor.jsonSyncCall("SYNC_START_GAME", "{}", null));
        // Each pass idles the main looper so posted work runs, then sleeps 10 ms; it gives up
        // after 200 passes if the activity never finishes.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("  started " + shadowOf(app).getNextStartedActivity().getComponent().getClassName()
                + ", shortcut finishing " + activity.isFinishing() + ", Lua open " + EjoySDK.getInstance().isLuaOpen());
        // The first activity is destroyed before the game is faked, so the next launch does not
        // meet a live first activity.
        controller.pause().stop().destroy();

        System.out.println("2. the game runs in this process; the shortcut is opened again");
        // Sets the process id that Robolectric reports for this process.
        ShadowProcess.setPid(4321);
        Robolectric.buildActivity(GameActivity.class).setup();
        // A running task whose base and top activity are GameActivity is given to the
        // ActivityManager shadow, so the next launch finds the game running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, GameActivity.class);
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(List.of(task));
        // The same intent object is changed in place, so it now carries id shop and biz_type sale.
        intent.putExtra("id", "shop").putExtra("biz_type", "sale");
        ShortcutWebViewActivity again = Robolectric.buildActivity(ShortcutWebViewActivity.class, intent).create().get();
        System.out.println("  brought forward " + shadowOf(app).getNextStartedActivity().getComponent().getClassName()
                + ", shortcut finishing " + again.isFinishing());
    }
}
