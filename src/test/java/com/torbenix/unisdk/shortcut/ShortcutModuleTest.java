/*
 * Tests the shortcut module end to end under Robolectric. VendorSDK is registered with SDKProxy
 * and initialised with ShortcutConfig's meta, and a delegate records async replies as "cbId
 * result" and events as "event json". Tests launch ShortcutWebViewActivity with shortcut extras
 * and read the messages it sends to Lua from EjoySDK's recorded JS message list, decoded from
 * Base64 MessagePack. They answer through ShortcutLuaApi.sendToJS with the matching _func_id, and
 * await alternates main-looper idling with short sleeps while LuaRunningThread works. tearDown
 * destroys launched activities, drains the Lua thread, destroys ShortcutLuaApi and replaces the
 * start-game listener, so that no state carries into the next test.
 */
package com.torbenix.unisdk.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.torbenix.unisdk.shortcut.channel.SdkCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.core.MessagePack;
import org.msgpack.value.Value;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ShortcutModuleTest {

    /**
     * Async replies as "cbId result", plus the init callback's "init name" entry; tests read the
     * latest one.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Delegate events as "event json", in the order they were sent.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every launched activity, so tearDown can destroy it; tests that destroy one early remove it
     * from here first.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Application app;
    private VendorSDK vendor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        vendor = new VendorSDK();
        SDKProxy.getInstance().addSDKAdapter(vendor);
        // init gets the shortcut meta from ShortcutConfig, which holds game_start_activity and
        // debuggable.
        vendor.init(Robolectric.setupActivity(Activity.class), ShortcutConfig.getShortcutConfigs(app),
                name -> results.add("init " + name), new SDKDelegate() {
                    @Override
                    public void onAsyncCallResult(String sdkName, int cbId, String result, byte[] data) {
                        results.add(cbId + " " + result);
                    }

                    @Override
                    public void onEvent(String sdkName, String event, String json, byte[] data) {
                        events.add(event + " " + json);
                    }
                });
    }

    @After
    public void tearDown() throws InterruptedException {
        for (ActivityController<?> controller : controllers) {
            // pause, stop and destroy run in order, so each activity goes through its full
            // teardown and sends its state events.
            controller.pause().stop().destroy();
        }
        // Lets the Lua thread finish what it runs, so that destroy() leaves no Lua init half done.
        CountDownLatch drained = new CountDownLatch(1);
        LuaRunningThread.postLuaRunnable(drained::countDown);
        // A Lua thread that does not drain within two seconds does not fail the test; teardown
        // simply goes on.
        drained.await(2, TimeUnit.SECONDS);
        ShortcutLuaApi.getInstance().destroy();
        // The checker keeps its one listener for the process; a start-game listener must not outlive the test.
        EjoyNativeInitChecker.registerEjoyNativeInitSuccessListener(() -> { });
    }

    private <T extends Activity> T launch(Class<T> clazz) {
        // Every launch carries the same extras: id, biz_type, page_type as an int and biz_data as
        // a JSON string.
        Intent intent = new Intent(app, clazz).putExtra("id", "daily").putExtra("biz_type", "sign_in")
                .putExtra("page_type", 1).putExtra("biz_data", "{\"day\":3}");
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent);
        controllers.add(controller);
        // setup runs create, start and resume before the activity is returned.
        return controller.setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, about five seconds plus idling, and runs
        // main-looper tasks each round so work posted from other threads completes; it fails if
        // the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Map<String, Value> lastLuaMessage() throws Exception {
        List<String> messages = EjoySDK.getInstance().getJSMessages();
        // The latest JS message is a Base64 (NO_WRAP) MessagePack map, and its keys become their
        // string forms, such as module, function and params.
        byte[] bytes = Base64.decode(messages.get(messages.size() - 1), Base64.NO_WRAP);
        Map<String, Value> map = new HashMap<>();
        for (Map.Entry<Value, Value> e : MessagePack.newDefaultUnpacker(bytes).unpackValue().asMapValue().entrySet()) {
            map.put(e.getKey().toString(), e.getValue());
        }
        return map;
    }

    private static String param(Map<String, Value> message, int index, String key) {
        // Looks up key in the map at params[index] and returns its string form, which is JSON-like
        // for arrays; returns null when the key is absent.
        for (Map.Entry<Value, Value> e : message.get("params").asArrayValue().get(index).asMapValue().entrySet()) {
            if (e.getKey().toString().equals(key)) {
                return e.getValue().toString();
            }
        }
        return null;
    }

    @Test
    public void openFromShortcutInitsLuaPageWithMetaAndExtras() throws Exception {
        // Counting the messages first lets the wait spot the new one the launch sends.
        int before = EjoySDK.getInstance().getJSMessages().size();
        ShortcutWebViewActivity activity = launch(ShortcutWebViewActivity.class);
        assertFalse(activity.isFinishing());
        await(() -> EjoySDK.getInstance().getJSMessages().size() > before);
        Map<String, Value> message = lastLuaMessage();
        // The launch asks the Lua module to init_vm, passing the extras plus the meta's
        // debug_options and game_start_activity in the first param.
        assertEquals("shortcut.ejoysdk_shortcut_webview", message.get("module").toString());
        assertEquals("init_vm", message.get("function").toString());
        assertEquals("daily", param(message, 0, "id"));
        assertEquals("sign_in", param(message, 0, "biz_type"));
        assertEquals("1", param(message, 0, "page_type"));
        assertEquals("{\"day\":3}", param(message, 0, "biz_data"));
        assertEquals("[\"log\"]", param(message, 0, "debug_options"));
        assertEquals("com.torbenix.game.GameActivity", param(message, 0, "game_start_activity"));
        // The second param holds the _func_id a reply must echo; replying with an empty object
        // makes the activity log initLua onSuccess.
        String funcId = param(message, 1, "_func_id");
        ShortcutLuaApi.getInstance().sendToJS("{\"_func_id\":" + funcId + ",\"params\":[{}]}");
        assertTrue(ShadowLog.getLogsForTag("ShortcutWebViewActivity").stream().anyMatch(l -> l.msg.equals("initLua onSuccess")));

        // A second shortcut page launched while this one is open finishes at once.
        assertTrue(launch(ShortcutWebViewActivity.class).isFinishing());
        // For back presses, the first does not finish, and after 2.5 seconds the next one again
        // counts as a first. Only two presses close together finish the activity, so the window is
        // shorter than 2.5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openWhileGameRunsBringsGameForward() {
        // A task list whose base and top are GameActivity makes the game look running to the
        // shortcut page.
        ShadowProcess.setPid(4321);
        launch(GameActivity.class);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, GameActivity.class);
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(List.of(task));
        // Clearing the started activities leaves getNextStartedActivity to return the one the
        // shortcut page starts.
        shadowOf(app).clearNextStartedActivities();

        ShortcutWebViewActivity activity = launch(ShortcutWebViewActivity.class);
        // With the game running, the page finishes at once, brings GameActivity forward and sends
        // EVT_ON_SHORTCUT_OPEN with the extras, keeping page_type as a number.
        assertTrue(activity.isFinishing());
        assertEquals(GameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(events.contains("EVT_ON_SHORTCUT_OPEN {\"biz_type\":\"sign_in\",\"page_type\":1,\"id\":\"daily\",\"biz_data\":\"{\\\"day\\\":3}\"}"));
    }

    @Test
    public void addShortcutRequestsPinWithExtrasAndFallbackIcon() throws Exception {
        launch(ShortcutWebViewActivity.class);
        // An icon name that does not resolve falls back to the app icon, and on success the reply
        // is code 0 with an empty body.
        vendor.jsonAsyncCall("ASYNC_ADD_SHORTCUT", 7, "{\"id\":\"sc1\",\"title\":\"Daily\",\"android_long_title\":\"Daily gift\","
                + "\"android_icon_name\":\"no_such_icon\",\"biz_type\":\"gift\"}", null);
        assertEquals("7 {\"code\":0,\"body\":{}}", results.get(results.size() - 1));
        ShortcutInfo info = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("sc1", info.getId());
        assertEquals("Daily", info.getShortLabel());
        assertEquals("Daily gift", info.getLongLabel());
        // The pinned shortcut opens ShortcutWebViewActivity and carries the request's extras, such
        // as biz_type.
        assertEquals(ShortcutWebViewActivity.class.getName(), info.getIntent().getComponent().getClassName());
        assertEquals("gift", info.getIntent().getStringExtra("biz_type"));
        assertEquals(app.getApplicationInfo().icon, info.getIcon().getResId());

        // An unknown async call gets no reply at all.
        vendor.jsonAsyncCall("ASYNC_UNKNOWN", 8, "{}", null);
        assertFalse(results.stream().anyMatch(r -> r.startsWith("8 ")));
        // A request with only id and page_type fails with code -2, as does any request once the
        // launcher cannot pin; only sc1 stays pinned.
        vendor.jsonAsyncCall("ASYNC_ADD_SHORTCUT", 9, "{\"id\":\"sc2\",\"page_type\":2}", null);
        assertTrue(results.get(results.size() - 1).startsWith("9 {\"code\":-2,"));
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        vendor.jsonAsyncCall("ASYNC_ADD_SHORTCUT", 10, "{\"id\":\"sc3\"}", null);
        assertTrue(results.get(results.size() - 1).startsWith("10 {\"code\":-2,"));
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
    }

    @Test
    public void exitFinishesAndStartGameTearsDownLuaThenStartsGame() throws Exception {
        ShortcutWebViewActivity first = launch(ShortcutWebViewActivity.class);
        // SYNC_EXIT_SHORTCUT returns {} even for text that is not JSON, and it finishes the page.
        assertEquals("{}", vendor.jsonSyncCall("SYNC_EXIT_SHORTCUT", "not json", null));
        assertTrue(first.isFinishing());
        // The finished page is destroyed and dropped from controllers, so the next launch is not
        // turned away as a second page.
        controllers.remove(0).pause().stop().destroy();

        ShortcutWebViewActivity activity = launch(ShortcutWebViewActivity.class);
        // Waits for Lua to open, so the later isLuaOpen false shows that start-game closed it.
        await(() -> EjoySDK.getInstance().isLuaOpen());
        shadowOf(app).clearNextStartedActivities();
        // SYNC_START_GAME returns {} at once, while finishing the page and closing Lua happen
        // later, hence the waits. It also marks the start-game activity and
        // firstTaskStartFromSDKVM and starts GameActivity.
        assertEquals("{}", vendor.jsonSyncCall("SYNC_START_GAME", "", null));
        await(activity::isFinishing);
        assertFalse(EjoySDK.getInstance().isLuaOpen());
        assertTrue(VendorSDK.hasStartGameActivity());
        assertTrue(EjoySDK.firstTaskStartFromSDKVM);
        assertEquals(GameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lifecycleReachesDelegateAsEvents() {
        launch(ShortcutWebViewActivity.class);
        // Setup and teardown report only onStart, onStop and the destroy event; resume and pause
        // send nothing.
        controllers.remove(0).pause().stop().destroy();
        assertEquals(List.of("EVT_ACTIVITY_STATE_CHANGED {\"state\":\"onStart\"}",
                "EVT_ACTIVITY_STATE_CHANGED {\"state\":\"onStop\"}", "EVT_ON_SHORTCUT_DESTROYED {}"), events);
    }

    @Test
    public void luaReplyReachesTheCallOfItsFuncId() throws Exception {
        ShortcutLuaApi api = ShortcutLuaApi.getInstance();
        api.init();
        List<String> replies = new ArrayList<>();
        SdkCallback callback = new SdkCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                replies.add("ok " + data);
            }

            @Override
            public void onFail(int code, String errMsg) {
                replies.add("fail " + code);
            }
        };
        // With params, the func id sits in the second param; with null params, it is the first and
        // only one.
        api.invoke("shortcut.page", "open", new HashMap<>(Map.of("n", 1)), callback);
        String first = param(lastLuaMessage(), 1, "_func_id");
        api.invoke("shortcut.page", "close", null, callback);
        String second = param(lastLuaMessage(), 0, "_func_id");
        // Replies are matched by _func_id, not by order. The later call's [null] reply reaches
        // onFail with -1, the first call's object reaches onSuccess, and an unknown id is ignored.
        api.sendToJS("{\"_func_id\":" + second + ",\"params\":[null]}");
        api.sendToJS("{\"_func_id\":" + first + ",\"params\":[{\"done\":true}]}");
        api.sendToJS("{\"_func_id\":999,\"params\":[{\"done\":false}]}");
        assertEquals(List.of("fail -1", "ok {\"done\":true}"), replies);
    }

    @Test
    public void paramsThatCannotBeSentAreDropped() throws Exception {
        ShortcutLuaApi api = ShortcutLuaApi.getInstance();
        api.init();
        // A mix of values: an int, an int[], an Object[] with a Long, a null, and a List holding a
        // null and a Long.
        Map<String, Object> params = new HashMap<>(Map.of("n", 1, "ids", new int[]{4}, "tags", new Object[]{"a", 5L}));
        params.put("none", null);
        params.put("list", Arrays.asList("b", null, 6L));
        api.invoke("shortcut.page", "open", params, null);
        Map<String, Value> message = lastLuaMessage();
        // A top-level int survives, but in arrays and lists only the strings remain; the int[] and
        // the null entry are dropped entirely.
        assertEquals("1", param(message, 0, "n"));
        assertEquals("[\"a\"]", param(message, 0, "tags"));
        assertEquals("[\"b\"]", param(message, 0, "list"));
        assertNull(param(message, 0, "ids"));
        assertNull(param(message, 0, "none"));
    }

    @Test
    public void configGivesGameIdAndShortcutMeta() {
        // The game id 1001 and the shortcut meta come from config, and the asset JSON holds no
        // meta object.
        assertEquals(1001, ShortcutConfig.getGameId(app));
        JSONObject meta = ShortcutConfig.getShortcutConfigs(app);
        assertTrue(meta.optBoolean("debuggable"));
        assertEquals("com.torbenix.game.GameActivity", meta.optString("game_start_activity"));
        assertNull(ShortcutConfig.loadJSONFromAsset(app).optJSONObject("meta"));
    }
}
