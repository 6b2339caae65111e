/*
 * The Cocos2d-x game activity. It initialises TrackingIO and SDKCenter after the engine's own
 * onCreate, forwards pause, resume and destroy to SDKCenter, and offers notch and clipboard
 * helpers to code in its package.
 */
package org.cocos2dx.lua;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.reyun.tracking.sdk.Tracking;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: starts TrackingIO and SDKCenter, and hands its lifecycle on to SDKCenter.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the engine is set up before TrackingIO and SDKCenter
        // start.
        Tracking.initWithKeyAndChannelId(getApplication(), SDKCenter.mTrackingIOAppKey, SDKCenter.mTrackingIOChannel);
        SDKCenter.init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKCenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKCenter.onResume();
    }

    @Override
    protected void onDestroy() {
        // SDKCenter is torn down before the engine's onDestroy, the reverse of the start order.
        SDKCenter.onDestroy();
        super.onDestroy();
    }

    /**
     * The top inset of the display cutout, in pixels; 0 before API 28 or without a cutout.
     */
    int getNotchHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The root insets are null until the view is attached to a window, and that case also
            // gives 0.
            WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                return cutout.getSafeInsetTop();
            }
        }
        return 0;
    }

    void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // This replaces whatever was on the clipboard, and "text" is only the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
