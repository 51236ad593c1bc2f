/*
 * Drives ChannelSdk, the vivo channel adapter, under Robolectric and checks the numbered events it
 * publishes. setUp builds the SDK with a base IActivityLifeCycle that records resumed activities,
 * and with a listener that appends each event code and its argument to two parallel lists. It then
 * scripts VivoUnionSDK's static account, real-name reply, payment result and channel info, which
 * individual tests override. Most tests call initSdk first, then login, pay, logout, exit or raw
 * send codes. Callbacks queued on the main looper run only once a test idles it, and delayed ones
 * need idleFor to advance the clock.
 */
package cn.dallevan.channel.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.adapter.InitState;
import cn.dallevan.base.param.SDKParams;

import com.vivo.unionsdk.open.VivoUnionSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {

    /**
     * Parallel to args: the entry of args at index i is the argument published with the entry of
     * events at index i, and argOf relies on this.
     */
    private final List<Integer> events = new ArrayList<>();
    private final List<Object> args = new ArrayList<>();
    /**
     * Activities that reached the base lifecycle's onResume, showing whether ChannelSdk's own
     * lifecycle forwards to it.
     */
    private final List<Activity> baseResumed = new ArrayList<>();
    private Activity activity;
    private ChannelSdk sdk;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        IActivityLifeCycle baseLifeCycle = new IActivityLifeCycle() {
            @Override
            public void onResume(Activity a) {
                baseResumed.add(a);
            }

            @Override
            public void onPause(Activity a) {
            }
        };
        // The supplier hands over baseLifeCycle, and the listener records every published event,
        // including those from looper tasks and dialog clicks.
        sdk = new ChannelSdk(() -> baseLifeCycle, (event, arg) -> {
            events.add(event);
            args.add(arg);
        });
        // VivoUnionSDK is set through static calls, so every test starts from these values: an
        // account that logs in as uid-1 with token-1, a real-name reply of (true, null, 0), an
        // unpaid order and empty channel info.
        VivoUnionSDK.setAccount("player", "uid-1", "token-1");
        VivoUnionSDK.setRealNameInfo(true, null, 0);
        VivoUnionSDK.setPaid(false);
        VivoUnionSDK.setChannelInfo("");
    }

    /**
     * Runs only tasks already due on the main looper; delayed tasks such as the 3 second real-name
     * timeout need idleFor, which advances the clock.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * lastIndexOf picks the most recent event with this code, so after two failed inits it returns
     * the second message; a code that never appeared fails with the whole event list in the
     * message.
     */
    private Object argOf(int event) {
        int i = events.lastIndexOf(event);
        assertTrue("no event " + event + " in " + events, i >= 0);
        return args.get(i);
    }

    /**
     * Asserts INITED so a test fails here rather than at a later, less telling step.
     */
    private void initSdk() {
        sdk.init(activity, new SDKParams());
        assertEquals(InitState.INITED, sdk.getInitState());
    }

    private JSONObject loginEx() throws Exception {
        // objCheckLoginEx is a JSON string inside the SDKParams of the latest 20003 event; if the
        // key is missing, the empty default fails to parse and the test errors.
        return new JSONObject(((SDKParams) argOf(20003)).get("objCheckLoginEx", ""));
    }

    /**
     * Builds pay params without orderAmount, so the amount given here, e.g. 6, reaches vivo as the
     * order amount "6"; pay then adds dsOrderId and clientOrderEx to this same object.
     */
    private SDKParams order(int amount) {
        return new SDKParams("payProductName", "gems").put("payProductID", "p1")
                .put("payProductDescribe", "60 gems").put("amount", amount).put("notifyUrl", "https://pay.example/notify");
    }

    @Test
    public void initReadsManifestAndWrapsBaseLifeCycle() {
        // lifeCycle stays null until init wraps the base lifecycle.
        assertNull(sdk.lifeCycle());
        initSdk();
        // A successful init publishes only 20001 and records privacy consent with VivoUnionSDK.
        assertEquals(List.of(20001), events);
        assertTrue(VivoUnionSDK.isPrivacyAgreed());
        // Resuming through the wrapper must reach the base lifecycle with the same activity.
        sdk.lifeCycle().onResume(activity);
        assertEquals(List.of(activity), baseResumed);
    }

    @Test
    public void emptyChannelInfoIsReadFourTimesThenDroppedAndNoAnalyticsSkipsTheReport() {
        initSdk();
        // Ten seconds of looper time let the delayed channel-info retries run; with empty info,
        // the give-up message is logged exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, ShadowLog.getLogsForTag("vivo").stream()
                .filter(l -> l.msg.equals("retry get vivo channel info more than 3 times, return")).count());
        // With channel info present, a second init reaches the report step, and the test expects
        // the InitParam loading failure logged on the vivo tag.
        VivoUnionSDK.setChannelInfo("vivo-channel-7");
        sdk.init(activity, new SDKParams());
        assertTrue(ShadowLog.getLogsForTag("vivo").stream().anyMatch(l -> l.msg.startsWith("加载InitParam类失败")));
    }

    @Test
    public void initFailsWithoutAppIdOrScreenType() {
        // The manifest meta-data that init reads is edited in place through Robolectric's package
        // info, so later init calls see the removals.
        Bundle meta = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        meta.remove(ChannelSdk.META_VIVO_APPID);
        sdk.init(activity, new SDKParams());
        // Without the app id, init publishes 20002 with the app id message.
        assertEquals("appId为空", argOf(20002));
        // With both keys gone the screenType message is the one published, and each init publishes
        // a single 20002, so screenType is checked before the app id.
        meta.remove("cn.dallevan.screenType");
        sdk.init(activity, new SDKParams());
        assertEquals("渠道参数screenType为空", argOf(20002));
        // Failed inits leave the state at NO_INIT and publish nothing besides the two failures.
        assertEquals(InitState.NO_INIT, sdk.getInitState());
        assertEquals(List.of(20002, 20002), events);
    }

    @Test
    public void loginPublishesAuthTokenAndQueriesMissedOrders() throws Exception {
        initSdk();
        sdk.login(activity, new SDKParams());
        // The login result arrives through a main-looper task, so nothing is published until this
        // idle.
        idle();
        JSONObject ex = loginEx();
        assertEquals("token-1", ex.getString("mAuthtoken"));
        // Without boolRealNameOpen, the real-name status in the login extra is 0.
        assertEquals(0, ex.getJSONObject("realNameInfo").getInt("realNameStatus"));
        assertSame(activity, ((SDKParams) argOf(20003)).get("activityMain", null));
        // After login the SDK queries missed orders for the logged-in uid, which is the last entry
        // in VivoUnionSDK's query list.
        assertEquals("uid-1", VivoUnionSDK.getMissOrderQueries().get(VivoUnionSDK.getMissOrderQueries().size() - 1));
    }

    @Test
    public void realNameAnswerFailureAndTimeoutFillRealNameInfo() throws Exception {
        initSdk();
        // A real-name reply of true with age 17 gives status 1, age 17 and adult 2 in the login
        // extra.
        VivoUnionSDK.setRealNameInfo(true, true, 17);
        sdk.login(activity, new SDKParams("boolRealNameOpen", true));
        idle();
        JSONObject info = loginEx().getJSONObject("realNameInfo");
        assertEquals(1, info.getInt("realNameStatus"));
        assertEquals(17, info.getInt("age"));
        assertEquals(2, info.getInt("adult"));

        // A null result is taken as a failed check and gives status 2.
        VivoUnionSDK.setRealNameInfo(true, null, 0);
        sdk.login(activity, null);
        idle();
        assertEquals(2, loginEx().getJSONObject("realNameInfo").getInt("realNameStatus"));

        // With false the query never answers, so idling publishes no third login; only after 3
        // seconds of looper time does a timeout publish it, with status 0.
        VivoUnionSDK.setRealNameInfo(false, null, 0);
        sdk.login(activity, null);
        idle();
        assertEquals(2, events.stream().filter(e -> e == 20003).count());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, events.stream().filter(e -> e == 20003).count());
        assertEquals(0, loginEx().getJSONObject("realNameInfo").getInt("realNameStatus"));
    }

    @Test
    public void cancelledLoginPublishesLoginFailed() {
        initSdk();
        // A null account makes the login end in 20004 with the login-failed message.
        VivoUnionSDK.setAccount(null, null, null);
        sdk.login(activity, null);
        idle();
        assertEquals("登录失败", argOf(20004));
    }

    @Test
    public void unpaidOrderPublishesPayFailed() throws Exception {
        initSdk();
        SDKParams params = order(6);
        sdk.pay(activity, params);
        // pay writes dsOrderId and clientOrderEx into the params object it was given, and the
        // extra carries version 4.7.7.1.
        String orderId = params.get("dsOrderId", "");
        assertEquals("4.7.7.1", new JSONObject(params.get("clientOrderEx", "")).getString("version"));
        // vivo receives the amount as a string and the dsOrderId as its order number.
        assertEquals("6", VivoUnionSDK.getLastPayInfo().getOrderAmount());
        assertEquals(orderId, VivoUnionSDK.getLastPayInfo().getCpOrderNo());
        // When unpaid, the order publishes 20009 with a message holding the order id and error
        // code -1, while the local pay stat still logs success.
        assertEquals("订单:" + orderId + "支付失败:支付失败，错误码=-1", ((SDKParams) argOf(20009)).get("payFailedMsg", ""));
        assertTrue(ShadowLog.getLogsForTag("dallevan").stream().anyMatch(l -> l.msg.equals("stat succ: LOCAL_PAY")));
    }

    @Test
    public void paidOrderIsReportedCompleteThenPublishesPaySuccess() {
        initSdk();
        // With paid set and orderAmount 600, that value overrides amount 6 in the vivo pay info.
        VivoUnionSDK.setPaid(true);
        SDKParams params = order(6).put("orderAmount", 600);
        sdk.pay(activity, params);
        String orderId = params.get("dsOrderId", "");
        assertEquals("600", VivoUnionSDK.getLastPayInfo().getOrderAmount());
        // A paid order is reported complete under its dsOrderId prefixed with vivo_, and 20008
        // carries the success message.
        assertTrue(VivoUnionSDK.getCompletedOrders().contains("vivo_" + orderId));
        assertEquals("订单:" + orderId + "支付成功", ((SDKParams) argOf(20008)).get("paySuccMsg", ""));
    }

    @Test
    public void orderWithoutExIsNotPaidAndPublishesPayFailed() {
        initSdk();
        // Sending 10003 directly with no clientOrderEx skips the vivo pay call, so the last pay
        // info is still the same object.
        Object before = VivoUnionSDK.getLastPayInfo();
        SDKParams noEx = order(6).put("dsOrderId", "DS-none");
        sdk.send(10003, activity, noEx);
        assertSame(before, VivoUnionSDK.getLastPayInfo());
        // Only 20009 follows init; it carries the very params object, and the local pay stat logs
        // failure.
        assertEquals(List.of(20001, 20009), events);
        assertSame(noEx, argOf(20009));
        assertTrue(ShadowLog.getLogsForTag("dallevan").stream().anyMatch(l -> l.msg.equals("stat fail: LOCAL_PAY")));

        // 10004 publishes 20009 with the params it was sent, unchanged.
        SDKParams failed = new SDKParams("dsOrderId", "DS-9");
        sdk.send(10004, failed);
        assertSame(failed, argOf(20009));
    }

    @Test
    public void roleDataIsReportedWithZoneAsServer() {
        initSdk();
        // The reported role's service area id is the zoneId.
        sdk.setRoleData(activity, new SDKParams("roleId", "r1").put("roleName", "Ann").put("roleLevel", "9")
                .put("zoneId", "z7").put("zoneName", "East"));
        assertEquals("z7", VivoUnionSDK.getReportedRoleInfo().getServiceAreaId());
    }

    @Test
    public void logoutFromGameOrFromVivoPublishesLogout() {
        initSdk();
        // logout publishes 20005 carrying the activity.
        sdk.logout(activity, null);
        assertSame(activity, ((SDKParams) argOf(20005)).get("activityMain", null));
        sdk.login(activity, null);
        idle();
        // A logout started inside VivoUnionSDK after login also reaches the listener as 20005.
        VivoUnionSDK.logoutFromVivo();
        assertEquals(List.of(20001, 20005, 20003, 20005), events);
    }

    @Test
    public void exitDialogConfirmsOrCancels() {
        initSdk();
        sdk.exit(activity, null);
        // The positive button publishes 20006 and the negative one 20007; the idle runs anything
        // the clicks queued before the list is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        sdk.exit(activity, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of(20001, 20006, 20007), events);
    }

    @Test
    public void initFailedEventResetsStateAndReinitDetaches() {
        initSdk();
        // 10002 puts the state back to NO_INIT.
        sdk.send(10002, new SDKParams());
        assertEquals(InitState.NO_INIT, sdk.getInitState());
        // After 20015, a 10004 that otherwise publishes 20009 publishes nothing, while lifeCycle
        // stays set.
        sdk.send(20015);
        sdk.send(10004, new SDKParams());
        assertNotNull(sdk.lifeCycle());
        assertEquals(List.of(20001), events);
    }
}
