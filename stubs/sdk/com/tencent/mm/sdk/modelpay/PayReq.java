// Stand-in for the WeChat open SDK's payment request (com.tencent.mm.sdk.modelpay.PayReq).
// Holds the order fields; the stand-in API never pays it.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        return PayResp.TYPE_PAY;
    }
}
