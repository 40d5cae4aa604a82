// Stand-in for the WeChat open SDK's response base class (com.tencent.mm.sdk.modelbase.BaseResp).
// The stand-in API only ever delivers error/cancel codes, never ERR_OK.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
