package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.UUID;

/**
 * Stand-in for the WeChat SDK (a sign-in and share service, not served here), playing the WeChat
 * app too. It counts WeChat as installed when the package com.tencent.mm is. sendReq logs what it
 * was sent under the tag "WeChat" and answers as the WeChat app does: it starts
 * &lt;app package&gt;.wxapi.WXEntryActivity with the answer in the intent, a new code for a login,
 * success for a share. handleIntent reads that answer and hands it to the app's handler.
 */
public class IWXAPI {

    private static final String TAG = "WeChat";
    private static final String EXTRA_KIND = "wxapi_resp_kind";
    private static final String EXTRA_CODE = "wxapi_resp_code";
    private static final String EXTRA_STATE = "wxapi_resp_state";
    private static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";

    private final Context mContext;
    private final String mAppId;

    IWXAPI(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    public boolean registerApp(String appId) {
        Log.d(TAG, "registerApp " + appId);
        return true;
    }

    public boolean isWXAppInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean sendReq(BaseReq req) {
        Intent answer = new Intent();
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            Log.i(TAG, "sendReq auth appId=" + mAppId + " scope=" + auth.scope + " state=" + auth.state);
            answer.putExtra(EXTRA_KIND, "auth");
            answer.putExtra(EXTRA_CODE, UUID.randomUUID().toString());
            answer.putExtra(EXTRA_STATE, auth.state);
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            WXMediaMessage msg = share.message;
            String media = "";
            if (msg.mediaObject instanceof WXWebpageObject) {
                media = " url=" + ((WXWebpageObject) msg.mediaObject).webpageUrl;
            } else if (msg.mediaObject instanceof WXImageObject) {
                media = " image=" + size(((WXImageObject) msg.mediaObject).imageData);
            }
            Log.i(TAG, "sendReq share scene=" + share.scene + " title=" + msg.title + " description="
                    + msg.description + media + " thumb=" + size(msg.thumbData));
            answer.putExtra(EXTRA_KIND, "share");
        } else {
            return false;
        }
        answer.putExtra(EXTRA_TRANSACTION, req.transaction);
        String pkg = mContext.getPackageName();
        answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(answer);
        return true;
    }

    private static String size(byte[] png) {
        if (png == null) return "none";
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        return bitmap == null ? png.length + "B" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        String kind = intent == null ? null : intent.getStringExtra(EXTRA_KIND);
        if (kind == null) return false;
        BaseResp resp;
        if (kind.equals("auth")) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else {
            resp = new BaseResp();
        }
        // Every answer here is a success, so the app's cancel and denial paths never run; the real
        // WeChat app can also answer that the user cancelled or denied.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
