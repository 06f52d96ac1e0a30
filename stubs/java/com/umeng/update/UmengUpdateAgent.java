// Stand-in for Umeng's UmengUpdateAgent (com.umeng.update), which is not served. The real agent would
// show its update dialog; this one only logs that the check was handed over.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    /**
     * Only logged; Umeng's agent would skip checks off Wi-Fi.
     */
    private static boolean updateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        Log.d("UmengUpdateAgent", "update check handed to update agent (only wifi: " + updateOnlyWifi + ")");
    }
}
