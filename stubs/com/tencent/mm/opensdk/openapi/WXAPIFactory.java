package com.tencent.mm.opensdk.openapi;

import android.content.Context;

/** Stand-in for the WeChat SDK's entry point (see IWXAPI). */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here, unlike the SDK.
        return new IWXAPI(context, appId);
    }
}
