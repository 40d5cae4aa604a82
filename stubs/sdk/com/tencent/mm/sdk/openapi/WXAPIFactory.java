// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory and the IWXAPI it
// makes). There is no WeChat app or pay server behind it, and it NEVER pays:
// - registerApp / isWXAppInstalled answer true (it plays an installed WeChat whose user always
//   backs out of the payment);
// - sendReq(PayReq) opens <package>.wxapi.WXPayEntryActivity, the screen WeChat would open,
//   carrying a cancelled result (errCode ERR_USER_CANCEL); other requests are refused (false);
// - handleIntent hands that result to the handler's onResp as a PayResp and returns true; an
//   intent without it is left alone (false).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context, appId);
    }

    private static final class StandInApi implements IWXAPI {

        private static final String TAG = "WXAPI";
        private static final String EXTRA_TYPE = "wx_standin_type";
        private static final String EXTRA_ERR_CODE = "wx_standin_err_code";
        private static final String EXTRA_ERR_STR = "wx_standin_err_str";
        private static final String EXTRA_TRANSACTION = "wx_standin_transaction";
        private static final String EXTRA_PREPAY_ID = "wx_standin_prepay_id";
        private static final String EXTRA_EXT_DATA = "wx_standin_ext_data";

        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayReq pay = (PayReq) req;
            Log.d(TAG, "sendReq pay prepayId=" + pay.prepayId + " (app " + appId + "): cancelled");
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_TYPE, pay.getType());
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            intent.putExtra(EXTRA_ERR_STR, "用户取消支付");
            intent.putExtra(EXTRA_TRANSACTION, pay.transaction);
            intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
            intent.putExtra(EXTRA_EXT_DATA, pay.extData);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no WXPayEntryActivity in " + pkg, e);
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Never report a payment that did not happen.
                resp.errCode = BaseResp.ErrCode.ERR_COMM;
            }
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
            handler.onResp(resp);
            return true;
        }
    }
}
