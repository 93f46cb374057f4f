/*
 * Tests the AdsTools helpers under Robolectric. It checks device class, density and banner size on
 * a default phone screen and on a configured tablet screen, and it checks meta-data reads and the
 * version string. It also checks the two static registries, one of activity package names and one
 * of contexts registered for banners.
 */
package com.common.android.ads.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.common.android.ads.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsToolsTest {

    @Test
    public void readsThePhoneAndTheManifest() {
        // PlatformCode is stored as an int. getMetaData is expected to give it back as the string
        // "35", while getStoreCode gives the int 35.
        Activity activity = TestSupport.activityWithMetaData("Rewarded AppID", "app1", "PlatformCode", 35);
        assertFalse(AdsTools.isTablet(activity));
        // A phone is not a tablet, so no tablet banner size is given.
        assertNull(AdsTools.getAdjustBannerSize4Tablet(activity));
        assertEquals("app1", AdsTools.getMetaData(activity, "Rewarded AppID"));
        assertEquals("35", AdsTools.getMetaData(activity, "PlatformCode"));
        // A key that is not in the meta-data gives null.
        assertNull(AdsTools.getMetaData(activity, "Phone Banner"));
        assertEquals(35, AdsTools.getStoreCode(activity));
        // The version string joins the library's own SDK_VESION with each network's reported
        // version, separated by "|".
        assertEquals("AdsSDK:" + AdsTools.SDK_VESION + "|Chartboost:stand-in|Adcolony:stand-in|GoogleMobileAdsSDK:10.2.0",
                AdsTools.getVersion());
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-large-xhdpi")
    public void sizesBannersForATablet() {
        // The qualifiers set 600 dp width, a large screen and xhdpi. xhdpi is density 2, so 50 dp
        // is 100 px and back, and such a screen counts as a tablet with a 468 x 60 banner size.
        Activity activity = TestSupport.activityWithMetaData();
        assertTrue(AdsTools.isTablet(activity));
        assertEquals(2f, AdsTools.getDensity(activity), 0f);
        assertEquals(100f, AdsTools.convertDpToPixel(50), 0f);
        assertEquals(50f, AdsTools.convertPixelsToDp(100), 0f);
        assertArrayEquals(new int[]{468, 60}, AdsTools.getAdjustBannerSize4Tablet(activity));
    }

    @Test
    public void keepsPackagesAndBannerContextsOnce() {
        Activity activity = TestSupport.activityWithMetaData();
        // The package list keeps insertion order and ignores both the repeat and null.
        AdsTools.addActivitiesPkgs("com.example.a");
        AdsTools.addActivitiesPkgs("com.example.a");
        AdsTools.addActivitiesPkgs(null);
        AdsTools.addActivitiesPkgs("com.example.b");
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), AdsTools.getActivitiesPkg());

        // Registering twice and then unregistering once leaves the context unregistered, so a
        // repeated registration does not count twice.
        AdsTools.registerContextForBanner(activity);
        AdsTools.registerContextForBanner(activity);
        assertTrue(AdsTools.isContextRegisteredForBanner(activity));
        AdsTools.unRegisterContextForBanner(activity);
        assertFalse(AdsTools.isContextRegisteredForBanner(activity));
    }
}
