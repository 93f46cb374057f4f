package com.common.android.ads.platform;

import android.content.Context;
import android.os.Handler;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.tools.AdsLog;

/**
 * Base of the full screen ads: the state flags that a subclass keeps, the app's listener and a
 * reload timer that hands a message to the subclass's mReloadHandler.
 */
public abstract class BaseInterstitial {

    protected Context context;

    protected boolean isDebug;

    protected boolean isLoaded = false;

    protected boolean bWaittingLoaded = false;

    protected boolean isAdsShowing = false;

    protected boolean isAutoShow = false;

    protected AdsListener adsListener;

    /**
     * Stays null unless a subclass sets it; until then the reload timer calls do nothing.
     */
    protected Handler mReloadHandler;

    /**
     * Delay in milliseconds before a failed request is retried (10 s).
     */
    protected int mReloadInterval = 1000 * 10;

    private String adId;

    protected BaseInterstitial(Context context) {
        this.context = context;
        isDebug = AdsLog.isDebug(context);
    }

    public abstract void initInterstitial();

    public abstract void preload();

    public abstract boolean isPreloaded();

    public abstract boolean show();

    public abstract void setAutoShow(boolean isAuto);

    public abstract boolean isAutoShow();

    public abstract void onDestroy();

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    protected void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * Records an ad event (category, action, label) in the debug log with this ad's id.
     */
    protected void adsActionAnalystics(String category, String action, String label) {
        // adId is null until setAdId runs, and the concatenation then prints "null".
        AdsLog.d(context, getClass().getSimpleName(), category + "/" + action + "/" + label + " " + adId);
    }

    protected void cancelReloadTimer() {
        if (mReloadHandler != null) {
            // A null token removes every callback and message on this handler, not only reload
            // messages.
            mReloadHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Replaces any pending reload: `what` is sent to mReloadHandler after interval ms.
     */
    protected void resetReloadTimer(int interval, int what) {
        // Cancelling first keeps at most one reload pending, however often loads fail.
        cancelReloadTimer();
        if (mReloadHandler != null) {
            // With the default 10000 ms, a failure at t=0 brings `what` at t=10 s, not at 9.999 s.
            mReloadHandler.sendEmptyMessageDelayed(what, interval);
        }
    }
}
