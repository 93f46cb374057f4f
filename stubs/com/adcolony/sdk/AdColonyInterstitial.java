/*
 * Stand-in for the AdColony SDK's filled ad: not the real SDK. It expires once shown, or once
 * EXPIRY_MILLIS pass on the main looper's clock, when onExpiring is called.
 */
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {

    public static final long EXPIRY_MILLIS = 1000 * 60 * 60;

    private final AdColonyInterstitialListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean expired = false;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!expired) {
                    expired = true;
                    AdColonyInterstitial.this.listener.onExpiring(AdColonyInterstitial.this);
                }
            }
        }, EXPIRY_MILLIS);
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Plays the ad at once: onOpened, a successful reward, then onClosed.
     */
    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        // Plays nothing: opens, rewards with success and closes at once, unlike the SDK's video.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(AdColonyInterstitial.this);
                if (AdColony.getRewardListener() != null) {
                    AdColony.getRewardListener().onReward(new AdColonyReward("reward", 1, true));
                }
                listener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }
}
