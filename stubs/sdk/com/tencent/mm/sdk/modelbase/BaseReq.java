// Stand-in for the WeChat open SDK's request base class (com.tencent.mm.sdk.modelbase.BaseReq).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** Caller's tag for this request; handed back in the response. */
    public String transaction;

    public abstract int getType();
}
