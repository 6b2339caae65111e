package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat app's answer to a request (see com.tencent.mm.opensdk.openapi.IWXAPI). */
public class BaseResp {

    /**
     * Only ERR_OK is defined here, unlike the real SDK, which also has ERR_USER_CANCEL and others.
     */
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String transaction;
}
