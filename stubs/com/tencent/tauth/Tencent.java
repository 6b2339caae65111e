package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.TreeSet;

/**
 * Stand-in for the QQ SDK (a share service, not served here), playing the QQ app too: shareToQQ
 * logs the share's parameters under the tag "QQ" and answers the listener's onComplete.
 */
public class Tencent {

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        StringBuilder text = new StringBuilder("shareToQQ appId=" + mAppId);
        for (String key : new TreeSet<>(params.keySet())) {
            text.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i("QQ", text.toString());
        // onComplete runs at once with an empty JSONObject, unlike the QQ SDK, which answers after
        // the QQ app returns.
        listener.onComplete(new JSONObject());
    }
}
