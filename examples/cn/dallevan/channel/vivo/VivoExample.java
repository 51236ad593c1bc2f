/*
 * Runs the vivo channel adapter through init, login, pay, role data, logout and exit in a
 * Robolectric test, playing the base SDK's part. A ChannelSdk is built from a supplier of a base
 * lifecycle that prints its calls and a publisher that prints each event it gets. VivoUnionSDK's
 * static setters choose what the calls after them see. Work posted to the main looper runs only
 * when idle is called, so each asynchronous step is followed by idle with enough clock time for
 * its timers.
 */
package cn.dallevan.channel.vivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.param.SDKParams;

import com.vivo.unionsdk.open.VivoUnionSDK;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the channel base SDK's part: creates ChannelSdk with a base lifecycle and a publisher that
 * prints each event the adapter publishes, and drives jobs 1-6. Run: mvn -q test -Dtest=VivoExample
 */
@RunWith(RobolectricTestRunner.class)
public class VivoExample {

    @Test
    public void run() {
        // setupActivity takes the activity through create, start and resume, so init gets an
        // activity that is already showing.
        Activity activity = Robolectric.setupActivity(Activity.class);
        IActivityLifeCycle baseLifeCycle = new IActivityLifeCycle() {
            @Override
            public void onResume(Activity a) {
                System.out.println("  base lifecycle: onResume");
            }

            @Override
            public void onPause(Activity a) {
                System.out.println("  base lifecycle: onPause");
            }
        };
        // The first argument is a supplier, so ChannelSdk asks for the base lifecycle when it
        // needs it; both lambdas only print.
        ChannelSdk sdk = new ChannelSdk(() -> baseLifeCycle,
                (event, arg) -> System.out.println("  event " + event + " " + arg));

        System.out.println("1. init (VIVO_APPID and cn.dallevan.screenType from the manifest)");
        sdk.init(activity, new SDKParams());
        System.out.println("  state " + sdk.getInitState());
        // ActivityLifeCycle passes onResume on to baseLifeCycle, so this prints the base's
        // onResume line.
        sdk.lifeCycle().onResume(activity);

        System.out.println("2. login, real-name lookup on, vivo answers: real name, age 20");
        // The account and real-name answer must be set before login, because the login reads them.
        VivoUnionSDK.setAccount("player", "uid-1", "token-1");
        VivoUnionSDK.setRealNameInfo(true, true, 20);
        sdk.login(activity, new SDKParams("boolRealNameOpen", true));
        // A zero duration runs only what is already due, which is enough when the real-name answer
        // comes at once.
        idle(Duration.ZERO);
        System.out.println("2. login again, the real-name lookup never answers: success after 3 s");
        VivoUnionSDK.setRealNameInfo(false, null, 0);
        sdk.login(activity, null);
        // With no real-name answer, only advancing the looper clock by 3 s lets the login's wait
        // run out and report success.
        idle(Duration.ofSeconds(3));
        System.out.println("2. login with no vivo account: cancelled");
        // With the account cleared, the same login call ends as cancelled, not as success.
        VivoUnionSDK.setAccount(null, null, null);
        sdk.login(activity, null);
        idle(Duration.ZERO);
        // The account is set again so the pay and role steps after this run with a logged-in
        // player.
        VivoUnionSDK.setAccount("player", "uid-1", "token-1");

        System.out.println("3. pay two orders (vivo's stand-in answers unpaid)");
        sdk.pay(activity, new SDKParams("payProductName", "60 gems").put("amount", 6).put("accessKey", "sign-1"));
        System.out.println("  vivo got " + VivoUnionSDK.getLastPayInfo());
        sdk.pay(activity, new SDKParams("payProductName", "month card").put("amount", 30).put("orderAmount", 3000));
        System.out.println("  vivo got " + VivoUnionSDK.getLastPayInfo());
        System.out.println("3. mistake: an order event with no ex is not paid (LOCAL_PAY failure stat, 20009)");
        // Event 10003 with amount and order id but no ex is used to show the unpaid case; the
        // printed order number must still be the second pay's.
        sdk.send(10003, activity, new SDKParams("dsOrderId", "DS-no-ex").put("amount", 6));
        System.out.println("  vivo still has " + VivoUnionSDK.getLastPayInfo().getCpOrderNo());
        // Only lines starting with stat fail are printed, which picks the failure stat out of
        // everything logged under the dallevan tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dallevan")) {
            if (item.msg.startsWith("stat fail")) {
                System.out.println("  base log: " + item.msg);
            }
        }

        System.out.println("4. role data for two roles");
        sdk.setRoleData(activity, new SDKParams("roleId", "r1").put("roleName", "Ann").put("roleLevel", "12")
                .put("zoneId", "z1").put("zoneName", "East"));
        System.out.println("  vivo got " + VivoUnionSDK.getReportedRoleInfo());
        sdk.setRoleData(activity, new SDKParams("roleId", "r2").put("roleName", "Bo").put("roleLevel", "3")
                .put("zoneId", "z2").put("zoneName", "West"));
        System.out.println("  vivo got " + VivoUnionSDK.getReportedRoleInfo());

        System.out.println("5. logout from the game, then from vivo's own account screen");
        sdk.logout(activity, null);
        VivoUnionSDK.logoutFromVivo();

        System.out.println("6. exit: confirm, then cancel");
        sdk.exit(activity, null);
        // exit shows an AlertDialog; clicking its positive button confirms the exit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second exit shows a new dialog, and getLatestAlertDialog returns that one, so the
        // negative click goes to it.
        sdk.exit(activity, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs whatever the cancel posted before the test ends.
        idle(Duration.ZERO);
    }

    /**
     * idleFor moves the main looper's clock forward by the duration and runs tasks as they come
     * due; idle then runs any that are due now.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
