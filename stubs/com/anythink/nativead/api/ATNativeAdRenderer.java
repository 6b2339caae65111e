package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the app's side of a self-rendered native ad (see com.anythink.core.api.ATSDK):
 * the app creates the ad's view and fills it from the ad.
 */
public interface ATNativeAdRenderer<T extends CustomNativeAd> {
    View createView(Context context, int networkFirmId);

    void renderAdView(View view, T ad);
}
