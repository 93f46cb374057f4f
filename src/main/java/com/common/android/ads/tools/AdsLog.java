package com.common.android.ads.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug logging that is on only when the app is built debuggable.
 */
public class AdsLog {

    public static boolean isDebug(Context context) {
        // A null context counts as not debuggable, so d() then logs nothing.
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(Context context, String tag, String msg) {
        if (isDebug(context)) {
            Log.d(tag, msg);
        }
    }
}
