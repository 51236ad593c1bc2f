package cn.dallevan.base.log;

import android.util.Log;

import cn.dallevan.base.log.channel.ChannelBizStat;

/**
 * Stand-in for the channel base SDK (host): its log, written to android.util.Log under the tag
 * "dallevan" unless a tag is given; stats are logged as "stat succ: X" / "stat fail: X".
 */
public class LogHelper {

    private static final String TAG = "dallevan";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void statSucc(ChannelBizStat stat) {
        Log.i(TAG, "stat succ: " + stat);
    }

    public static void statFail(ChannelBizStat stat) {
        Log.w(TAG, "stat fail: " + stat);
    }
}
