/*
 * Binds a phone number to the logged-in account, or replaces it, using an SMS code. The launching
 * intent must carry a "phone" extra. A fixed sentinel string there selects bind mode and any other
 * value selects change mode, which affects the title, hints and which layout is visible.
 * Requesting a code starts a Handler-driven resend countdown, and two TextWatchers enable the
 * buttons as fields fill in. A successful bind replaces the stored member data and returns the new
 * number to the caller with RESULT_OK.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.util.TimeCount;
import lu.jalvinor.phone.view.UIEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundPhoneActivity extends BaseActivity {
	private UIEditText userphone, code;
	private Button bound_btn, code_btn;
	private RelativeLayout relativeLayout;
	private TextView hint_message, bound_phone;
	/**
	 * Seconds left before a new code may be requested. The runnable decrements it and resets it to
	 * 60 when it reaches zero.
	 */
	private int recLen = 60;
	/**
	 * True while the countdown runs. The phone watcher then leaves both buttons alone, so typing
	 * cannot re-enable the code button early.
	 */
	private boolean isCountDown = false;
	TimeCount time;
	private String phone;
	private ZProgressHUD progress;

	@Override
	protected int setContentView() {

		return R.layout.activity_bound_phone;
	}

	@Override
	protected String setTitle() {

		// Uses the same sentinel comparison as initView to choose between the bind title and the
		// change title.
		return phone.equals("未绑定") ? "绑定手机号" : "修改手机号";
	}

	@Override
	protected void findView() {

		userphone = (UIEditText) findViewById(R.id.username_uet);
		code = (UIEditText) findViewById(R.id.code_uet);
		bound_btn = (Button) findViewById(R.id.bound_btn);
		code_btn = (Button) findViewById(R.id.code_btn);
		relativeLayout = (RelativeLayout) findViewById(R.id.bound_message_layout);
		hint_message = (TextView) findViewById(R.id.hint_message);
		bound_phone = (TextView) findViewById(R.id.bound_phone);
	}

	@Override
	protected void initView() {

		// The extra must be non-null, because equals is called on it directly.
		phone = this.getIntent().getStringExtra("phone");
		if (phone.equals("未绑定")) {
			relativeLayout.setVisibility(View.GONE);
			hint_message.setText("绑定后，可用手机号登录");
			userphone.setHint("手机号");
		} else {
			relativeLayout.setVisibility(View.VISIBLE);
			bound_phone.setText(phone);
			hint_message.setText("更换后，原手机号码将无法登录");
			userphone.setHint("新手机号");
		}
		progress = new ZProgressHUD(context);
	}

	@Override
	protected void setListener() {

		userphone.addTextChangedListener(phoneTextWatcher);
		code.addTextChangedListener(codeTextWatcher);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bound_btn:
			String phone = userphone.getText().toString();
			String codes = code.getText().toString();
			updateBoundPhone(phone, codes);
			break;
		case R.id.code_btn:
			// The code is requested only when NetworkAvailable reports a connection type other
			// than NONE.
			if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
				getCode();
			} else {
				UIToast.showCentral(context, "请检查网络连接");
			}
			break;
		case R.id.left_button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the same 11-digit rule as the tutor form, starting with 1 and then 3, 5, 7 or 8. On
	 * reply code 1 it posts the countdown runnable at once. Other codes show a toast only for the
	 * two msg values checked here.
	 */
	private void getCode() {
		final String username = userphone.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			UIToast.showCentral(context, "手机号不能为空");
		} else {
			String telRegex = "[1][3578]\\d{9}";
			if (!username.matches(telRegex)) {
				UIToast.showCentral(context, "手机号格式不正确");
			} else {
				final Map<String, String> map = new HashMap<String, String>();
				map.put("username", username);
				map.put("pagecode", "1");
				new YLRequest(this) {

					@Override
					public void onFinish(String s) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							int code = jsonObject.getInt("code");
							String msg = jsonObject.getString("msg");
							if (code == 1) {
								handler.post(runnable);
								UIToast.showCentral(BoundPhoneActivity.context, "验证码短信已发送");
							} else {
								if (msg.equals("phone already exits")) {
									UIToast.showCentral(BoundPhoneActivity.context, "用户已存在");
								} else if (msg.equals("send fail")) {
									UIToast.showCentral(BoundPhoneActivity.context, "获取失败");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.postNoDialog("/userApp/sendCode", map);
			}
		}

	}

	/**
	 * Sends the typed phone and code without validating them on the client. A reply code of 0 maps
	 * msg to a specific error toast. Every other code is treated as success, and analyticalData's
	 * output is parsed into the new MemberBean.
	 */
	protected void updateBoundPhone(final String phone, final String code) {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("code", code);
		progress.show();
		new YLRequest(this) {

			@Override
			public void onFinish(String s) {
				String data = analyticalData(s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						progress.dismiss();
						String msg = jsonObject.getString("msg");
						if (msg.equals("code fail")) {
							UIToast.showCentral(BoundPhoneActivity.context, "验证码错误");
						} else if (msg.equals("user none")) {
							UIToast.showCentral(BoundPhoneActivity.context, "用户不存在");
						} else if (msg.equals("phone exist")) {
							UIToast.showCentral(BoundPhoneActivity.context, "该手机号已被绑定过");
						} else {
							UIToast.showCentral(BoundPhoneActivity.context, "绑定失败");
						}
					} else {
						UIToast.showCentral(BoundPhoneActivity.context, "绑定成功");
						progress.dismiss();
						MemberBean memberBean = new Gson().fromJson(data,
								MemberBean.class);
						// Replaces the cached member and then writes it out, so later screens read
						// the new phone number.
						LoginKeeper.setMember(memberBean);
						LoginKeeper.getInstance().write();
						Intent intent = new Intent();
						// The caller receives the new number in the "phone" extra together with
						// RESULT_OK.
						intent.putExtra("phone", phone);
						BoundPhoneActivity.this.setResult(RESULT_OK, intent);
						BoundPhoneActivity.this.finish();
						BoundPhoneActivity.this.overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.postNoDialog("/userApp/edit_user_phone", map);
	}

	@Override
	public void onBackPressed() {

		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Both callbacks run on every edit, with afterTextChanged last. For example, with an 11-digit
	 * phone and code "1234", onTextChanged enables the bind button and afterTextChanged then also
	 * enables the code button. With fewer than 11 characters both buttons end disabled.
	 */
	private TextWatcher phoneTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String phone = userphone.getText().toString();
			String codes = code.getText().toString();
			if (!isCountDown) {
				if (phone == null || phone.equals("") || phone.length() < 11) {
					code_btn.setEnabled(false);
					bound_btn.setEnabled(false);
				} else {
					if (!TextUtils.isEmpty(codes)) {
						bound_btn.setEnabled(true);
					} else {
						code_btn.setEnabled(true);
					}
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String phone = userphone.getText().toString();
			if (!isCountDown) {
				if (phone == null || phone.equals("") || phone.length() < 11) {
					code_btn.setEnabled(false);
					bound_btn.setEnabled(false);
				} else {
					code_btn.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Enables the bind button whenever both fields are non-empty. It checks neither the phone's
	 * length nor the countdown.
	 */
	private TextWatcher codeTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String phone = userphone.getText().toString();
			String codes = code.getText().toString();
			if (phone == null || phone.equals("") || codes == null
					|| codes.equals("")) {
				bound_btn.setEnabled(false);
			} else {
				bound_btn.setEnabled(true);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Created during construction on the main thread, so the countdown runs on the UI looper and
	 * may touch views directly.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Starting from 60, the first run shows 59 and each later run is posted 1000 ms apart.
			// The run that reaches 0 re-enables the button, restores the plain label, clears
			// isCountDown and resets recLen to 60.
			recLen--;
			if (recLen > 0) {
				code_btn.setEnabled(false);
				code_btn.setText("重新发送" + recLen);
				isCountDown = true;
				handler.postDelayed(this, 1000);
			} else {
				code_btn.setEnabled(true);
				code_btn.setText("重新发送");
				isCountDown = false;
				recLen = 60;
			}

		}
	};
	/**
	 * Reports resume and pause to the MobclickAgent analytics agent. The two calls are kept paired
	 * so sessions are measured.
	 */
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
