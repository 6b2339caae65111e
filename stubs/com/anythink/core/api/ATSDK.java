package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the AnyThink ad SDK (an ad service, not served here). No ad network is reached:
 * every format of this stand-in fills a load for a non-empty placement id after LOAD_MS, fails it
 * for an empty one, and answers all callbacks on the main looper. It logs under the tag "AnyThink".
 */
public class ATSDK {

    public static final String TAG = "AnyThink";
    /** How long a load takes before it fills or fails. */
    public static final long LOAD_MS = 500;

    public static void setNetworkLogDebug(boolean debug) {
        Log.d(TAG, "setNetworkLogDebug " + debug);
    }

    public static void init(Context context, String appId, String appKey) {
        Log.d(TAG, "init " + appId);
    }

    /** Runs the task on the main looper after delayMs, as the SDK answers its callbacks there. */
    public static void answer(long delayMs, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
