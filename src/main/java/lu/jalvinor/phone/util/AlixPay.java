package lu.jalvinor.phone.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import lu.jalvinor.lib.view.UIToast;

/**
 * Alipay payment of a tutoring order. pay() runs Alipay's PayTask on its own thread (it blocks)
 * and shows the outcome itself, since the paying screen waits for no answer: the screen stays
 * open unless Alipay reports the order paid. The order string is not signed: there is no merchant
 * key in the app.
 */
public class AlixPay {

	private Activity activity;
	private int applyId;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AlixPay(Activity activity, int applyId) {
		this.activity = activity;
		this.applyId = applyId;
	}

	/**
	 * @param price amount in yuan, e.g. "12.05"
	 */
	public void pay(String subject, String body, String price) {
		final String orderInfo = "out_trade_no=\"" + applyId + "\"" + "&subject=\"" + subject + "\"" + "&body=\""
				+ body + "\"" + "&total_fee=\"" + price + "\"" + "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"" + "&_input_charset=\"utf-8\"";
		new Thread() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				final String result = payTask.pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onResult(resultStatus(result));
					}
				});
			}
		}.start();
	}

	private void onResult(String status) {
		if ("9000".equals(status)) {
			UIToast.showCentral(activity, "支付成功");
			activity.finish();
		} else if ("8000".equals(status)) {
			UIToast.showCentral(activity, "支付结果确认中");
		} else if ("6001".equals(status)) {
			UIToast.showCentral(activity, "支付已取消");
		} else {
			UIToast.showCentral(activity, "支付失败");
		}
	}

	/**
	 * The N of "resultStatus={N};memo={...};result={...}", or "" if absent.
	 */
	static String resultStatus(String result) {
		if (result == null) {
			return "";
		}
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				return part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
		return "";
	}
}
