package com.anythink.nativead.api;

import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

import java.util.Map;

/**
 * Stand-in for a native ad placement (see com.anythink.core.api.ATSDK): each filled request makes
 * one NativeAd, which getNativeAd hands out once.
 */
public class ATNative extends StandInAd {

    private static int sFilled;
    private final Context mContext;
    private final ATNativeNetworkListener mListener;
    private NativeAd mNativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        super("native", placementId);
        mContext = context;
        mListener = listener;
    }

    /**
     * Only logs the extras, which the real SDK passes on to the ad request.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
        Log.d(ATSDK.TAG, "native localExtra " + localExtra);
    }

    public void makeAdRequest() {
        load();
    }

    public NativeAd getNativeAd() {
        NativeAd ad = mNativeAd;
        mNativeAd = null;
        return ad;
    }

    @Override
    protected void onLoaded() {
        sFilled++;
        mNativeAd = new NativeAd(mContext, new CustomNativeAd("Native ad " + sFilled, "Stand-in native ad number " + sFilled, "Open"));
        mListener.onNativeAdLoaded();
    }

    @Override
    protected void onLoadFailed(AdError error) {
        mListener.onNativeAdLoadFail(error);
    }
}
