// Stand-in for the WeChat open SDK's payment response (com.tencent.mm.sdk.modelpay.PayResp).
// Type 5 (pay), as the app's WXPayEntryActivity checks.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    static final int TYPE_PAY = 5;

    public String prepayId;
    public String extData;

    @Override
    public int getType() {
        return TYPE_PAY;
    }
}
