package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

/** Stand-in for the native ad's close-button callback (see com.anythink.core.api.ATSDK). */
public interface ATNativeDislikeListener {
    void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity);
}
