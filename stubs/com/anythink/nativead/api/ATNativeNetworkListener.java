package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

/** Stand-in for the native load callbacks (see com.anythink.core.api.ATSDK). */
public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
