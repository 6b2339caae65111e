package com.anythink.nativead.api;

/** Stand-in for the material of a native ad that a renderer shows (see ATNativeAdRenderer). */
public class CustomNativeAd {

    private final String mTitle;
    private final String mDescription;
    private final String mCallToAction;

    public CustomNativeAd(String title, String description, String callToAction) {
        mTitle = title;
        mDescription = description;
        mCallToAction = callToAction;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescriptionText() {
        return mDescription;
    }

    public String getCallToActionText() {
        return mCallToAction;
    }
}
