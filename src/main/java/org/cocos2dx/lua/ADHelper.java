/*
 * Loads and displays the app's ads through the AnyThink SDK and reports reward-video outcomes to
 * Lua through SDKCenter. The decimal digits of mNeedShowAdType decide which formats are created
 * and shown. initSplashAdPlacement and initADObject build the views and start the first loads;
 * showAdvert and hideAdvert are then called with a type code. When an ad is requested but not
 * ready, a mPlaying flag is set and a load starts, and the matching load callback shows the ad
 * only if that flag is still set. The activity is expected to forward its destroy, resume and
 * pause events to onDestroy, onResume and onPause.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.fkszp.cpa.R;

import java.util.HashMap;
import java.util.Map;

class ADHelper {
    // Decimal digits select the enabled ad types: ones = native, tens = banner,
    // hundreds = interstitial (game begin), thousands = splash, ten-thousands = interstitial (game end)
    private static int mNeedShowAdType = SDKCenter.getNeedShowAdType();
    static String mPlacementId_splash_all = "YOUR_SPLASH_PLACEMENT_ID";
    private static String mPlacementId_native_all = "YOUR_NATIVE_PLACEMENT_ID";
    private static String mPlacementId_interstitial_all = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private static String mPlacementId_rewardvideo_all = "YOUR_REWARDVIDEO_PLACEMENT_ID";
    private static String mPlacementId_banner_all = "";

    /**
     * Activity that owns every ad view; each view is laid over its content with addContentView.
     */
    private Activity mActivity = null;
    /**
     * Screen size in pixels, filled by initADObject and used to place the native ad and size its
     * images.
     */
    private Point mScreenPoint = null;

    private ATBannerView mATBannerView = null;
    private CustomNativeADRender mCustomNativeADRender = null;
    private ATNativeAdView mATNativeAdView = null;
    private ATNative mATNative = null;
    private NativeAd mNativeAd = null;
    private ATInterstitial mATInterstitial = null;
    private ATRewardVideoAd mATRewardVideoAd = null;

    private ATSplashAd mATSplashAd = null;

    /**
     * Each mPlaying flag records that a show was requested. Load callbacks read it to decide
     * whether a freshly loaded ad is revealed, and hideAdvert or a close callback clears it.
     */
    private Boolean mPlayingBanner = false;
    private Boolean mPlayingNative = false;
    /**
     * True only between a successful native load and the next loadNativeAd call, which lets
     * showAdvert(0) reveal the ad at once instead of requesting one.
     */
    private Boolean mNativeLoaded = false;
    private Boolean mPlayingInterstitial = false;
    private Boolean mPlayingRewardVideo = false;
    /**
     * mRewardType holds the name passed to the last showAdvert(3). mRewardOnReward and
     * mRewardOnClosed record which of onReward and onRewardedVideoAdClosed arrived first, so the
     * reward is reported correctly in either order.
     */
    private String mRewardType = "";
    private Boolean mRewardOnReward = false;
    private Boolean mRewardOnClosed = false;

    ADHelper(Activity aActivity) {
        mActivity = aActivity;
    }

    void initSplashAdPlacement(){

        // The thousands digit gates the splash: with mNeedShowAdType 11011 the digit is 1 and the
        // splash is built, while with 10111 it is 0 and nothing is added.
        if(mNeedShowAdType/1000%10 == 0)
            return;

        // The splash layout covers the whole activity content and stays until the SDK reports no
        // ad or a dismissal; both of those callbacks remove it from its parent.
        final View splashView = View.inflate(mActivity, R.layout.splash_ad_show2, null);
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mActivity.addContentView(splashView, layoutParams);

        FrameLayout splashAdContainer = splashView.findViewById(R.id.splash_ad_container);
        final TextView textView = splashView.findViewById(R.id.splash_ad_skip);

        mATSplashAd = new ATSplashAd(mActivity, splashAdContainer, textView, mPlacementId_splash_all, new ATSplashAdListener() {

            @Override
            public void onNoAdError(AdError adError) {
                Log.i("BL-CSKZ", "SplashAd onNoAdError:" + adError.printStackTrace());

                // The parent is checked first because the view may already have been removed, so a
                // second removal attempt finds no parent and does nothing.
                ViewGroup parent = splashView != null ? (ViewGroup) splashView.getParent() : null;
                if (parent != null){
                    parent.removeView(splashView);
                }
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
            }

            @Override
            public void onAdClick(ATAdInfo entity) {

            }

            @Override
            public void onAdDismiss(ATAdInfo entity) {
                ViewGroup parent = splashView != null ? (ViewGroup) splashView.getParent() : null;
                if (parent != null){
                    parent.removeView(splashView);
                }
            }

            @Override
            public void onAdTick(long millisLeft) {
                // The division truncates, so 4300 ms left shows as "4| 跳过".
                textView.setText(String.valueOf(millisLeft/1000) + "| 跳过");
            }
        }, 5000);
    }

    /**
     * Converts density-independent pixels to pixels through SDKCenter, so every margin here scales
     * with screen density.
     */
    private int dip2px(float dp) {
        return SDKCenter.dip2px(dp);
    }

    /**
     * Must run before showAdvert, because showAdvert uses the banner, interstitial and reward
     * objects without null checks. It records the screen size, then builds each enabled format,
     * adds its view hidden and starts its first load; the reward video is built whatever the
     * digits say.
     */
    void initADObject(){
        mScreenPoint = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(mScreenPoint);

        // 原生
        if(mNeedShowAdType%10 != 0){
            // The native view is added once and reused: each loaded ad is rendered into it, and
            // only its visibility changes to show or hide it.
            mATNativeAdView = new ATNativeAdView(mActivity);
            mATNativeAdView.setVisibility(View.INVISIBLE);

            FrameLayout.LayoutParams nativeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nativeParams.leftMargin = dip2px(10);
            nativeParams.rightMargin = dip2px(10);
            // The ad starts below the middle of the screen; on a 1920-pixel-tall screen the top
            // margin is 960 pixels plus 20dp.
            nativeParams.topMargin = mScreenPoint.y / 2 + dip2px(20);
            mActivity.addContentView(mATNativeAdView, nativeParams);

            mCustomNativeADRender = new CustomNativeADRender(mActivity, mScreenPoint);

            mATNative = new ATNative(mActivity, mPlacementId_native_all, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    // The ad that this load replaces is released first.
                    if (mNativeAd != null) {
                        mNativeAd.destory();
                    }
                    // The ad is read from mATNative inside its own load callback. A null result
                    // starts another request rather than leaving the view empty.
                    mNativeAd = mATNative.getNativeAd();
                    if (mNativeAd != null) {
                        mNativeAd.setNativeEventListener(new ATNativeEventListener() {
                            @Override
                            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {

                            }

                            @Override
                            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {

                            }

                            @Override
                            public void onAdVideoStart(ATNativeAdView view) {

                            }

                            @Override
                            public void onAdVideoEnd(ATNativeAdView view) {

                            }

                            @Override
                            public void onAdVideoProgress(ATNativeAdView view, int progress) {

                            }
                        });

                        // Tapping the ad's close button goes through hideAdvert(0), which hides
                        // the view and also requests a replacement.
                        mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                            @Override
                            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                                hideAdvert(0);
                            }
                        });

                        // renderAdView fills the shared view through CustomNativeADRender before
                        // prepare is called on that same view.
                        mNativeAd.renderAdView(mATNativeAdView, mCustomNativeADRender);

                        // 自渲染广告主要素
                        mNativeAd.prepare(mATNativeAdView);

                        // The loaded flag lets a later showAdvert(0) reveal this ad without
                        // another request. If a show was already pending, the ad is revealed here
                        // and the colour timer is started.
                        mNativeLoaded = true;
                        if(mPlayingNative){
                            mATNativeAdView.requestLayout();
                            mATNativeAdView.invalidate();
                            mATNativeAdView.setVisibility(View.VISIBLE);
                            mCustomNativeADRender.startColorTimer();
                        }
                    } else {
                        Log.i("BL-CSKZ", "mNativeAd is null");
                        loadNativeAd();
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    Log.i("BL-CSKZ", "onNativeAdLoadFail:" + adError.printStackTrace());
                }
            });

            // 将图片尺寸设置进localExtra
            Map<String, Object> localExtra = new HashMap<>();
            // Image width is the screen width minus 40dp, and height is that width divided by
            // 1.26, truncated; a 1000-pixel width gives a 793-pixel height.
            int imageWidth = mScreenPoint.x - dip2px(40f);
            localExtra.put("tt_image_width", imageWidth);
            localExtra.put("tt_image_height", (int) (imageWidth / 1.26));
            mATNative.setLocalExtra(localExtra);

            // The first native request is made while hidden, so an ad can be ready by the time
            // showAdvert(0) is called.
            mPlayingNative = false;
            loadNativeAd();
        }

        // Banner
        if(mNeedShowAdType/10%10 != 0){
            // The banner is added hidden and is not loaded here. Each showAdvert(1) starts a load,
            // and onBannerLoaded reveals the banner only while mPlayingBanner is still set.
            mATBannerView = new ATBannerView(mActivity);
            mATBannerView.setUnitId(mPlacementId_banner_all);
            mATBannerView.setVisibility(View.INVISIBLE);

            mATBannerView.setBannerAdListener(new ATBannerListener() {
                @Override
                public void onBannerLoaded() {
                    // If hideAdvert(1) ran before the load finished, the flag is false and the
                    // banner stays hidden.
                    if(mPlayingBanner){
                        mATBannerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onBannerFailed(AdError adError) {
                    Log.i("BL-CSKZ", "onBannerFailed:" + adError.printStackTrace());
                }

                @Override
                public void onBannerClicked(ATAdInfo entity) {

                }

                @Override
                public void onBannerShow(ATAdInfo entity) {

                }

                @Override
                public void onBannerClose(ATAdInfo entity) {
                    // A closed banner is hidden, but mPlayingBanner is left unchanged.
                    mATBannerView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onBannerAutoRefreshed(ATAdInfo entity) {

                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {

                }
            });

            // The banner takes an 80dp strip at the bottom centre, 5dp above the bottom edge.
            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(80));
            bannerParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
            bannerParams.bottomMargin = dip2px(5);
            mActivity.addContentView(mATBannerView, bannerParams);

            mPlayingBanner = false;
        }

        // 插屏
        if(mNeedShowAdType/100 % 10 != 0 || mNeedShowAdType/10000 % 10 != 0)
        {
            // One interstitial serves both the game-begin slot (type 2) and the game-end slot
            // (type 4), so it is created when either the hundreds or the ten-thousands digit is
            // non-zero.
            mATInterstitial = new ATInterstitial(mActivity, mPlacementId_interstitial_all);
            mATInterstitial.setAdListener(new ATInterstitialListener() {
                //插屏广告加载完成
                @Override
                public void onInterstitialAdLoaded() {
                    // Shows the ad only when showAdvert found none ready and left a pending
                    // request.
                    if(mPlayingInterstitial){
                        mATInterstitial.show();
                    }
                }

                //插屏广告加载失败回调
                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    Log.i("BL-CSKZ", "onInterstitialAdLoadFail:" + adError.printStackTrace());
                }

                //插屏广告点击回调
                @Override
                public void onInterstitialAdClicked(ATAdInfo entity) {

                }

                //插屏广告展示回调
                @Override
                public void onInterstitialAdShow(ATAdInfo entity) {

                }

                //插屏广告关闭回调
                @Override
                public void onInterstitialAdClose(ATAdInfo entity) {
                    // After each close the pending flag is cleared and the next ad is preloaded,
                    // so a later showAdvert can find one ready.
                    mPlayingInterstitial = false;
                    mATInterstitial.load();
                }


                //视频开始播放
                @Override
                public void onInterstitialAdVideoStart(ATAdInfo entity) {

                }

                //视频播放结束
                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo entity) {

                }

                //视频播放碰到错误
                @Override
                public void onInterstitialAdVideoError(AdError adError) {

                }
            });

            // The initial load is a preload: with the flag false, onInterstitialAdLoaded does not
            // show the ad.
            mPlayingInterstitial = false;
            mATInterstitial.load();
        }

        // 视频初始化
        mATRewardVideoAd = new ATRewardVideoAd(mActivity, mPlacementId_rewardvideo_all);

        // Unlike the other formats, the reward video is not gated by any digit of mNeedShowAdType.
        mATRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if(mPlayingRewardVideo){
                    mATRewardVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.i("BL-CSKZ", "onRewardedVideoAdFailed:" + adError.printStackTrace());
                // A failure with any code other than "2005" is shown to the player as a toast; a
                // "2005" failure is only logged.
                if (!adError.getCode().equals("2005")){
                    SDKCenter.showInToast("视频加载失败，请稍候重试");
                }
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                // Lua is told that playback started, along with the reward name set by the last
                // showAdvert(3).
                SDKCenter.callLuaFunction("SDKCenter_onStartPlayingVideoAd", mRewardType);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {

            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                Log.i("BL-CSKZ", "onRewardedVideoAdPlayFailed:" + adError.printStackTrace());
                SDKCenter.showInToast("视频播放失败，请稍候重试");
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                // This guard stops a repeated close callback from reloading again or notifying Lua
                // twice.
                if(mRewardOnClosed){
                    return;
                }
                mPlayingRewardVideo = false;
                mATRewardVideoAd.load();

                mRewardOnClosed = true;

                // If onReward came first, mRewardOnReward is true and Lua receives mRewardType. If
                // the close comes first, Lua receives "NoReward" now and, should onReward follow,
                // a second call with mRewardType.
                String rewardName = "NoReward";
                if(mRewardOnReward){
                    rewardName = mRewardType;
                }
                Log.i("BL-CSKZ", "onRewardedVideoAdClosed reward: " + rewardName);
                SDKCenter.callLuaFunction("SDKCenter_onRewardVideoAd", rewardName);
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {

            }

            @Override
            public void onReward(ATAdInfo entity) {
                // A reward that arrives after the close is reported directly; one that arrives
                // before is only recorded, for the close handler to report.
                if(mRewardOnClosed){
                    Log.i("BL-CSKZ", "onReward reward: " + mRewardType);
                    SDKCenter.callLuaFunction("SDKCenter_onRewardVideoAd", mRewardType);
                }
                else{
                    mRewardOnReward = true;
                }
            }
        });

        // The first reward video is preloaded without being shown.
        mPlayingRewardVideo = false;
        mATRewardVideoAd.load();
    }

    /**
     * Clears the loaded flag before requesting, so showAdvert(0) cannot reveal the previous ad
     * while the new one loads. mATNative is null when the native digit is zero, and then no
     * request is made.
     */
    private void loadNativeAd() {
        mNativeLoaded = false;
        if (mATNative != null){
            mATNative.makeAdRequest();
        }
    }

    // type: 0 = native, 1 = banner, 2 = interstitial (game begin), 3 = reward video, 4 = interstitial (game end)
    void showAdvert(int type, String weaponName) {
        // Codes other than 0 to 4 match no branch and do nothing.
        if(0 == type){
            if(mNeedShowAdType%10 == 0){
                return;
            }
            // The pending flag is set before the loaded check, so that when no ad is ready,
            // onNativeAdLoaded reveals the one being requested.
            mPlayingNative = true;

            if(mNativeLoaded){
                mATNativeAdView.requestLayout();
                mATNativeAdView.invalidate();
                mATNativeAdView.setVisibility(View.VISIBLE);

                if (mCustomNativeADRender != null) {
                    mCustomNativeADRender.startColorTimer();
                }
            }
            else{
                loadNativeAd();
            }
        }
        else if(1 == type){
            if(mNeedShowAdType/10%10 == 0){
                return;
            }
            mPlayingBanner = true;
            // The banner becomes visible later, in onBannerLoaded, not here.
            mATBannerView.loadAd();
        }
        else if(2 == type || 4 == type){
            if(2 == type && mNeedShowAdType/100%10 == 0){
                return;
            }
            if(4 == type && mNeedShowAdType/10000%10 == 0){
                return;
            }

            // A ready ad is shown at once; otherwise the request stays pending and
            // onInterstitialAdLoaded shows the ad when its load completes.
            if (mATInterstitial.isAdReady()) {
                mATInterstitial.show();
            } else {
                mPlayingInterstitial = true;
                mATInterstitial.load();
            }
        }
        else if(3 == type){
            // Type 3 has no digit check. Both reward flags are reset and the reward name is stored
            // before showing, so the callbacks of this playback start from a clean state.
            mRewardOnClosed = false;
            mRewardOnReward = false;
            mRewardType = weaponName;

            if (mATRewardVideoAd.isAdReady()) {
                mATRewardVideoAd.show();
            }
            else{
                // When no video is ready, the player is told by toast, and the video plays from
                // onRewardedVideoAdLoaded once it loads.
                SDKCenter.showInToast("视频就绪后播放");
                mPlayingRewardVideo = true;
                mATRewardVideoAd.load();
            }
        }
    }

    /**
     * Only types 0 and 1 have a hide action; any other code is ignored.
     */
    void hideAdvert(int type){
        if(0 == type){
            mPlayingNative = false;

            if (mCustomNativeADRender != null) {
                mCustomNativeADRender.closeColorTimer();
            }

            if(mATNativeAdView != null){
                mATNativeAdView.setVisibility(View.INVISIBLE);
                // Hiding the native ad immediately requests the next one, so a later show displays
                // a newly loaded ad rather than the one just hidden.
                loadNativeAd();
            }
        }
        else if(1 == type){
            mPlayingBanner = false;
            if(mATBannerView != null){
                mATBannerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Releases the current native ad and the splash ad; each call is skipped when its object was
     * never created.
     */
    void onDestroy(){

        if(null != mNativeAd)
            mNativeAd.destory();

        if(null != mATSplashAd)
            mATSplashAd.onDestory();
    }

    /**
     * Resume and pause are forwarded only to the current native ad; other formats receive no
     * lifecycle calls here.
     */
    void onResume(){
        if(null != mNativeAd)
            mNativeAd.onResume();
    }

    void onPause(){
        if(null != mNativeAd)
            mNativeAd.onPause();
    }
}
