package com.anythink.splashad.api;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

/**
 * Stand-in for a splash ad (see com.anythink.core.api.ATSDK). It starts loading when made; a fill shows in
 * the container, ticks each second with the milliseconds left of the timeout and dismisses at 0
 * or when the skip view is clicked.
 */
public class ATSplashAd extends StandInAd {

    private final Activity mActivity;
    private final ViewGroup mContainer;
    private final ATSplashAdListener mListener;
    private long mLeftMs;
    private boolean mDone;

    public ATSplashAd(Activity activity, ViewGroup container, View skipView, String placementId,
                      ATSplashAdListener listener, int fetchAdTimeout) {
        super("splash", placementId);
        mActivity = activity;
        mContainer = container;
        mListener = listener;
        // The stub counts the shown ad down from fetchAdTimeout; in the real SDK this timeout
        // bounds the load, and here a load never times out.
        mLeftMs = fetchAdTimeout;
        skipView.setOnClickListener(v -> dismiss());
        load();
    }

    @Override
    protected void onLoaded() {
        mListener.onAdLoaded();
        if (mDone || !takeForShow()) return;
        TextView ad = new TextView(mActivity);
        ad.setText("Splash ad");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        ad.setGravity(Gravity.CENTER);
        mContainer.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mListener.onAdShow(new ATAdInfo());
        ATSDK.answer(1000, this::tick);
    }

    private void tick() {
        if (mDone) return;
        mLeftMs -= 1000;
        if (mLeftMs <= 0) {
            dismiss();
            return;
        }
        mListener.onAdTick(mLeftMs);
        ATSDK.answer(1000, this::tick);
    }

    private void dismiss() {
        if (mDone) return;
        mDone = true;
        mContainer.removeAllViews();
        mListener.onAdDismiss(new ATAdInfo());
    }

    @Override
    protected void onLoadFailed(AdError error) {
        mListener.onNoAdError(error);
    }

    public void onDestory() {
        mDone = true;
    }
}
