/*
 * Robolectric tests of the game's start. They check that the SDKs initialise, that the first start
 * time is stored, that the enabled ads are loaded, and that SDKCenter.auth answers Lua only after
 * init. Each test starts through Game.start and reads its results from ShadowLog, shared
 * preferences and toasts.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The start; also the README's start command, which prints the app's log. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startSetsUpTheSdksAndTheAds() {
        Game.start();
        Context app = RuntimeEnvironment.getApplication();

        assertTrue(Game.log("ShareInstall").contains("init com.fkszp.cpa"));
        assertTrue(Game.log("TrackingIO").contains("start YOUR_TRACKINGIO_APP_KEY _default_"));
        // The first start time is stored as yyyy/MM/dd in the default locale, so the test formats
        // today the same way.
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
        assertEquals(today, app.getSharedPreferences("blcskz_start_data", 0).getString("firstStartTime", ""));
        // after 1 s: the enabled ads are requested; no splash on the first start
        assertEquals("[native load YOUR_NATIVE_PLACEMENT_ID, interstitial load YOUR_INTERSTITIAL_PLACEMENT_ID, "
                + "reward video load YOUR_REWARDVIDEO_PLACEMENT_ID]", Game.log("AnyThink").stream()
                .filter(m -> m.contains(" load ")).toList().toString());

        SDKCenter.auth();
        Game.idle(0);
        // After init, auth answers Lua with onInitEnd(0).
        assertEquals("[SDKCenter_onInitEnd(0)]", Game.lua().toString());
    }

    @Test
    public void authBeforeInitOnlyToasts() {
        Game.start();
        // Clearing s_isInit after the start makes SDKCenter act as if it was never initialised.
        Game.setStatic(SDKCenter.class, "s_isInit", false);
        ShadowLog.clear();

        SDKCenter.auth();
        Game.idle(0);
        assertEquals("SDK还未初始化", ShadowToast.getTextOfLatestToast());
        // Before init, auth only shows a toast and never calls Lua.
        assertFalse(Game.lua().iterator().hasNext());
    }
}
