package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Umeng's analytics (not served here). Nothing is sent: each page and event is
 * logged under the tag "Umeng".
 */
public class MobclickAgent {

    private static final String TAG = "Umeng";

    /**
     * This stub has only AUTO, while Umeng's enum also has manual modes.
     */
    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d(TAG, "setPageCollectionMode " + mode);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "onPageEnd " + page);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
        Log.i(TAG, "onEventObject " + eventId + " " + new TreeMap<>(attributes));
    }
}
