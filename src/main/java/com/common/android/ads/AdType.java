package com.common.android.ads;

/**
 * The kind of ad that a listener callback is about.
 */
public enum AdType {
    /**
     * Listener callbacks from the banner classes carry this value.
     */
    AdTypeBannerAds,
    AdTypeRewardedAds
}
