package com.common.android.ads.listener;

/**
 * An AdsListener that also hears about the reward of a rewarded video.
 */
public interface AdsListenerWithRewarded extends AdsListener {
    /**
     * Comes between expanded and collapsed; isSkipped is false when the reward succeeded.
     */
    void onRewarded(String name, int amount, boolean isSkipped);
}
