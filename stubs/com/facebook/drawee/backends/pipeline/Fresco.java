package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fresco, the image loader (served only as AARs that do not resolve here). The app
 * loads no image through it; initialize only logs the call.
 */
public class Fresco {

    public static void initialize(Context context) {
        Log.d("Fresco", "initialize " + context.getPackageName());
    }
}
