// Stand-in for the Alipay client SDK's payment call (com.alipay.sdk.app.PayTask).
// There is no Alipay app or server behind it and it NEVER pays. pay(...) answers at once, in the
// SDK's result format "resultStatus={N};memo={...};result={...}":
//   an empty order string -> 4000 (payment failed), any other order -> 6001 (user cancelled).
// Like the real call it is meant to be run off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    public static final String STATUS_FAILED = "4000";
    public static final String STATUS_CANCELLED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (orderInfo == null || orderInfo.trim().length() == 0) {
            return result(STATUS_FAILED, "订单信息为空");
        }
        Log.d("PayTask", "pay from " + (activity == null ? "null" : activity.getClass().getSimpleName())
                + ": " + orderInfo + " -> cancelled");
        return result(STATUS_CANCELLED, "用户取消支付");
    }

    private static String result(String status, String memo) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
