package com.reyun.tracking.sdk;

import android.app.Application;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the TrackingIO statistics SDK (not served here). Nothing is sent: after the start,
 * each report is logged under the tag "TrackingIO"; before it, reports are dropped.
 */
public class Tracking {

    private static final String TAG = "TrackingIO";
    private static boolean sStarted;

    public static void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
        sStarted = true;
        Log.i(TAG, "start " + appKey + " " + channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        report("register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        report("login " + accountId);
    }

    public static void setEvent(String eventName) {
        report("event " + eventName);
    }

    public static void setEvent(String eventName, Map<String, Object> attributes) {
        report("event " + eventName + " " + new TreeMap<>(attributes));
    }

    private static void report(String what) {
        Log.i(TAG, sStarted ? what : "not started, dropped: " + what);
    }
}
