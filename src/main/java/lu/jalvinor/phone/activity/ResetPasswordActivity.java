/*
 * First step of password recovery: the entered phone number is checked, then sent to
 * /userApp/sendCode with pagecode 0. On code 1, PhoneResetPasswordActivity is started for a result
 * with the phone in extra "phone". When that step returns RESULT_OK for request
 * Constant.RESETPASSWORD, this screen finishes too. next_btn stays disabled until the trimmed
 * input reaches 11 characters.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第一步：输入注册的手机号并发送验证码，成功后进入 PhoneResetPasswordActivity 设置新密码。
 */
public class ResetPasswordActivity extends BaseActivity {

	private UIEditText username;
	private Button next_btn;
	private ZProgressHUD progress;

	@Override
	protected int setContentView() {
		return R.layout.activity_reset_password;
	}

	@Override
	protected String setTitle() {
		return "找回密码";
	}

	@Override
	protected void findView() {
		username = (UIEditText) findViewById(R.id.username_uet);
		next_btn = (Button) findViewById(R.id.next_btn);
	}

	@Override
	protected void initView() {
		// Disabled at start so sendCode cannot run before the text watcher has seen at least 11
		// characters.
		next_btn.setEnabled(false);
		progress = new ZProgressHUD(context);
	}

	@Override
	protected void setListener() {
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 输满11位才可以获取验证码
				next_btn.setEnabled(username.getText().toString().trim().length() >= 11);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.next_btn:
			sendCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送找回密码的验证码（pagecode=0，手机号须已注册）
	 */
	private void sendCode() {
		// The button only guarantees a length of 11 or more, so the checks below still decide; a
		// trimmed 12-digit input enables the button but fails the pattern.
		final String phone = username.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			UIToast.showCentral(context, "手机号不能为空");
			return;
		}
		// Exactly 11 digits: a 1, then 3, 5, 7 or 8, then nine more digits; "13812345678" passes,
		// while "12812345678" and "138123456789" are rejected.
		if (!phone.matches("[1][3578]\\d{9}")) {
			UIToast.showCentral(context, "手机号格式不正确");
			return;
		}
		if (NetworkAvailable.isNetworkAvailable(context) == NetworkAvailable.NONE) {
			UIToast.showCentral(context, "请检查网络连接");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", phone);
		map.put("pagecode", "0");
		// The HUD is dismissed at the top of onFinish, so it closes both on success and on an
		// unparsable response.
		progress.show();
		new YLRequest(context) {

			@Override
			public void onFinish(String result) {
				progress.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						UIToast.showCentral(context, "验证码短信已发送");
						Intent intent = new Intent(context, PhoneResetPasswordActivity.class);
						intent.putExtra("phone", phone);
						// Started for a result so onActivityResult can close this step once the
						// reset succeeds.
						startActivityForResult(intent, Constant.RESETPASSWORD);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						// Any code other than 1 gets the same toast; no message from the response
						// is shown.
						UIToast.showCentral(context, "获取失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIToast.showCentral(context, "获取失败");
				}
			}
		}.postNoDialog("/userApp/sendCode", map);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 第二步重置成功后，这一步也一起关闭，回到登录
		if (requestCode == Constant.RESETPASSWORD && resultCode == RESULT_OK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
