/*
 * Returns the device screen size as a (width, height) pair, measured once and kept in a static
 * field. getScreenSize checks that cache first, and only the first call reaches getDeviceSize to
 * query the default display. Later calls ignore their context and return the first measurement,
 * even if the orientation has since changed.
 */
package com.torbenix.unisdk.shortcut.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.torbenix.ejoysdk.utils.DeviceInfoUtil;

public class ScreenUtil {
    private static final String TAG = "ScreenUtil";
    private static Pair<Integer,Integer> sScreenSize;

    public static Pair<Integer,Integer> getScreenSize(Context context) {
        if(sScreenSize != null){
            Log.d(TAG,"getScreenSize1"+" width:"+sScreenSize.first+", height:"+sScreenSize.second);
            return sScreenSize;
        }
        Point size = getDeviceSize(context);
        sScreenSize = new Pair<>(size.x,size.y);
        Log.d(TAG,"getScreenSize2"+" width:"+sScreenSize.first+", height:"+sScreenSize.second);
        return sScreenSize;
    }

    private static Point getDeviceSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // getRealSize, available from API 17, reports the full display including the system bars.
        // Older releases fall back to DeviceInfoUtil.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            point.set(DeviceInfoUtil.getScreenWidth(context), DeviceInfoUtil.getScreenHeight(context));
        }
        return point;
    }
}
