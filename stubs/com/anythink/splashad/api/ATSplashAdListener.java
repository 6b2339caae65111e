/*
 * onAdClick never fires in this stub.
 */
package com.anythink.splashad.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

/** Stand-in for the splash callbacks (see com.anythink.core.api.ATSDK). */
public interface ATSplashAdListener {
    void onNoAdError(AdError adError);

    void onAdLoaded();

    void onAdShow(ATAdInfo entity);

    void onAdClick(ATAdInfo entity);

    void onAdDismiss(ATAdInfo entity);

    void onAdTick(long millisUntilFinished);
}
