package com.torbenix.ejoysdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.torbenix.ejoysdk.EjoySDK;

import java.util.List;

/**
 * Stand-in for the engine com.torbenix.ejoysdk (host): Android lookups.
 */
public class EjoyUtils {

    private static final String TAG = "EjoyUtils";

    /**
     * The running task whose root activity is of the given class, or null.
     */
    public static ActivityManager.RunningTaskInfo getExistMainActivityTask(Context context, Class<?> activityClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.baseActivity != null && activityClass.getName().equals(task.baseActivity.getClassName())) {
                return task;
            }
        }
        return null;
    }

    /**
     * The manifest meta-data string of the engine's current activity's app, or null.
     */
    public static String getMetaDataString(String key) {
        Activity context = EjoySDK.getInstance().getCtx();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (Exception e) {
            LogUtil.w(TAG, "getMetaDataString failed: " + e.getMessage());
            return null;
        }
    }
}
