/*
 * Screen-size and logging helpers. The display width is read once and then cached, dp values are
 * converted to pixels using the current density, and the log methods write only while the debug
 * switch is on.
 */
package com.norsalix.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.norsalix.android.application.MyApplication;

public class Utils {

    // 缓存的屏幕宽度
    private static int windowWidthPixels = 0;

    public static int getWindowWidthPixels() {
        // Zero means not yet measured, so the default display is queried only until a non-zero
        // width is stored; later size or rotation changes are not picked up.
        if (windowWidthPixels == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wmManager = (WindowManager) MyApplication.getInstance().getSystemService(
                    Context.WINDOW_SERVICE);
            wmManager.getDefaultDisplay().getMetrics(displayMetrics);
            windowWidthPixels = displayMetrics.widthPixels;
        }

        return windowWidthPixels;
    }

    public static int dpToPx(double dp) {
        float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: density 2.75 and 10 dp give
        // 27.5 + 0.5 = 28.
        return (int) (scale * dp + 0.5);
    }

    private static final String TAG = "Shugui";
    /**
     * True and not changed anywhere in this class, so both i methods always log.
     */
    private static boolean isDebug = true;

    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }
}
