package com.anythink.interstitial.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

/** Stand-in for an interstitial (see com.anythink.core.api.ATSDK): a shown ad closes by itself. */
public class ATInterstitial extends StandInAd {

    private ATInterstitialListener mListener;

    public ATInterstitial(Context context, String placementId) {
        super("interstitial", placementId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        mListener = listener;
    }

    /**
     * Puts up no screen: show and close callbacks follow at once, where the real SDK closes only
     * when the user does.
     */
    public void show() {
        if (!takeForShow()) return;
        ATSDK.answer(0, () -> {
            mListener.onInterstitialAdShow(new ATAdInfo());
            mListener.onInterstitialAdClose(new ATAdInfo());
        });
    }

    @Override
    protected void onLoaded() {
        mListener.onInterstitialAdLoaded();
    }

    @Override
    protected void onLoadFailed(AdError error) {
        mListener.onInterstitialAdLoadFail(error);
    }
}
