/*
 * Tests a single Ad Manager banner built through SingleBanner.Builder. Here PublisherAdView fills
 * unit ids that start with "/" and answers no fill for any other id. One test walks a banner
 * through load, show, hiding with a reload, show at top and destory. The others check the failure
 * when no unit id or parent is given, and that destory after a failed load stops any retry.
 */
package com.common.android.ads.platform.dfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.TestSupport;
import com.common.android.ads.TestSupport.RecordingListener;
import com.google.android.gms.tasks.RuntimeExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SingleBannerTest {

    private final RecordingListener listener = new RecordingListener();
    /**
     * A field initializer, so each test method gets a new Activity, because JUnit creates a new
     * test instance for every method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loadsShowsHidesAndDestroys() {
        FrameLayout parent = new FrameLayout(activity);
        SingleBanner banner = new SingleBanner.Builder(activity).setAdUnitId("/6499/x")
                .setAdViewParent(parent).setAdListener(listener).build();
        banner.preload();
        idleMainLooper();
        assertTrue(banner.isLoad());

        banner.show();
        // show is expected to add the ad view to the parent given to the builder and make it
        // visible.
        assertSame(parent, banner.getAdView().getParent());
        assertEquals(View.VISIBLE, banner.getAdView().getVisibility());

        // removeFromParent is expected to leave the view INVISIBLE rather than detached, mark it
        // unloaded and start a new load. That load arrives on the next idle, hence the second
        // loaded event.
        banner.removeFromParent();
        assertEquals(View.INVISIBLE, banner.getAdView().getVisibility());
        assertFalse(banner.isLoad());
        idleMainLooper();
        assertTrue(banner.isLoad());
        assertEquals(Arrays.asList("loaded AdTypeBannerAds", "loaded AdTypeBannerAds"), listener.events);

        banner.showAtTop();
        assertEquals(View.VISIBLE, banner.getAdView().getVisibility());
        banner.destory();
        // getAdView is expected to give null after destory.
        assertNull(banner.getAdView());
    }

    @Test
    public void withoutUnitIdOrParentItFails() {
        // With no unit id the request cannot be sent, so the failure is NETWORK_INVALID_STATE.
        SingleBanner banner = new SingleBanner.Builder(activity).setAdListener(listener).build();
        banner.preload();
        idleMainLooper();
        assertEquals(Arrays.asList("failed AdTypeBannerAds NETWORK_INVALID_STATE"), listener.events);
        // With no parent, show is expected to throw RuntimeExecutionException.
        assertThrows(RuntimeExecutionException.class, banner::show);
    }

    @Test
    public void destroyCancelsTheReloadAfterAFailedLoad() throws Exception {
        // "no-fill" has no leading "/", so it gets no fill. No parent is given, because none is
        // needed to load.
        SingleBanner banner = new SingleBanner.Builder(activity).setAdUnitId("no-fill").setAdListener(listener).build();
        banner.preload();
        idleMainLooper();
        banner.destory();
        // Waits up to 6 s of real time for any second event. After destory no retry may arrive, so
        // only the first failure is recorded.
        TestSupport.waitUntil(() -> listener.events.size() > 1, 6000);
        assertEquals(Arrays.asList("failed AdTypeBannerAds NETWORK_NO_FILL"), listener.events);
        assertNull(banner.getAdView());
    }
}
