/*
 * Robolectric tests of the ad flow, driven through SDKCenter.playAdvertContent and
 * closeAdvertContent. The ad SDK's activity is read back from log lines under the "AnyThink" tag,
 * and Lua calls through Game.lua. Each test starts the game with Game.start, then moves the main
 * looper's clock with Game.idle so that delayed loads, colour ticks and countdowns run in
 * simulated time. Type 0 drives the native ad, 3 the reward video and 4 the interstitial.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdView;
import com.fkszp.cpa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static long count(String message) {
        // Only exact matches count, so a message repeated by a second load gives 2.
        return Collections.frequency(Game.log("AnyThink"), message);
    }

    private static int ctaColor(View adView) {
        // This assumes the button's background is a ColorDrawable, which is what
        // setBackgroundColor sets.
        return ((ColorDrawable) adView.findViewById(R.id.native_ad_cta).getBackground()).getColor();
    }

    /** Makes the next start a later one, on which the splash shows. */
    private static void storeFirstStart() {
        // commit, rather than apply, writes the value before the game starts reading the
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("blcskz_start_data", 0).edit()
                .putString("firstStartTime", "2026/01/01").commit();
    }

    @Test
    public void nativeAdAskedBeforeItLoadsShowsOnceLoadedAndHides() {
        AppActivity activity = Game.start().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ATNativeAdView adView = null;
        // The native ad view is found among the content root's children. If none is there, adView
        // stays null and the asserts below fail.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ATNativeAdView) adView = (ATNativeAdView) content.getChildAt(i);
        }

        SDKCenter.playAdvertContent(0, "");
        // Requested before the ad has loaded, the view stays hidden until the load completes.
        assertEquals(View.INVISIBLE, adView.getVisibility());
        Game.idle(500);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(((TextView) adView.findViewById(R.id.native_ad_title)).getText().toString().startsWith("Native ad "));
        assertEquals("Open", ((TextView) adView.findViewById(R.id.native_ad_cta)).getText().toString());
        // After one more 500 ms colour period the button must have changed colour.
        int color = ctaColor(adView);
        Game.idle(500);
        assertNotEquals(color, ctaColor(adView));

        ShadowLog.clear();
        SDKCenter.closeAdvertContent(0);
        assertEquals(View.INVISIBLE, adView.getVisibility());
        // Closing must not start another native load, so only the load from the start is logged.
        assertEquals(1, count("native load YOUR_NATIVE_PLACEMENT_ID"));
        color = ctaColor(adView);
        // Six 250 ms steps cover 1.5 s, or three colour periods, showing that the timer stopped on
        // close.
        for (int i = 0; i < 6; i++) {
            Game.idle(250);
            assertEquals(color, ctaColor(adView));
        }
    }

    @Test
    public void gameEndInterstitialShowsAndReloadsWhileBannerAndGameBeginAreOff() {
        Game.start();
        Game.idle(500);
        ShadowLog.clear();

        SDKCenter.playAdvertContent(2, "");
        SDKCenter.playAdvertContent(1, "");
        // Types 2 and 1 leave no AnyThink log at all, so nothing is loaded or shown for them.
        assertTrue(Game.log("AnyThink").isEmpty());

        SDKCenter.playAdvertContent(4, "");
        Game.idle(0);
        // Showing the interstitial is followed at once by a load of the next one.
        assertEquals("[interstitial show YOUR_INTERSTITIAL_PLACEMENT_ID, interstitial load YOUR_INTERSTITIAL_PLACEMENT_ID]",
                Game.log("AnyThink").toString());
    }

    @Test
    public void rewardVideoAskedBeforeReadyPlaysOnceLoadedAndRewards() {
        Game.start();

        SDKCenter.playAdvertContent(3, "gold");
        // The video has not loaded yet, so the player only sees a toast and Lua is not called.
        Game.idle(0);
        assertEquals("视频就绪后播放", ShadowToast.getTextOfLatestToast());
        assertTrue(Game.lua().isEmpty());
        // Once the load completes, the pending request plays, and both the start and the reward
        // callbacks carry the "gold" argument.
        Game.idle(500);
        assertEquals("[SDKCenter_onStartPlayingVideoAd(gold), SDKCenter_onRewardVideoAd(gold)]", Game.lua().toString());

        // reloaded after the close: a ready video plays at once
        Game.idle(500);
        ShadowLog.clear();
        // Clearing the log isolates the second play, whose callbacks arrive with no extra wait.
        SDKCenter.playAdvertContent(3, "gem");
        Game.idle(0);
        assertEquals("[SDKCenter_onStartPlayingVideoAd(gem), SDKCenter_onRewardVideoAd(gem)]", Game.lua().toString());
    }

    @Test
    public void splashOnALaterStartCountsDownAndGoes() {
        storeFirstStart();
        AppActivity activity = Game.start().get();
        TextView skip = activity.findViewById(R.id.splash_ad_skip);
        Game.idle(500);
        // After 500 ms the splash ad view has been added to its container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.splash_ad_container)).getChildCount());
        Game.idle(1000);
        // One second later the skip label shows the count down at 4.
        assertEquals("4| 跳过", skip.getText().toString());
        // the ticks run late by the frames between them, as on a device
        Game.idle(4500);
        // The splash layout has been removed, so the skip view is no longer found.
        assertNull(activity.findViewById(R.id.splash_ad_skip));
    }

    @Test
    public void splashWithoutFillGoesAtOnce() {
        storeFirstStart();
        String placement = ADHelper.mPlacementId_splash_all;
        // An empty placement id gives no fill. The finally block restores the static so that later
        // tests see the usual id.
        ADHelper.mPlacementId_splash_all = "";
        try {
            AppActivity activity = Game.start().get();
            assertTrue(activity.findViewById(R.id.splash_ad_skip) != null);
            Game.idle(500);
            assertNull(activity.findViewById(R.id.splash_ad_skip));
        } finally {
            ADHelper.mPlacementId_splash_all = placement;
        }
    }

    @Test
    public void lifecycleReachesTheNativeAd() {
        ActivityController<AppActivity> controller = Game.start();
        Game.idle(500);
        ShadowLog.clear();

        controller.pause().resume().destroy();
        // The ad's numbered title is stripped from each message, so the check does not depend on
        // which ad was loaded.
        assertEquals("[native onPause, native onResume, native destroy]",
                Game.log("AnyThink").stream().map(m -> m.replaceAll(" Native ad \\d+", "")).toList().toString());
    }
}
