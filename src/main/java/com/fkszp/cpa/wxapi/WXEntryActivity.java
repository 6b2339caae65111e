/*
 * Receives WeChat's callback intent and, for a successful login response, exchanges the returned
 * code for tokens over the web API. The activity hands its intent to SDKCenter.mWXapi, which calls
 * back onReq or onResp. Both callbacks finish the activity at once. The token exchange therefore
 * continues in NetworkUtil's thread and in TokenHandler after the activity is gone.
 */
package com.fkszp.cpa.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fkszp.cpa.utils.NetworkUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.lua.SDKCenter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WeChat app answers the app's requests by starting this activity. A successful login's code
 * is exchanged for the tokens (what=1), which go to SDKCenter.setWXAuthData.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run from onCreate because the response arrives as the intent that started this
        // activity.
        SDKCenter.mWXapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful auth response starts the exchange. Cancelled or denied responses, and
        // other response types, just close the activity.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                    SDKCenter.mWXAPP_ID, SDKCenter.mWXSECRET, ((SendAuth.Resp) resp).code);
            // The handler is created on the thread running onResp, so its result is delivered on
            // that thread's looper.
            NetworkUtil.sendWxAPI(new TokenHandler(), url, 1);
        }
        finish();
    }

    private static class TokenHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A missing field throws JSONException, and then nothing reaches SDKCenter.
                JSONObject obj = new JSONObject(msg.getData().getString("result"));
                SDKCenter.setWXAuthData(obj.getString("openid"), obj.getString("access_token"), obj.getString("refresh_token"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
