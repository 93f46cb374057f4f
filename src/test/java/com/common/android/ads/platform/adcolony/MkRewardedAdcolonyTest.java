/*
 * Tests the AdColony rewarded video wrapper under Robolectric. Here AdColony fills a request only
 * for a zone given to configure, and it answers on the main looper. Each test resets the singleton
 * and starts an Activity whose meta-data names the app id and the zones. It then checks the
 * recorded events for a load after preload, the show sequence, recovery after expiry and no fill,
 * and failure when no zones are set.
 */
package com.common.android.ads.platform.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.common.android.ads.TestSupport;
import com.common.android.ads.TestSupport.RecordingListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MkRewardedAdcolonyTest {

    private final RecordingListener listener = new RecordingListener();
    private Activity activity;
    private MkRewardedAdcolony rewarded;

    @Before
    public void startApp() throws ReflectiveOperationException {
        TestSupport.clearSingleton(MkRewardedAdcolony.class);
        activity = TestSupport.activityWithMetaData("Rewarded AppID", "app1", "Phone_Rewarded_Zoneid", "vz1, vz2");
        rewarded = MkRewardedAdcolony.getInstance(activity);
        rewarded.setAdsListener(listener);
    }

    @Test
    public void preloadLoadsAnAd() {
        rewarded.preload();
        idleMainLooper();
        assertEquals(Arrays.asList("loaded AdTypeRewardedAds"), listener.events);
        assertTrue(rewarded.isPreloaded());
    }

    @Test
    public void showPlaysRewardsAndLoadsTheNextZone() {
        // Nothing is loaded yet, so show returns false. The expected events show that this call
        // still starts a request, and the next idleMainLooper delivers its load.
        assertFalse(rewarded.show());
        idleMainLooper();
        assertTrue(rewarded.show());
        // Advancing 300 ms runs the posted open, reward and close callbacks and then the request
        // that follows them.
        idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The next request goes to "vz2", the zone after ", ".
        assertEquals(Arrays.asList("loaded AdTypeRewardedAds", "expanded AdTypeRewardedAds",
                "rewarded reward 1 false", "collapsed AdTypeRewardedAds", "loaded AdTypeRewardedAds"),
                listener.events);
        assertTrue(rewarded.isPreloaded());
    }

    @Test
    public void recoversFromExpiryAndNoFill() {
        // The network fills only the first zone.
        AdColony.configure(activity, new AdColonyAppOptions(), "app1", "vz1");
        rewarded.preload();
        idleMainLooper();
        // Moving the clock by EXPIRY_MILLIS expires the loaded ad. The wrapper is then expected to
        // request a zone other than vz1, which is not filled and is reported as UNSPECIFIED.
        idleMainLooper(AdColonyInterstitial.EXPIRY_MILLIS, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("loaded AdTypeRewardedAds", "failed AdTypeRewardedAds UNSPECIFIED"),
                listener.events);
        assertFalse(rewarded.isPreloaded());
        // The retry waits exactly mReloadInterval, 10 000 ms. At 9 999 ms nothing new has arrived,
        // and the last 1 ms brings a load, so the retry went back to the filled zone vz1.
        idleMainLooper(9999, TimeUnit.MILLISECONDS);
        assertEquals(2, listener.events.size());
        idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals("loaded AdTypeRewardedAds", listener.events.get(2));
        assertTrue(rewarded.isPreloaded());
    }

    @Test
    public void withoutZoneIdsARequestFails() throws ReflectiveOperationException {
        TestSupport.clearSingleton(MkRewardedAdcolony.class);
        // This meta-data has an app id but no Phone_Rewarded_Zoneid, so preload is expected to
        // report UNSPECIFIED rather than throw.
        rewarded = MkRewardedAdcolony.getInstance(TestSupport.activityWithMetaData("Rewarded AppID", "app1"));
        rewarded.setAdsListener(listener);
        rewarded.preload();
        idleMainLooper();
        assertEquals(Arrays.asList("failed AdTypeRewardedAds UNSPECIFIED"), listener.events);
    }
}
