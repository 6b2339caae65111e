package com.facebook.stetho;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Stetho, the debug bridge (served only as an AAR whose dependencies do not resolve
 * here). It only logs the call.
 */
public class Stetho {

    public static void initializeWithDefaults(Context context) {
        Log.d("Stetho", "initializeWithDefaults " + context.getPackageName());
    }
}
