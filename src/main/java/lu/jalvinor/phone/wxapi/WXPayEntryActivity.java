/*
 * Shows the result of a WeChat payment and lets the user leave, go back to PayMoneyActivity for
 * the same applyId, or pay again. On creation and on each new intent, the intent is passed to the
 * WeChat API, which reports back through onResp. onResp switches between the success and error
 * layouts. The last amount and applyId are read from the "money" shared preferences, and the
 * button listener uses them to retry or return.
 */
package lu.jalvinor.phone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.PayMoneyActivity;
import lu.jalvinor.phone.util.WeiXinPay;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private LinearLayout pay_success_layout;
    private LinearLayout pay_error_layout;
    private Button pay_success_btn;
    private Button pay_cancel_btn;
    private Button pay_again_btn;
    private int lastMoney = 0;
    private int applyId = 0;
    
    /**
     * Success closes the screen. Cancel opens PayMoneyActivity with applyId and then closes. Retry
     * starts a new WeiXinPay with the stored amount and applyId.
     */
    View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pay_success_btn:
				finish();
				break;
			case R.id.pay_cancel_btn:
				Intent intent = new Intent(WXPayEntryActivity.this,PayMoneyActivity.class);
				intent.putExtra("applyId", applyId);
				startActivity(intent);
				finish();
				break;
			case R.id.pay_again_btn:
				//再次支付
				if(lastMoney!=0){
					WeiXinPay weixinPay= new WeiXinPay(WXPayEntryActivity.this,lastMoney,applyId);
					weixinPay.pay();
				}
				break;
			
			}
		}
	};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
		// Views are looked up and listeners attached before handleIntent, because a response
		// delivered there changes these layouts' visibility.
		pay_success_layout = (LinearLayout)findViewById(R.id.pay_success_layout);
		pay_error_layout = (LinearLayout)findViewById(R.id.pay_error_layout);
		pay_success_btn = (Button)findViewById(R.id.pay_success_btn);
		pay_cancel_btn = (Button)findViewById(R.id.pay_cancel_btn);
		pay_again_btn = (Button)findViewById(R.id.pay_again_btn);
		pay_success_btn.setOnClickListener(listener);
		pay_cancel_btn.setOnClickListener(listener);
		pay_again_btn.setOnClickListener(listener);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        
        //上次支付金额
        SharedPreferences perf = getSharedPreferences("money", 0);
		// Both values fall back to 0 when the preferences hold no entry.
		lastMoney = perf.getInt("money", 0);
		applyId = perf.getInt("applyId", 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only responses of type 5 are handled. An errCode of 0 shows the success layout and
		// closes the activity at once. Any other code shows the error layout and leaves the
		// buttons available.
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {
				pay_success_layout.setVisibility(View.VISIBLE);
				pay_error_layout.setVisibility(View.GONE);
				this.finish();
			} else {
				pay_success_layout.setVisibility(View.GONE);
				pay_error_layout.setVisibility(View.VISIBLE);
			}
		}
	}
}
