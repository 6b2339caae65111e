package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

/** Stand-in for a banner view (see com.anythink.core.api.ATSDK): a load fills or fails, no more. */
public class ATBannerView extends FrameLayout {

    private String mUnitId = "";
    private ATBannerListener mListener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setUnitId(String unitId) {
        mUnitId = unitId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        mListener = listener;
    }

    /**
     * Only loads: no banner is drawn into the view and no auto refresh follows, unlike the real
     * SDK.
     */
    public void loadAd() {
        new StandInAd("banner", mUnitId) {
            @Override
            protected void onLoaded() {
                mListener.onBannerLoaded();
            }

            @Override
            protected void onLoadFailed(AdError error) {
                mListener.onBannerFailed(error);
            }
        }.load();
    }
}
