/*
 * Stand-in for the AdColony SDK, which is not served here: not the real SDK. It fills a request
 * for any zone that was given to configure and answers on the main looper, as the SDK does.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {

    private static final Set<String> zoneIds = new HashSet<>();

    private static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zones) {
        zoneIds.clear();
        if (zones != null) {
            zoneIds.addAll(Arrays.asList(zones));
        }
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Fills only zones given to configure; the real SDK asks the ad server.
                if (zoneIds.contains(zoneId)) {
                    listener.onRequestFilled(new AdColonyInterstitial(listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone());
                }
            }
        });
        return true;
    }

    public static String getSDKVersion() {
        return "stand-in";
    }
}
