package com.anythink.nativead.api;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.anythink.core.api.ATSDK;

/**
 * Stand-in for a filled native ad (see com.anythink.core.api.ATSDK). Rendering has the app's
 * renderer create its view, puts it into the ATNativeAdView and has the renderer fill it. The
 * stand-in raises no clicks, closes or video events.
 */
public class NativeAd {

    private final Context mContext;
    private final CustomNativeAd mAd;

    NativeAd(Context context, CustomNativeAd ad) {
        mContext = context;
        mAd = ad;
    }

    /**
     * The listener is not kept, so unlike the real SDK no onAdImpressed or onAdClicked ever
     * arrives.
     */
    public void setNativeEventListener(ATNativeEventListener listener) {
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
    }

    @SuppressWarnings("unchecked")
    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer renderer) {
        View adView = renderer.createView(mContext, 0);
        view.removeAllViews();
        view.addView(adView);
        renderer.renderAdView(adView, mAd);
    }

    public void prepare(ATNativeAdView view) {
        Log.i(ATSDK.TAG, "native prepare " + mAd.getTitle());
    }

    public void onResume() {
        Log.i(ATSDK.TAG, "native onResume " + mAd.getTitle());
    }

    public void onPause() {
        Log.i(ATSDK.TAG, "native onPause " + mAd.getTitle());
    }

    public void destory() {
        Log.i(ATSDK.TAG, "native destroy " + mAd.getTitle());
    }
}
