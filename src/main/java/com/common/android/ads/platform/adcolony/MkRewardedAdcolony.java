/*
 * Serves AdColony rewarded video through the BaseInterstitial interface as one shared instance.
 * Construction reads the app id and comma-separated zone ids from manifest metadata, configures
 * AdColony with them and registers this object as the reward listener. preload asks for an ad on
 * the UI thread, taking zones in turn and allowing one request at a time, and the interstitial
 * listener records the filled ad or, on no fill, asks the base reload timer to send message 60004,
 * which the reload handler turns back into preload. show plays the loaded ad or starts a preload,
 * closing the ad reports a collapse and preloads again, and onReward passes the reward name and
 * amount to a rewarded-capable listener.
 */
package com.common.android.ads.platform.adcolony;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MkRewardedAdcolony extends BaseInterstitial implements AdColonyRewardListener {

    private final String TAG = "MkRewardedAdcolony";

    /**
     * Shared by every getInstance caller; it is built with the first caller's context, and later
     * contexts are ignored.
     */
    private static MkRewardedAdcolony instance ;

    protected static final int MAX_REQUEST_TIMES = 3;

    protected int request_times = 0;

    /**
     * Built once in initListener and handed to every requestInterstitial call, so all fills and
     * failures land in the same callbacks.
     */
    protected AdColonyInterstitialListener listener;

    private AdColonyAdOptions ad_options;

    /**
     * Last filled ad, replaced on each fill; preload only issues a new request while this is null
     * or expired.
     */
    private AdColonyInterstitial ad;

    private String appid = null;

    /**
     * Zone of the most recent request, or null when the manifest gave no usable zone ids.
     */
    private String zoneid = null;

    protected boolean isSkipped;

    /**
     * The reload handler is created before initInterstitial, so it exists before any request can
     * fail and need a retry message.
     */
    private MkRewardedAdcolony(Context context) {
        super(context);
        initReloadHandler();
        initInterstitial();
    }

    public static MkRewardedAdcolony getInstance(Context context) {
        if (instance == null) {
            instance = new MkRewardedAdcolony(context);
        }
        return instance;
    }

    @Override
    public void initInterstitial() {
        adcolonyConfigure();
        AdColony.setRewardListener(this);
    }

    /**
     * Trimmed, non-empty zone ids in manifest order, with each id kept only once.
     */
    private List<String> mAdZoneIDs = new ArrayList<>();

    private int getZoneIdCount(){
        return mAdZoneIDs.size();
    }

    /**
     * Advanced after every request and never reset; getCurrentZoneID reduces it modulo the zone
     * count.
     */
    private int mCurAdZoneIdIndex = 0;

    //Get zoneids
    private String[] getAllZoneIds() {
        // The tablet or phone key is read, and the whole string is split on commas. Single entries
        // are not trimmed here and may be empty, so "a, b,,a" gives ["a", " b", "", "a"]. Null is
        // returned when the key is absent.
        String zoneids = null;
        if (AdsTools.isTablet(context)) {
            zoneids = AdsTools.getMetaData(context, "Tablet_Rewarded_Zoneid");
        } else {
            zoneids = AdsTools.getMetaData(context, "Phone_Rewarded_Zoneid");
        }
        String[] zids = null;
        if (zoneids != null) {
            zids = zoneids.trim().split(",");
        }
        return zids;
    }
    //Init zoneids
    private void initIds() {
        // Turns the raw split into the rotation list: with "a, b,,a" the entries become a, b,
        // empty and a, and only a and b are kept.
        String[] tmp = getAllZoneIds();
        if (tmp != null) {
            for (int i = 0; i < tmp.length; i++) {
                String adid= tmp[i].trim();
                Log.d(TAG,"adunit [" + i + "] = " + adid);
                if (!TextUtils.isEmpty(adid)) {
                    if (mAdZoneIDs != null && !mAdZoneIDs.contains(adid)) {
                        mAdZoneIDs.add(adid);
                    }
                }
            }
        }
    }
    //Request a rewarded ad for the next zone
    @Override
    public void preload() {
        // Nothing is requested unless the context is an Activity. The lock only covers posting the
        // task, and the checks below run later on the UI thread.
        if (isDebug) {
            Log.i(TAG, "JavaLog Rewarded ads preload()");
        }
        synchronized (this) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // bWaittingLoaded blocks a second request while one is outstanding. It is
                        // cleared on fill, on no fill and on expiry.
                        if (!bWaittingLoaded) {
                            if (ad == null || ad.isExpired()) {
                                bWaittingLoaded = true;
                                // The zone is read before the index moves, so zones [a, b] are
                                // asked in the order a, b, a, b.
                                zoneid = getCurrentZoneID();
                                mCurAdZoneIdIndex++;
                                Log.d(TAG, "requestInterstitial zoneid =" + zoneid);
                                 AdColony.requestInterstitial(zoneid, listener);
                                adsActionAnalystics("ads", "request","rewarded");
                            }
                        } else {
                            Log.d(TAG, "preload is already started,waitting the task done");
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean isPreloaded() {
        // True from a fill until the ad fails to fill, expires or is closed.
        return isLoaded;
    }

    @Override
    public boolean show() {
        if (isDebug) {
            Log.i(TAG, "Javalog show Rewarded ads");
        }
        // isAdsShowing is set in onOpened and cleared in the delayed collapse, so a repeat call
        // during playback does not start a second show.
        if (isAdsShowing) {
            return true;
        }
        // Requires the context to be an Activity for the cast. The method returns true once the
        // show is posted, before the ad has actually opened.
        if (isPreloaded() && context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(ad!=null) {
                        ad.show();
                    }
                }
            });
            return true;
        } else {
            // When nothing is loaded yet, the call turns into a load request and reports false.
            preload();
            return false;
        }
    }

    @Override
    public void setAutoShow(boolean isAuto) {
        isAutoShow = isAuto;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    @Override
    public void onDestroy() {

    }

    private void adcolonyConfigure() {
        // The listener is created first, so it is non-null before configure or any request.
        initListener();
        appid = AdsTools.getMetaData(context, "Rewarded AppID");
        initIds();
        zoneid = getCurrentZoneID();
        String adinfo = "Appid:" + appid + ";Zoneids:"+Arrays.toString(getAllZoneIds());
        Log.d(TAG,"adcolony appid&zoneids:"+adinfo);
        // The logged and stored info lists the raw manifest split, not the de-duplicated list that
        // configure receives.
        setAdId(adinfo);
        AdColonyAppOptions options = new AdColonyAppOptions();
        // configure gets the trimmed, de-duplicated zone ids that the requests use.
        AdColony.configure((Activity) context, options, appid, mAdZoneIDs.toArray(new String[0]));
    }

    private String getCurrentZoneID(){
        // Round-robin over the zone list: with zones [a,b,c] and index 4, 4 % 3 = 1 picks b. With
        // no zone ids there is no zone, and its request is not filled.
        int index = getZoneIdCount() == 0 ? 0 : mCurAdZoneIdIndex % getZoneIdCount();
        return getZoneIdCount() == 0 ? null : mAdZoneIDs.get(index);
    }

    /**
     * Runs 300 ms after onClosed on the main looper. It clears the showing and loaded flags,
     * notifies the listener, then preloads the next ad.
     */
    private void notifyRewardCollapse(){
        //For adcolony ,it's to put handler to adjust when the video was collapsed
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDebug) {
                    Log.i(TAG, "JavaLog: rewarded video collposed");
                }
                isAdsShowing = false;
                if (adsListener != null) {
                    adsListener.onAdsCollapsed(AdType.AdTypeRewardedAds);
                }
                adsActionAnalystics("ads", "collapse", "rewarded");
                isLoaded = false;
                preload();
            }
        }, 300);
    }

    /**
     * Called from onRequestFilled after the ad is stored. Cancelling the reload timer stops an
     * earlier no-fill retry from firing a request now.
     */
    private void notifyRewardLoaded(){
        if (isDebug){
            Log.i(TAG, "JavaLog onRewardedVideoLoadSuccess.");
        }
        if (adsListener != null) {
            adsListener.onAdsLoaded(AdType.AdTypeRewardedAds);
        }
        adsActionAnalystics("ads", "load", "rewarded");
        isLoaded = true;
        bWaittingLoaded = false;
        cancelReloadTimer();
    }

    @Override
    public void onReward(AdColonyReward adColonyReward) {
        // Only successful rewards are forwarded or counted; a failed reward produces no callback.
        if (adColonyReward.success()) {
            String name = adColonyReward.getRewardName();
            int amount = adColonyReward.getRewardAmount();
            if (isDebug) {
                Log.i(TAG, "JavaLog onRewarded.");
                Log.i(TAG, "JavaLog Reward name : " + name);
                Log.i(TAG, "JavaLog Reward amount : " + amount);
            }
            isSkipped = false;
            // The instanceof test also rules out null, and a plain AdsListener never hears about
            // rewards.
            if (adsListener != null && adsListener instanceof AdsListenerWithRewarded) {
                ((AdsListenerWithRewarded) adsListener).onRewarded(name, amount, isSkipped);
            }
            //for rewarded named "collapse"
            adsActionAnalystics("ads", "collapse", "rewarded");
        }
    }

    // /Handler===============
    private void initReloadHandler() {
        // Built once on the main looper. Message 60004 is the code onRequestNotFilled passes to
        // resetReloadTimer, and any other message is ignored.
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 60004:
                            preload();
                            break;
                    }
                }
            };
        }
    }
    //LIsteners
    private void initListener() {
        if (listener == null) {
            listener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                    // The ad is stored before the loaded notice, so a show triggered by that
                    // notice finds it.
                    ad = adColonyInterstitial;
                    notifyRewardLoaded();
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    // Both flags are cleared so the retry's preload is allowed to request again.
                    // The delay comes from the base class's mReloadInterval.
                    isLoaded = false;
                    bWaittingLoaded = false;
                    if (isDebug) {
                        Log.i(TAG, "JavaLog: rewarded video is not available with an error，will try to reload after 10s.");
                    }
                    if (adsListener != null) {
                        adsListener.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.UNSPECIFIED);
                    }
                    resetReloadTimer(MkRewardedAdcolony.this.mReloadInterval,
                            60004);
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {

                    if (isDebug) {
                        Log.i(TAG, "JavaLog onRewardedVideoExpanded.");
                    }
                    if (adsListener != null) {
                        adsListener.onAdsExpanded(AdType.AdTypeRewardedAds);
                    }
                    adsActionAnalystics("ads", "impression", "rewarded");
                    // Marks playback as started, which show checks to avoid a second show.
                    isAdsShowing = true;
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    notifyRewardCollapse();
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    // Clearing bWaittingLoaded lets this preload through, and because the ad has
                    // expired the request is actually issued.
                    Log.e(TAG, "Rewarded video was expired...will request new one!");
                    isLoaded = false;
                    bWaittingLoaded = false;
                    preload();
                }

            };
        }
    }
}
