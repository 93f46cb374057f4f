/*
 * Lets the ad tests run like an app under Robolectric. One helper writes manifest meta-data and
 * then starts an Activity, and another resets a class's static instance so that each test gets a
 * fresh singleton. waitUntil pumps the main looper while waiting for work that real-time timers
 * hand over. RecordingListener turns each ads callback into a string such as "failed
 * AdTypeBannerAds NETWORK_NO_FILL", so tests can compare the whole list.
 */
package com.common.android.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.common.android.ads.listener.AdsListenerWithRewarded;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the app: its manifest meta-data, its Activity and its listener.
 */
public final class TestSupport {

    /** Puts key, value pairs into the app's manifest meta-data and starts an Activity. */
    public static Activity activityWithMetaData(Object... keysAndValues) {
        Context app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // Expects key and value pairs, so the count must be even and every key a String.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            // Integer values go in with putInt, so a reader sees an int. Anything else is cast to
            // String: ("PlatformCode", 35) is stored as an int and ("Phone Banner", "/6499/a") as
            // a string.
            if (keysAndValues[i + 1] instanceof Integer) {
                metaData.putInt(key, (Integer) keysAndValues[i + 1]);
            } else {
                metaData.putString(key, (String) keysAndValues[i + 1]);
            }
        }
        // Writes into the package manager's record of this app, so code that reads
        // ApplicationInfo.metaData sees these values. It replaces the meta-data of any earlier
        // call.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // The Activity is started after the meta-data is set, so anything it reads while it is
        // created already sees the values.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** getInstance() keeps one instance per process; each test starts a new app. */
    public static void clearSingleton(Class<?> type) throws ReflectiveOperationException {
        // The class must declare a static field named instance, or getDeclaredField throws
        // NoSuchFieldException. set(null, null) works only on a static field.
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, for what a java.util.Timer hands over in real time. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Each pass first runs the tasks due on the main looper, so a message posted from a
            // timer thread is handled before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Returns on timeout without failing, and the caller's next assertion reports the
            // failure. The 50 ms sleep lets real time pass for timer threads.
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            Thread.sleep(50);
        }
    }

    public static class RecordingListener implements AdsListenerWithRewarded {
        /**
         * Events are kept in call order, so a test can compare the whole sequence.
         */
        public final List<String> events = new ArrayList<>();

        @Override
        public void onAdsLoaded(AdType adType) {
            events.add("loaded " + adType);
        }

        @Override
        public void onAdsFailed(AdType adType, AdsErrorCode errorCode) {
            events.add("failed " + adType + " " + errorCode);
        }

        @Override
        public void onAdsExpanded(AdType adType) {
            events.add("expanded " + adType);
        }

        @Override
        public void onAdsCollapsed(AdType adType) {
            events.add("collapsed " + adType);
        }

        @Override
        public void onRewarded(String name, int amount, boolean isSkipped) {
            events.add("rewarded " + name + " " + amount + " " + isSkipped);
        }
    }
}
