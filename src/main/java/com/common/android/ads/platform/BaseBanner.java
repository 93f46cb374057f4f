/*
 * Holds what every banner shares: the Activity given as the context, a debug flag read from the
 * app's debuggable flag, and the app's listener. The Activity's content view is looked up once,
 * when the banner is built. Subclasses set up their views in initBanner and implement the load,
 * show, remove, destory and layout calls.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.tools.AdsLog;

/**
 * Base of the banner ads: the app's Activity, its listener, and the Activity's content view that
 * the banner container is added to.
 */
public abstract class BaseBanner {

    protected Context context;

    protected boolean isDebug;

    protected AdsListener adsListener;

    protected FrameLayout.LayoutParams adViewLayoutParams;

    protected ViewGroup adViewContainer;

    /**
     * The context must be an Activity, because the cast throws ClassCastException for any other
     * Context, such as the Application.
     */
    protected BaseBanner(Context context) {
        this.context = context;
        isDebug = AdsLog.isDebug(context);
        adViewContainer = ((Activity) context).findViewById(android.R.id.content);
    }

    protected abstract void initBanner();

    public abstract void preload();

    public abstract void show();

    public abstract void destory();

    public abstract void remove();

    public abstract void setLayout(FrameLayout.LayoutParams layout);

    public abstract View getAdView();

    /**
     * A listener set here replaces any earlier one, and null is stored as it is.
     */
    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }
}
