/*
 * Resets the password for the phone number passed in the "phone" extra, using an SMS code. A
 * 60-second countdown on the code button starts as soon as the page opens and again on each
 * resend, which posts to /userApp/sendCode. The text watcher enables the reset button only while
 * the password is 6 to 16 characters and a code is entered. Tapping it posts phone, code and
 * password to /userApp/edit_user_password and returns RESULT_OK on success; back returns
 * RESULT_CANCELED.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.TimeCount;
import lu.jalvinor.phone.view.UIEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码界面
 * 
 */
public class PhoneResetPasswordActivity extends BaseActivity {

	private TextView phone;
	private UIEditText password, code;
	private Button code_btn, update_btn;

	private ZProgressHUD progressHUD;
	/**
	 * Runs code_btn through a countdown of 60000 ms that ticks every 1000 ms; it is created in
	 * initView and restarted by getCode.
	 */
	TimeCount time;

	@Override
	protected int setContentView() {
		return R.layout.activity_phone_reset_password;
	}

	@Override
	protected String setTitle() {
		return "重置密码";
	}

	@Override
	protected void findView() {
		password = (UIEditText) findViewById(R.id.password_uet);
		code = (UIEditText) findViewById(R.id.code_uet);
		code_btn = (Button) findViewById(R.id.code_btn);
		phone = (TextView) findViewById(R.id.phone);
		update_btn = (Button) findViewById(R.id.update_btn);
	}

	@Override
	protected void initView() {

		Intent intent = getIntent();
		phone.setText(intent.getStringExtra("phone"));

		// The code button is disabled here, before the first countdown begins.
		time = new TimeCount(code_btn, 60000, 1000);
		// 不可点击
		code_btn.setEnabled(false);
		// 计时
		time.start();

		progressHUD = new ZProgressHUD(context);
	}

	@Override
	protected void setListener() {
		password.addTextChangedListener(textWatcher);
		code.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		/**
		 * 重置密码
		 */
		case R.id.update_btn:

			// updatePassword's onFinish dismisses the HUD on both outcomes.
			progressHUD.show();

			String phones = phone.getText().toString();
			String codes = code.getText().toString();
			String passwords = password.getText().toString();

			Map<String, String> map = new HashMap<String, String>();
			// The phone number is sent under the key username, the same key getCode uses.
			map.put("username", phones);
			map.put("code", codes);
			map.put("password", passwords);

			updatePassword(map);
			break;
		case R.id.code_btn: // 获取验证码
			getCode(); // 获取验证码
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		String username = phone.getText().toString();
		// The countdown restarts at once, before the request returns, whatever the outcome turns
		// out to be.
		time.start();

		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("pagecode", "0");

		new YLRequest(this) {

			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						UIToast.showCentral(context, "验证码短信已发送");
					} else {
						UIToast.showCentral(context, "获取失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.postNoDialog("/userApp/sendCode", map);
	}

	/**
	 * 重置密码
	 */
	protected void updatePassword(Map<String, String> map) {

		new YLRequest(this) {
			@Override
			public void onFinish(String result) {

				// A null from analyticalData counts as failure. Anything else closes the page with
				// RESULT_OK, so the caller can tell the reset succeeded.
				String s = analyticalData(result);
				if (s == null) {
					UIToast.showCentral(context, "重置失败");
					progressHUD.dismiss();
				} else {

					UIToast.showCentral(context, "重置成功");
					progressHUD.dismiss();
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}

			}
		}.postNoDialog("/userApp/edit_user_password", map);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String pw = password.getText().toString();
			String cd = code.getText().toString();

			// Example: "abc12" (5 characters) keeps the button disabled, and "abc123" with any
			// non-empty code enables it. A 17-character password disables it again.
			if (pw != null && !pw.equals("") && pw.length() >= 6 && pw.length() <= 16 && cd != null &&!cd.equals("")) { // 6-16位
				// 按钮可点击
				update_btn.setEnabled(true);
			} else {
				update_btn.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		// Back reports RESULT_CANCELED, so the caller can tell it apart from a successful reset.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Umeng session tracking, paired with the call in onPause.
	    MobclickAgent.onResume(context);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(context);
	}

}
