package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for Umeng's configuration (analytics service, not served here): logs the calls. */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d("Umeng", "init " + appKey + " " + channel + " " + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.d("Umeng", "setLogEnabled " + enabled);
    }
}
