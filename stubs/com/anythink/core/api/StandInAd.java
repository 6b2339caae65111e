package com.anythink.core.api;

import android.util.Log;

/**
 * The load and ready state that the stand-in's formats share (see ATSDK): a load fills for a
 * non-empty placement id and fails for an empty one; an ad is ready from its fill until it is
 * taken for a show.
 */
public abstract class StandInAd {

    private final String mKind;
    private final String mPlacementId;
    private boolean mReady;
    private boolean mLoading;

    protected StandInAd(String kind, String placementId) {
        mKind = kind;
        mPlacementId = placementId;
    }

    /** Starts a load, answered after ATSDK.LOAD_MS; a load asked for during another joins it. */
    public void load() {
        Log.i(ATSDK.TAG, mKind + (mLoading ? " load, already loading " : " load ") + mPlacementId);
        if (mLoading) return;
        mLoading = true;
        ATSDK.answer(ATSDK.LOAD_MS, () -> {
            mLoading = false;
            if (mPlacementId == null || mPlacementId.isEmpty()) {
                onLoadFailed(new AdError("4001", "no fill: empty placement id"));
            } else {
                mReady = true;
                onLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return mReady;
    }

    /** Takes the filled ad for a show; false, and logged, when there is none. */
    protected boolean takeForShow() {
        Log.i(ATSDK.TAG, mKind + (mReady ? " show " : " show, not ready ") + mPlacementId);
        boolean ready = mReady;
        mReady = false;
        return ready;
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(AdError error);
}
