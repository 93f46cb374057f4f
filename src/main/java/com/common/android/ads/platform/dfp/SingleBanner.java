/*
 * Loads and shows one banner from the Google Mobile Ads PublisherAdView inside a given
 * FrameLayout, and retries after a failed load. A SingleBanner is made through its Builder, which
 * fills in the unit id, listener, parent, container and index. preload() builds the view on first
 * use and requests an ad on the UI thread, and the nested listener forwards the results to the
 * AdsListener. show() or showAtTop() attach and reveal the view, and removeFromParent() hides it
 * and starts the next request. A failed load arms a one-shot Timer whose task sends message 60001
 * to a Handler, which calls preload() again; destory() tears down the view, the timer and any
 * pending message.
 */
package com.common.android.ads.platform.dfp;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleBanner {
    private static String TAG = SingleBanner.class.getSimpleName();
    private String mAdUnitId;
    private PublisherAdView adView;
    protected AdsListener adsListener;
    /**
     * One listener instance is set on every view this banner creates, so rebuilt views report to
     * the same callbacks.
     */
    private MyAdListener myAdListener = new MyAdListener();
    private List<SingleBanner> mSingleBannerContainer;
    /**
     * Counts requests in flight. preload() refuses while it is above zero; each load callback, or
     * a load that throws, takes one off and it is floored at zero.
     */
    protected int loadingCounter = 0;
    private FrameLayout mAdViewParent;
    /**
     * Set to false when a request is sent and to true only in onAdLoaded, so a failed load leaves
     * it false.
     */
    private boolean isLoad = false;

    /**
     * Created in the constructor with no Looper argument, so it is bound to the looper of the
     * thread that builds the banner and turns timer ticks into preload() calls on that thread.
     */
    protected Handler mReloadHandler = null;
    protected int mRefreshInterval = 1000 * 15;
    /**
     * Delay in milliseconds before retrying after a failed load (5 000 ms); it is passed to
     * resetReloadTimer.
     */
    protected int mReloadInterval = 1000 * 5;
    /**
     * At most one timer exists at a time, because resetReloadTimer cancels the previous one before
     * creating another.
     */
    protected Timer mTimer = null;

    private final int MSG_RE_CREATE_TIMER = 60005;

    private Activity mContext;
    /**
     * Log output shows this value plus one, so index 0 appears as 1.
     */
    private int index = -1;

    /**
     * Activity to show banner ,not null
     *
     * @param context
     */
    protected SingleBanner(@NonNull Activity context) {
        mContext = context;
        initReloadHandler();
    }

    public List<SingleBanner> getSingleBannerContainer() {
        return mSingleBannerContainer;
    }

    public void setSingleBannerContainer(List<SingleBanner> singleBannerContainer) {
        mSingleBannerContainer = singleBannerContainer;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public FrameLayout getAdViewParent() {
        return mAdViewParent;
    }

    public void setAdViewParent(FrameLayout adViewParent) {
        mAdViewParent = adViewParent;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * init banner sizes....
     */
    protected void initBanner() {
        // A new view is created on each call; preload() calls this only while adView is null, so a
        // banner keeps one view until destory() clears it.
        adView = new PublisherAdView(mContext);
        List<AdSize> sizeList = null;
        // Tablets take 728x90 or 468x60 from the screen width in dp, and phones get the fixed
        // 320x50 size.
        if (AdsTools.isTablet(mContext)) {
            int[] widthHeight = AdsTools.getAdjustBannerSize4Tablet(mContext);
            if (widthHeight == null) {
                Log.e(TAG, "Get banner size for tablet wrong!!!!!");
                // The null case arises on a large-layout screen no wider than 320 dp.
                return;
            } else {
                Log.d(TAG, "Get banner size for tablet: width = " + widthHeight[0] + ",height = " + widthHeight[1]);
            }
            sizeList = Arrays.asList(new AdSize(widthHeight[0], widthHeight[1]));//default ad size
            adView.setAdSizes(sizeList.toArray(new AdSize[sizeList.size()]));//Set sizes
        } else {
            sizeList = Arrays.asList(new AdSize(320, 50));//default ad size
        }
        if (sizeList == null || sizeList.isEmpty()) {
            Log.e(TAG, "Banner sizes is null");
        } else {
            adView.setAdSizes(sizeList.toArray(new AdSize[sizeList.size()]));//Set sizes
        }
        // The unit id is copied into the view only here, so a later setAdUnitId takes effect after
        // destory() and the next preload rebuilds the view.
        adView.setAdUnitId(mAdUnitId);//set ad id
        adView.setAdListener(myAdListener);
    }

    public boolean isLoad() {
        return isLoad;
    }

    /**
     * sending a request to load Ad with custom Ad Unit Id
     */
    public synchronized void preload() {
        if (loadingCounter > 0)//not allow concurrent loading
        {
            Log.d(TAG, "Ad is loading,will cancel your request");
            return;
        }
        Log.d(TAG, "sending a request to load Ad.....Ad Unit id =" + getAdUnitId());
        // This is false only when mContext is null, in which case nothing is requested.
        if (mContext instanceof Activity) {
            // View creation and loadAd run on the UI thread because PublisherAdView is a View,
            // while preload() itself may be reached from the reload handler's thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adView == null) {
                        initBanner();
                    }
                    // Cleared before every request so that isLoad() reflects only the newest one.
                    isLoad = false;
                    ++loadingCounter;
                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                    try {
                        adView.loadAd(adRequest);
                    } catch (Exception e) {
                        // No callback follows a load that throws, so its request is taken off here.
                        --loadingCounter;
                        if (adsListener != null) {
                            adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_INVALID_STATE);
                        }
                    }
                }
            });
        }
    }

    /**
     * show ad view
     */
    public synchronized void show() {
        // A parent must have been given to the Builder, and adView must already exist, so
        // preload() and its UI runnable have to run before show().
        if (mAdViewParent == null) {
            throw new RuntimeExecutionException(new Throwable("AdViewParent should not be null!"));
        }
        if (adView.getParent() == null) {
            mAdViewParent.addView(adView);
        }
        showAtTop();
    }

    /**
     * Hide the banner view in its parent and request a new ad
     */
    public synchronized void removeFromParent() {
        // Acts only when the view sits in mAdViewParent; it stays attached but INVISIBLE, keeping
        // its layout space, while a fresh ad is requested for a later showAtTop().
        if (adView != null && adView.getParent() != null && adView.getParent() == mAdViewParent) {
            adView.setVisibility(View.INVISIBLE);
            Log.d(TAG, "Adview (index = " + (getIndex() + 1) + ") was gone, request again with ad unit = " + getAdUnitId());
            preload();
        }
    }

    /**
     * 将adView移到最上方
     */
    public synchronized void showAtTop() {
        // Adds the view when it has no parent; when it is already in mAdViewParent, only its
        // visibility changes.
        if (adView.getParent() == null || adView.getParent() != mAdViewParent) {
            mAdViewParent.addView(adView);
        }
        adView.setVisibility(View.VISIBLE);//always show on the top
        // Debug builds log every PublisherAdView child with its visibility and unit id; for
        // example, two banners sharing one parent produce two entries.
        if (AdsLog.isDebug(mContext)) {
            Log.d(TAG, "--------->adview count = " + mAdViewParent.getChildCount());
            if (mAdViewParent.getChildCount() > 0) {
                for (int i = 0; i < mAdViewParent.getChildCount(); ++i) {
                    View tmpView = mAdViewParent.getChildAt(i);
                    if (tmpView != null && tmpView instanceof PublisherAdView) {
                        PublisherAdView view = (PublisherAdView) tmpView;
                        Log.d(TAG, "Adview is " + (view.getVisibility() == View.VISIBLE ? "visiable" : " invisiable") + "\nAd unit id = " + view.getAdUnitId());
                    }
                }
            }
            Log.d(TAG, "<--------adview count = " + mAdViewParent.getChildCount());
        }
    }

    private void changeViewVisibility(View adView, int visibility) {
        if (adView == null || adView.getParent() == null) {
            return;
        }
        Log.d(TAG, "adview: " + getAdUnitId() + "set to " + visibility);
        int curVisibility = adView.getVisibility();
        if (curVisibility != visibility) {
            adView.setVisibility(visibility);
            if (visibility != View.VISIBLE)//if this ad invisible,then preload
            {
                Log.d(TAG, "adview gone,start another request,ad unit = " + getAdUnitId());
                preload();
            }
        }
    }

    /**
     * destory
     */
    public synchronized void destory() {
        // Afterwards adView is null, so show() needs another preload(), which rebuilds the view
        // through initBanner.
        if (adView != null) {
            adView.destroy();
        }
        // A reload pending from a failed load is dropped, so it cannot re-create the view.
        cancelReloadTimer();
        // The timer is cancelled first, then any 60001 message already posted to the handler is
        // removed as well.
        mReloadHandler.removeMessages(60001);
        adView = null;
    }

    public View getAdView() {
        return adView;
    }

    /**
     * Forwards banner events to the ads listener and schedules a reload on failure
     */
    private class MyAdListener extends AdListener {

        public MyAdListener() {
            super();
        }

        @Override
        public void onAdClosed() {
            // Closing the opened ad is reported as collapsed, pairing with the expanded event sent
            // from onAdOpened.
            super.onAdClosed();
            if (adsListener != null) {
                adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            --loadingCounter;
            if (loadingCounter < 0) {
                loadingCounter = 0;
            }
            Log.d(TAG, "Banner ad failed to load.Ad Unit id = " + getAdUnitId());
            if (adsListener != null) {
                // Every failure is reported as NETWORK_NO_FILL; errorCode reaches only the
                // superclass.
                adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
            }
            // With mReloadInterval at 5000, the timer fires after 5 s, posts 60001 and the handler
            // calls preload(), which passes its check once no other request is in flight.
            resetReloadTimer(mReloadInterval);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.i(TAG, "JavaLog onBannerExpanded. Ad Unit id = " + getAdUnitId());
            if (adsListener != null) {
                adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            --loadingCounter;
            if (loadingCounter < 0) {
                loadingCounter = 0;
            }
            // The flag is set before the listener is told, so a listener reading isLoad() inside
            // onAdsLoaded sees true.
            isLoad = true;
            Log.i(TAG, "JavaLog  onBannerLoaded." + "Ad Unit id = " + getAdUnitId());
            if (adsListener != null) {
                adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
            }
        }
    }

    public synchronized void cancelReloadTimer() {
        if (mTimer != null) {
            // purge and cancel discard the scheduled task, and nulling the field lets
            // resetReloadTimer and repeated calls see that no timer is left.
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Reset timer
     */
    protected synchronized void resetReloadTimer(int interval) {
        cancelReloadTimer();
        // A new Timer is needed because a cancelled Timer throws if asked to schedule again.
        mTimer = new Timer();
        Log.d(TAG, "Create a new timer for banner reloading......schedule:" + interval + " ms; Ad unit id=" + getAdUnitId());
        // The one-shot task runs on the timer's own thread and only sends a message, so preload()
        // runs on the handler's thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(60001);
                }
            }
        }, interval);
    }

    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only message 60001 triggers a reload; other codes do nothing beyond the
                    // superclass.
                    if (msg.what == 60001) {
                        preload();
                    }
                }
            };
        }
    }

    /**
     * The banner is created together with the Builder and each setter writes straight into it, so
     * build() returns that same instance every time it is called.
     */
    public static class Builder {
        private SingleBanner P;

        /**
         * Activity to show banner
         *
         * @param context
         */
        public Builder(Activity context) {
            P = new SingleBanner(context);
        }

        public Builder setAdUnitId(String adUnitId) {
            P.setAdUnitId(adUnitId);
            return this;
        }

        public Builder setAdListener(AdsListener adListener) {
            P.setAdsListener(adListener);
            return this;
        }

        public Builder setAdViewParent(FrameLayout adViewParent) {
            P.setAdViewParent(adViewParent);
            return this;
        }

        public Builder setContainer(List<SingleBanner> container) {
            P.setSingleBannerContainer(container);
            return this;
        }

        public Builder setIndex(int index) {
            P.setIndex(index);
            return this;
        }

        public SingleBanner build() {
            Log.d(TAG, "this \uff1d " + P);
            return P;
        }

    }

}
