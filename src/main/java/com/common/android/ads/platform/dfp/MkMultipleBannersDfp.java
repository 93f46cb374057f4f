/*
 * Rotates several DFP banner units inside one bottom-anchored FrameLayout, kept as one shared
 * instance. Construction sizes that parent, builds one SingleBanner per comma-separated unit id
 * from manifest metadata, and creates a main-looper handler. show attaches the parent to
 * adViewContainer and starts the turn cycle: the first loaded banner is shown at once, then a
 * one-shot Timer computes the next index every mTurnInterval seconds and posts it to the handler,
 * which shows that banner and schedules the next turn. remove and destory cancel the cycle and
 * detach the parent, and destory also destroys and drops every banner.
 */
package com.common.android.ads.platform.dfp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * @ClassName: MkMultipleBannersDfp
 * @Description: Mul-Banner ads
 *
 */
public class MkMultipleBannersDfp extends BaseBanner {

    /**
     * Shared by all getInstance callers; it keeps the context of the first one.
     */
    private static MkMultipleBannersDfp instance;

    private static String TAG = "MkMultipleBannersDfp";

    /**
     * Common parent of every banner's view. It stays null when the tablet size lookup fails, and
     * show, remove and setLayout then do nothing with it.
     */
    private FrameLayout mAdviewsParent;

    /**
     * Banners in manifest order. Each banner's own index equals its position here, which
     * showAdAtTop relies on.
     */
    private List<SingleBanner> mContainer = new ArrayList<>();

    /**
     * Seconds of rotation counted so far. It is zero only until the first timer fires and is never
     * reset, so the immediate first showing in startCheckTurns happens only once per instance.
     */
    private long mTimeCounter = 0;

    /**
     * Seconds between turns; it is multiplied by 1000 for the Timer.
     */
    private int mTurnInterval = 15;

    private final int MSG_CHECK_TURN = 0x20000;

    private Handler mHandler;

    /**
     * One-shot timer, created anew for each turn and set to null when cancelled.
     */
    private Timer mCheckTurnTimer;

    /**
     * Index of the banner now on top, or -1 before any has been shown; it is used to detach that
     * banner before the next one goes up.
     */
    private int mLastBannerIndex = -1;

    private Context mContext;

    protected MkMultipleBannersDfp(final Context context) {
        super(context);
        mContext = context;
        initBanner();
    }
    public static MkMultipleBannersDfp getInstance(final Context context) {
        if (instance == null) {
            instance = new MkMultipleBannersDfp(context);
        }
        return instance;
    }

    //Create container to show ads for banner
    private void createAdsViewParent() {
        // Phones use 320x50 dp. Tablets use the size from AdsTools, and if that is missing the
        // method returns without creating the parent.
        int w = 320;
        int h = 50;
        if (AdsTools.isTablet(context)){
            int[] adjustSize = AdsTools.getAdjustBannerSize4Tablet(context);
            if(adjustSize != null){
                w = adjustSize[0];
                h = adjustSize[1];
            }else {
                Log.e(TAG,"Get banner size for tablet wrong!!!!!");
                return;
            }
        }
        // The dp sizes are converted to pixels, and the int casts below drop any fraction.
        float width = AdsTools.convertDpToPixel(w);
        float height = AdsTools.convertDpToPixel(h);

        mAdviewsParent = new FrameLayout(context);
        //Align bottom of the screen
        adViewLayoutParams = new FrameLayout.LayoutParams((int) width, (int) height, Gravity.BOTTOM | Gravity.CENTER);
        mAdviewsParent.setLayoutParams(adViewLayoutParams);
    }

