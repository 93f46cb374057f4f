/*
 * Tests the Ad Manager banner rotation under Robolectric. Here PublisherAdView fills unit ids that
 * start with "/" and answers no fill, error code 3, for any other id. Each test resets the
 * singleton and starts an Activity whose "Phone Banner" meta-data, or "Pad Banner" on a tablet,
 * lists unit ids. It then reads the listener's events and checks which child of the container is
 * visible. Rotation and retries run on real-time timers, so tests wait in real time, and
 * stopRotation destroys the banners after each test so that no timer outlives it.
 */
package com.common.android.ads.platform.dfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.TestSupport;
import com.common.android.ads.TestSupport.RecordingListener;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MkMultipleBannersDfpTest {

    private final RecordingListener listener = new RecordingListener();
    private MkMultipleBannersDfp banners;

    private MkMultipleBannersDfp startApp(Activity activity) throws ReflectiveOperationException {
        TestSupport.clearSingleton(MkMultipleBannersDfp.class);
        banners = MkMultipleBannersDfp.getInstance(activity);
        banners.setAdsListener(listener);
        return banners;
    }

    @After
    public void stopRotation() {
        banners.destory();
    }

    /**
     * Gives the unit id of the first visible child, or null if none is visible. Every child is
     * cast to PublisherAdView, so any other visible view type would throw ClassCastException.
     */
    private static String visibleUnitId(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return ((PublisherAdView) child).getAdUnitId();
            }
        }
        return null;
    }

    @Test
    public void rotatesLoadedBannersSkippingEmptyIds() throws Exception {
        // In " ,/6499/a,,/6499/b" the blank and the empty entries are expected to be dropped. That
        // leaves two units, hence exactly two load events.
        Activity activity = TestSupport.activityWithMetaData("Phone Banner", " ,/6499/a,,/6499/b");
        startApp(activity).preload();
        idleMainLooper();
        assertEquals(Arrays.asList("loaded AdTypeBannerAds", "loaded AdTypeBannerAds"), listener.events);

        banners.show();
        idleMainLooper();
        ViewGroup container = (ViewGroup) banners.getAdView();
        // show is expected to add the container that getAdView returns to the Activity's content
        // view.
        assertSame(activity.findViewById(android.R.id.content), container.getParent());
        // The first unit in list order is shown first.
        assertEquals("/6499/a", visibleUnitId(container));

        // Up to 20 s of real time is allowed for the turn to the second banner.
        TestSupport.waitUntil(() -> "/6499/b".equals(visibleUnitId(container)), 20000);
        assertEquals("/6499/b", visibleUnitId(container));
        // The hidden banner loads again.
        assertEquals(Arrays.asList("loaded AdTypeBannerAds", "loaded AdTypeBannerAds", "expanded AdTypeBannerAds",
                "loaded AdTypeBannerAds"), listener.events);
    }

    @Test
    public void removeSetLayoutAndDestroy() throws Exception {
        Activity activity = TestSupport.activityWithMetaData("Phone Banner", "/6499/a");
        startApp(activity).preload();
        banners.show();
        idleMainLooper();
        View container = banners.getAdView();
        // setLayout is expected to put this very object on the container, not a copy.
        FrameLayout.LayoutParams top = new FrameLayout.LayoutParams(100, 50, Gravity.TOP);
        banners.setLayout(top);
        assertSame(top, container.getLayoutParams());

        // remove is expected to detach the container and report collapsed as the last event.
        banners.remove();
        idleMainLooper();
        assertNull(container.getParent());
        assertEquals("collapsed AdTypeBannerAds", listener.events.get(listener.events.size() - 1));

        // After destory, a preload is expected to give no events at all.
        banners.destory();
        listener.events.clear();
        banners.preload();
        idleMainLooper();
        assertTrue(listener.events.isEmpty());
    }

    @Test
    public void removeDropsATurnAlreadyQueued() throws Exception {
        startApp(TestSupport.activityWithMetaData("Phone Banner", "/6499/a,/6499/b")).preload();
        idleMainLooper();
        banners.show();
        idleMainLooper();
        // The turn timer hands its message to the main looper after 15 s.
        long end = System.currentTimeMillis() + 20000;
        // Waits only while the main looper is empty. As soon as the turn timer posts its message
        // the loop ends without running it, so remove is called with that turn still queued.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The events must still end with collapsed after idling, so the queued turn must not bring
        // a banner back after removal.
        banners.remove();
        idleMainLooper();
        assertEquals("collapsed AdTypeBannerAds", listener.events.get(listener.events.size() - 1));
    }

    @Test
    public void showWithoutBannerIdsDoesNotCrash() throws Exception {
        // Exceptions thrown on any thread, a timer thread included, go to the default handler.
        // Collecting them here turns a background crash into a test failure.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // No meta-data is set, so there are no banner ids at all.
            startApp(TestSupport.activityWithMetaData()).show();
            idleMainLooper();
            // Waits up to 16 s, past the 15 s turn timer, and returns early only if a crash is
            // caught.
            TestSupport.waitUntil(() -> !crashes.isEmpty(), 16000);
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            // Restores the previous handler so that later tests in the same process are not
            // affected.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-xlarge")
    public void tabletBannerFailsAndRetries() throws Exception {
        // The qualifiers report an xlarge screen, so the "Pad Banner" id is expected to be used.
        // "pad-unit" has no leading "/", so it gets no fill.
        Activity activity = TestSupport.activityWithMetaData("Phone Banner", "/6499/a", "Pad Banner", "pad-unit");
        startApp(activity).preload();
        idleMainLooper();
        assertEquals(Arrays.asList("failed AdTypeBannerAds NETWORK_NO_FILL"), listener.events);
        // On a tablet the container is expected to be 728 dp wide, converted to pixels at the
        // current density.
        assertEquals((int) AdsTools.convertDpToPixel(728), banners.getAdView().getLayoutParams().width);

        long failedAt = System.currentTimeMillis();
        // waitUntil returns after 10 s even if no retry came, and the next assertion then fails.
        TestSupport.waitUntil(() -> listener.events.size() == 2, 10000);
        assertEquals(Arrays.asList("failed AdTypeBannerAds NETWORK_NO_FILL", "failed AdTypeBannerAds NETWORK_NO_FILL"),
                listener.events);
        // The retry is expected about 5 s after the first failure, so at least 4 900 ms of real
        // time must pass between the two failures.
        assertTrue(System.currentTimeMillis() - failedAt >= 4900);
    }
}
