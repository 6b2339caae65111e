package com.anythink.rewardvideo.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

/**
 * Stand-in for a reward video (see com.anythink.core.api.ATSDK): a shown video starts, plays to
 * its end, rewards and closes by itself.
 */
public class ATRewardVideoAd extends StandInAd {

    private ATRewardVideoListener mListener;

    public ATRewardVideoAd(Context context, String placementId) {
        super("reward video", placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        mListener = listener;
    }

    /**
     * Plays no video: start, reward, end and close follow at once, where the real SDK waits for
     * playback and the user.
     */
    public void show() {
        if (!takeForShow()) return;
        ATSDK.answer(0, () -> {
            mListener.onRewardedVideoAdPlayStart(new ATAdInfo());
            mListener.onReward(new ATAdInfo());
            mListener.onRewardedVideoAdPlayEnd(new ATAdInfo());
            mListener.onRewardedVideoAdClosed(new ATAdInfo());
        });
    }

    @Override
    protected void onLoaded() {
        mListener.onRewardedVideoAdLoaded();
    }

    @Override
    protected void onLoadFailed(AdError error) {
        mListener.onRewardedVideoAdFailed(error);
    }
}
