package com.common.android.ads;

/**
 * Why an ad failed to load, as handed to AdsListener.onAdsFailed.
 */
public enum AdsErrorCode {
    /** The ad network gave no reason, e.g. a rewarded request that was not filled. */
    UNSPECIFIED,
    /** The request could not be sent, e.g. the ad view has no size or unit id. */
    NETWORK_INVALID_STATE,
    /** The request was sent but no ad came back. */
    NETWORK_NO_FILL
}
