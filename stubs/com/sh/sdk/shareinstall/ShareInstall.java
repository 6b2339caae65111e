package com.sh.sdk.shareinstall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sh.sdk.shareinstall.listener.AppGetInstallListener;

/**
 * Stand-in for the ShareInstall SDK, which hands an app the parameters of the link that installed
 * it. There is no install link here: it holds the parameters a run gives it (empty by default) and
 * answers them on the main looper.
 */
public class ShareInstall {

    private static final String TAG = "ShareInstall";
    private static final ShareInstall sInstance = new ShareInstall();
    private String mInstallParams = "";

    public static ShareInstall getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    /** Sets the parameters that getInstallParams answers, as an install link would carry them. */
    public void setInstallParams(String params) {
        mInstallParams = params;
    }

    public void getInstallParams(final AppGetInstallListener listener) {
        final String params = mInstallParams;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetInstallFinish(params);
            }
        });
    }
}
