/*
 * Static helpers for the ad code: tablet detection from the screen size bucket, banner size choice
 * from the screen width in dp, pixel and dp conversion, manifest meta-data reads, a version
 * string, and two process-wide lists of package names and banner contexts. Each list is created
 * lazily on its first add and skips nulls and duplicates, so the getter and lookup calls see null
 * or false before that first add.
 */
package com.common.android.ads.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.chartboost.sdk.Chartboost;

import java.util.ArrayList;
import java.util.List;

public class AdsTools {
    private static final String TAG = "AdsTools";
    public static final String SDK_VESION = "ads_sdk-android-lib-v1.1.2";
    /**
     * Null until the first addActivitiesPkgs call, and holds each package name once.
     */
    private static List<String> activitiesPkg = null;

    /**
     * Holds a reference to each registered context until it is unregistered.
     */
    private static List<Context> contextList = null;

    /**
     * check device type,if tablet return true;
     *
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    public static boolean isTablet(Context context) {
        // Large and xlarge screens count as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // Small, normal and undefined size buckets all yield false.
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Get meta data value by key
     *
     * @param context
     * @param key
     * @return
     */
    public static String getMetaData(Context context, String key) {
        String metaValue = null;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            Object o = bundle.get(key);
            // toString turns non-string values into text, so an integer 5 becomes "5"; a missing
            // key gives null, and a missing package is caught and also gives null.
            metaValue = (o == null ? null : o.toString());
        } catch (PackageManager.NameNotFoundException e) {

        }
        return metaValue;
    }

    /**
     * Get Ads sdk version
     *
     * @return
     */
    public static String getVersion() {
        StringBuilder version = new StringBuilder("AdsSDK:");
        version.append(SDK_VESION);
        version.append("|Chartboost:").append(Chartboost.getSDKVersion());
        version.append("|Adcolony:").append(AdColony.getSDKVersion());
        // The parts are joined with | in a fixed order: this SDK, then Chartboost, then AdColony,
        // then the Google Mobile Ads version written as a constant.
        version.append("|GoogleMobileAdsSDK:").append("10.2.0");
        return version.toString();
    }

    public static float getDensity(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Scale factor from dp to px, for example 2.0 on a 320 dpi screen.
        return dm.density;
    }

    public static void addActivitiesPkgs(String pkg) {
        if (pkg != null) {
            if (activitiesPkg == null) {
                activitiesPkg = new ArrayList<String>();
            }
            if (!activitiesPkg.contains(pkg)) {
                activitiesPkg.add(pkg);
            }
        }
    }

    public static List<String> getActivitiesPkg() {
        // Returns the live list itself, or null before any package has been added.
        return activitiesPkg;
    }

    public static int getStoreCode(Context context) {
        // 32 is returned only when the package lookup fails; a meta-data bundle without
        // PlatformCode yields 0, the default of Bundle.getInt.
        int code = 32;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            code = appInfo.metaData.getInt("PlatformCode");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static int[] getAdjustBannerSize4Tablet(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float screenwidth = metrics.widthPixels;//width
        // The width in pixels comes from the given context, but the density comes from the system
        // resources; for example, 1536 px at density 2.0 is 768 dp, which gives 728x90.
        float screenWidthDp = convertPixelsToDp(screenwidth);
        Log.d(TAG, "dp = " + screenWidthDp);
        int[] widthHeight = null;
        if (screenWidthDp >= 728) {
            widthHeight = new int[]{728, 90};
        } else if (screenWidthDp > 320 && screenWidthDp < 728) {
            widthHeight = new int[]{468, 60};
        }
        return widthHeight;
    }

    public static float convertPixelsToDp(float px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        //px = dp * (dpi / 160)
        return px / metrics.density;
    }

    public static float convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The inverse of convertPixelsToDp: 50 dp at density 3.0 gives 150 px.
        return dp * metrics.density;
    }

    public static void registerContextForBanner(Context context) {
        if (context != null) {
            if (contextList == null) {
                contextList = new ArrayList<>();
            }
            // A context already in the list, compared by equals, is not added a second time.
            if (!contextList.contains(context)) {
                Log.d(TAG, "++ => registerContextForBanner,context = " + context);
                contextList.add(context);
            }
        }
    }

    public static void unRegisterContextForBanner(Context context) {
        // Removing a null context or one that was never registered does nothing.
        if (context != null && contextList != null && contextList.contains(context)) {
            Log.d(TAG, "-- => unRegisterContextForBanner,context = " + context);
            contextList.remove(context);
        }
    }

    public static boolean isContextRegisteredForBanner(Context context) {
        boolean register = false;
        // Returns false when nothing has ever been registered or when the context is null.
        if (contextList != null && context != null) {
            register = contextList.contains(context);
        }
        return register;
    }
}
