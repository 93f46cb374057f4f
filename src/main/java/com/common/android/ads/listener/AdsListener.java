package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * Implemented by the app and handed to a banner or interstitial to hear about its ads.
 */
public interface AdsListener {
    void onAdsLoaded(AdType adType);

    void onAdsFailed(AdType adType, AdsErrorCode errorCode);

    /**
     * Expanded and collapsed mark a rewarded ad opening and closing, or a banner being shown and
     * removed.
     */
    void onAdsExpanded(AdType adType);

    void onAdsCollapsed(AdType adType);
}
