/*
 * Renders an AnyThink native ad into an inflated layout and animates its call-to-action button.
 * createView builds and sizes the views and stores the button, and renderAdView fills in the ad's
 * texts. startColorTimer and closeColorTimer drive a main-thread Runnable that switches the
 * button's background every 500 ms and reposts itself until removed. createView must run before
 * the timer starts, because the tick uses the stored button.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.CustomNativeAd;
import com.fkszp.cpa.R;

/**
 * Draws the native ad from R.layout.native_ad: title, description and a call-to-action button,
 * sized from the screen. While the ad shows, a timer switches the button between two colours.
 */
class CustomNativeADRender implements ATNativeAdRenderer<CustomNativeAd> {

    private static final int[] CTA_COLORS = {0xFFE65C00, 0xFF2E7D32};
    private static final long COLOR_PERIOD_MS = 500;

    private final Context mContext;
    private final Point mScreenPoint;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Button mCtaButton;
    /**
     * Index into CTA_COLORS of the colour shown now. It outlives each view, so a new view starts
     * with the last colour shown.
     */
    private int mColorIndex = 0;

    private final Runnable mColorTick = new Runnable() {
        @Override
        public void run() {
            // The modulo keeps the index cycling 0, 1, 0, … for any number of colours.
            mColorIndex = (mColorIndex + 1) % CTA_COLORS.length;
            mCtaButton.setBackgroundColor(CTA_COLORS[mColorIndex]);
            // Reposting itself makes the tick repeat until closeColorTimer removes it.
            mHandler.postDelayed(this, COLOR_PERIOD_MS);
        }
    };

    CustomNativeADRender(Context context, Point screenPoint) {
        mContext = context;
        mScreenPoint = screenPoint;
    }

    @Override
    public View createView(Context context, int networkFirmId) {
        // The layout is inflated with the constructor's context, not the one passed in.
        View view = View.inflate(mContext, R.layout.native_ad, null);
        // The texts take up to four fifths of the screen's width, the button a quarter.
        int textWidth = mScreenPoint.x * 4 / 5;
        ((TextView) view.findViewById(R.id.native_ad_title)).setMaxWidth(textWidth);
        ((TextView) view.findViewById(R.id.native_ad_desc)).setMaxWidth(textWidth);
        mCtaButton = view.findViewById(R.id.native_ad_cta);
        // Example: a 1080-pixel-wide screen gives texts up to 864 pixels wide and a 270-pixel
        // button.
        mCtaButton.setWidth(mScreenPoint.x / 4);
        mCtaButton.setBackgroundColor(CTA_COLORS[mColorIndex]);
        return view;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        ((TextView) view.findViewById(R.id.native_ad_title)).setText(ad.getTitle());
        ((TextView) view.findViewById(R.id.native_ad_desc)).setText(ad.getDescriptionText());
        ((TextView) view.findViewById(R.id.native_ad_cta)).setText(ad.getCallToActionText());
    }

    void startColorTimer() {
        // Removing first means repeated starts keep one tick pending instead of stacking several.
        mHandler.removeCallbacks(mColorTick);
        mHandler.postDelayed(mColorTick, COLOR_PERIOD_MS);
    }

    void closeColorTimer() {
        mHandler.removeCallbacks(mColorTick);
    }
}
