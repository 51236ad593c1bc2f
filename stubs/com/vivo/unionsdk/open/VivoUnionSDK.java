package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for vivo's union SDK (a sign-in and billing service, not served by a registry). It
 * answers from what it holds: the signed-in account (none: the login is cancelled), the real-name
 * answer, the channel info; a payment stays unpaid unless a test's own call to setPaid says
 * otherwise. What the game reports is kept and can be read back.
 */
public class VivoUnionSDK {

    private static final int PAY_UNPAID = -1;

    private static String[] sAccount;
    private static boolean sRealNameAnswers = true;
    private static Boolean sIsRealName;
    private static int sAge;
    private static boolean sPaid = false;
    private static String sChannelInfo = "";

    private static VivoAccountCallback sAccountCallback;
    private static boolean sPrivacyAgreed = false;
    private static VivoPayInfo sLastPayInfo;
    private static VivoRoleInfo sRoleInfo;
    private static final List<String> sCompletedOrders = new ArrayList<>();
    private static final List<String> sMissOrderQueries = new ArrayList<>();

    /**
     * The account that login answers with; a null uid means no account, so login is cancelled.
     */
    public static void setAccount(String userName, String uid, String authtoken) {
        sAccount = uid == null ? null : new String[]{userName, uid, authtoken};
    }

    /**
     * What getRealNameInfo answers: with answers false nothing answers at all; a null isRealName
     * answers a failed lookup.
     */
    public static void setRealNameInfo(boolean answers, Boolean isRealName, int age) {
        sRealNameAnswers = answers;
        sIsRealName = isRealName;
        sAge = age;
    }

    /**
     * Only a test's own call sets a payment paid.
     */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static void setChannelInfo(String channelInfo) {
        sChannelInfo = channelInfo;
    }

    public static void onPrivacyAgreed(Context context) {
        sPrivacyAgreed = true;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        sAccountCallback = callback;
    }

    public static void login(Activity activity) {
        if (sAccount == null) {
            sAccountCallback.onVivoAccountLoginCancel();
        } else {
            sAccountCallback.onVivoAccountLogin(sAccount[0], sAccount[1], sAccount[2]);
        }
    }

    /**
     * The user signs out in vivo's own account screen.
     */
    public static void logoutFromVivo() {
        sAccountCallback.onVivoAccountLogout(0);
    }

    /**
     * The answer comes later on the main thread, as the service's reply does.
     */
    public static void getRealNameInfo(Activity activity, final VivoRealNameInfoCallback callback) {
        if (!sRealNameAnswers) {
            return;
        }
        final Boolean isRealName = sIsRealName;
        final int age = sAge;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isRealName == null) {
                    callback.onGetRealNameInfoFailed();
                } else {
                    callback.onGetRealNameInfoSucc(isRealName, age);
                }
            }
        });
    }

    /**
     * The callback runs at once, before payV2 returns, and no payment screen is shown, unlike
     * vivo's SDK, which answers only after its payment screen closes.
     */
    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        sLastPayInfo = payInfo;
        if (sPaid) {
            callback.onVivoPayResult(0, new OrderResultInfo("vivo_" + payInfo.getCpOrderNo()));
        } else {
            callback.onVivoPayResult(PAY_UNPAID, null);
        }
    }

    public static void reportOrderComplete(List<String> transNos, boolean isAuto) {
        sCompletedOrders.addAll(transNos);
    }

    public static void queryMissOrderResult(String uid) {
        sMissOrderQueries.add(uid);
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        sRoleInfo = roleInfo;
    }

    /**
     * vivo's exit dialog: its two buttons confirm or cancel the exit.
     */
    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }

    public static void getChannelInfo(ChannelInfoCallback callback) {
        callback.onReadResult(sChannelInfo);
    }

    public static boolean isPrivacyAgreed() {
        return sPrivacyAgreed;
    }

    public static VivoPayInfo getLastPayInfo() {
        return sLastPayInfo;
    }

    public static VivoRoleInfo getReportedRoleInfo() {
        return sRoleInfo;
    }

    public static List<String> getCompletedOrders() {
        return sCompletedOrders;
    }

    public static List<String> getMissOrderQueries() {
        return sMissOrderQueries;
    }
}