    private int getAdsCount(){
        return mContainer.size();
    }
    //Init ids for banner from Manifest
    private void initBannerIds(){
        // A missing key leaves the container empty, and preload, rotation and destory then skip
        // all banner work.
        String adids = null;
        if (AdsTools.isTablet(context)) {
            adids = AdsTools.getMetaData(context, "Pad Banner");
        } else {
            adids = AdsTools.getMetaData(context, "Phone Banner");
        }
        if (adids != null) {
            // Each entry is trimmed and empty entries are dropped, so "u1, ,u2" yields two
            // banners.
            String[] tmp = adids.split(",");
            if(tmp != null){
                for(int j = 0;j < tmp.length;j++){
                    String adid = tmp[j].trim();
                    AdsLog.d(mContext,TAG,"adunit [" + j + "] = " + adid);
                    if(!TextUtils.isEmpty(adid)) {
                        // Each banner gets its position in mContainer as its index, which is what
                        // showAdAtTop looks it up by; empty entries are skipped.
                        SingleBanner sb = new SingleBanner.Builder((Activity)context).setAdListener(adsListener).setAdUnitId(adid).setContainer(mContainer).setAdViewParent(mAdviewsParent).setIndex(mContainer.size()).build();
                        if(mContainer != null  && !mContainer.contains(sb)){
                            mContainer.add(sb);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setAdsListener(AdsListener adsListener) {
        super.setAdsListener(adsListener);
        // The banners are built before the app can hand in its listener, so it is passed on here.
        for (SingleBanner sb : mContainer) {
            sb.setAdsListener(adsListener);
        }
    }

    @Override
    protected void initBanner() {
        // The parent is created first so each banner built from the ids receives it; the handler
        // is created last.
        if (mAdviewsParent == null) {
            createAdsViewParent();
        }
        initBannerIds();

        initHandler();
    }

    @Override
    public void preload() {
       ((Activity)context).runOnUiThread(new Runnable() {
           @Override
           public void run() {
               if(mContainer != null && !mContainer.isEmpty()){
                   for(SingleBanner sb:mContainer){
                       sb.preload();
                   }
               }
           }
       });
    }

    @Override
    public synchronized void show() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDebug) {
                    Log.i(TAG, "JavaLog show Banner Ads.");
                }
                if (mAdviewsParent != null && mAdviewsParent.getParent() == null && context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdviewsParent.setLayoutParams(adViewLayoutParams);
                            mAdviewsParent.setVisibility(View.VISIBLE);
                            adViewContainer.addView(mAdviewsParent);
                            startCheckTurns();
                        }
                    });
                    if (adsListener != null) {
                        adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                    }
                }else if (mAdviewsParent != null && context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdviewsParent.setVisibility(View.VISIBLE);
                            if (adsListener != null) {
                                adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
                            }
                        }
                    });

                }
            }
        });
    }

    @Override
    public void destory() {
        // After the list is cleared, startCheckTurns does nothing until new banners are added.
        cancelTurnsTimer();
        remove();
        if(mContainer != null && !mContainer.isEmpty()){
            for(SingleBanner sb:mContainer){
                sb.destory();
            }
            mContainer.clear();
        }
    }

    @Override
    public void remove() {
        if (isDebug){
            Log.i(TAG, "JavaLog remove Banner Ads.");
        }
        synchronized (this) {
            // Only an attached parent is detached, and the turn cycle is stopped on the UI thread
            // together with the detach.
            if (mAdviewsParent != null && mAdviewsParent.getParent() != null && context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelTurnsTimer();
                        adViewContainer.removeView(mAdviewsParent);
                        if (adsListener != null) {
                            adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setLayout(FrameLayout.LayoutParams layout) {
        // A null layout or a non-Activity context is ignored. A stored layout is reused by the
        // next show.
        if (context instanceof Activity) {
            if (layout != null) {
                adViewLayoutParams = layout;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdviewsParent != null) {
                            //Set ads container with layout
                            mAdviewsParent.setLayoutParams(adViewLayoutParams);
                        }
                    }
                });
            }
        }
    }

    @Override
    public View getAdView() {
        // May be null when the parent could not be created.
        return mAdviewsParent;
    }
    //Handler====
    private void initHandler(){
        if(mHandler == null){
            mHandler = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what){
                        case MSG_CHECK_TURN:
                            // The Timer stores the index as a boxed Long.
                            long index = (long)msg.obj;
                            showAdAtTop(index);
                            // Rescheduling after each showing makes the rotation advance one turn
                            // per timer cycle.
                            startCheckTurns();
                            break;
                    }
                }
            };
        }
    }
    //Show ads with index
    private void showAdAtTop(final long index){
        // Locks the list so a turn does not run into a clear or an add.
        synchronized (mContainer){
            if(mContainer != null && !mContainer.isEmpty()){
                AdsLog.d(mContext,TAG,"call showAdAtTop (),index = "+(index+1));
                SingleBanner sb = mContainer.get((int)index);
                // An unloaded banner leaves the current one on top; the counter has already
                // advanced, so that banner's turn is skipped.
                if(sb != null && sb.isLoad()){
                    if(mLastBannerIndex > -1){
                        // Taken by position, which matches the stored banner index.
                        SingleBanner lastOne = mContainer.get(mLastBannerIndex);
                        if(lastOne != null){
                            lastOne.removeFromParent();
                        }
                    }
                    AdsLog.d(mContext,TAG,"index = "+(index+1)+",Ad show at top with unit id = "+sb.getAdUnitId());
                    sb.showAtTop();
                    mLastBannerIndex = sb.getIndex();
                }else {
                    AdsLog.d(mContext,TAG,"index = "+(index+1)+",Ad was not loaded... with unit id = "+sb.getAdUnitId());
                }
            }
        }
    }

    synchronized private void cancelTurnsTimer() {
        // Clearing the field lets resetTurnsTimer create a new timer. mHandler must already exist,
        // which initBanner ensures.
        if (mCheckTurnTimer != null) {
            mCheckTurnTimer.purge();
            mCheckTurnTimer.cancel();
            mCheckTurnTimer = null;
        }
        // A turn already handed to the main looper is dropped too, so it cannot restart the timer.
        mHandler.removeMessages(MSG_CHECK_TURN);
    }

    /**
     * Schedules a single run after the given milliseconds on the Timer thread. That run posts the
     * index to the main-looper handler, which calls startCheckTurns, and that calls this method
     * again.
     */
    protected synchronized void resetTurnsTimer(final int interval) {
        cancelTurnsTimer();
        mCheckTurnTimer = new Timer();
        AdsLog.d(mContext,TAG,"Create a new timer to check adview turns......<--->");
        mCheckTurnTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // mTimeCounter grows by mTurnInterval each turn. With 15 s and 3 banners, the
                // counter goes 15, 30, 45, giving indexes 1, 2, 0. startCheckTurns never starts it
                // for an empty container.
                mTimeCounter = mTimeCounter+mTurnInterval;
                Message msg = Message.obtain();
                msg.what = MSG_CHECK_TURN;
                long turnIndex = (mTimeCounter/mTurnInterval)%getAdsCount();
                msg.obj = turnIndex;
                mHandler.sendMessage(msg);
            }
        }, interval);
    }

    private void startCheckTurns() {
        // Needs the handler and at least one banner. The first time, the first loaded banner in
        // list order is shown at once by its own index, and if none is loaded nothing shows until
        // a turn finds one.
        if(mHandler != null && !mContainer.isEmpty()) {
            if (mTimeCounter == 0 && mContainer != null && !mContainer.isEmpty()) {//first
                for (SingleBanner sb : mContainer) {
                    if (sb.isLoad()) {
                        AdsLog.d(mContext,TAG,"First shown ad's index = "+(sb.getIndex()+1));
                        showAdAtTop(sb.getIndex());
                        break;
                    }
                }
            }
            resetTurnsTimer(mTurnInterval * 1000);
        }
    }

}
