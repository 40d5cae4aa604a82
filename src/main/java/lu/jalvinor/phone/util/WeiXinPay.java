package lu.jalvinor.phone.util;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Random;

import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.util.weixin.Constants;

/**
 * WeChat payment of a tutoring order. The constructor starts the payment (PayMoneyActivity only
 * constructs it and closes); pay() starts it only if this instance has not done so yet. The result
 * comes back to wxapi.WXPayEntryActivity.
 * The prepay id would come from WeChat's unified order, a call to WeChat's own server that this
 * build does not make, so the request goes without one.
 */
public class WeiXinPay {

	private static final String TAG = "WeiXinPay";

	private Context context;
	/** Amount in fen. */
	private int totalFee;
	private int applyId;
	private boolean started;

	public WeiXinPay(Context context, int totalFee, int applyId) {
		this.context = context;
		this.totalFee = totalFee;
		this.applyId = applyId;
		pay();
	}

	public void pay() {
		if (started) {
			return;
		}
		started = true;
		IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
		api.registerApp(Constants.APP_ID);
		if (!api.isWXAppInstalled()) {
			UIToast.showCentral(context, "请先安装微信");
			return;
		}
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = "";
		req.packageValue = "Sign=WXPay";
		req.nonceStr = Encrypt.md5(String.valueOf(new Random().nextLong()));
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.extData = String.valueOf(applyId);
		req.sign = sign(req);
		Log.d(TAG, "order " + applyId + ", " + totalFee + " fen");
		if (!api.sendReq(req)) {
			UIToast.showCentral(context, "无法启动微信支付");
		}
	}

	/**
	 * WeChat's app-pay signature: MD5 of the fields in name order plus the API key, upper case.
	 */
	private static String sign(PayReq req) {
		String text = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + Constants.API_KEY;
		return Encrypt.md5(text).toUpperCase();
	}
}
