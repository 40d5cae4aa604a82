/*
 * Registration screen that signs a user up by phone number, SMS code and password, then logs the
 * new account in. The phone field's watcher enables the code button, which asks the server to send
 * an SMS code and, on success, starts a countdown that keeps the button disabled. The register
 * button checks the password and code, posts the registration, and on success calls loginNetWork
 * with the same credentials. loginNetWork stores the member, may send the push channel id, and
 * finishes with RESULT_OK. The countdown fields recLen and isCountDown are shared by the runnable
 * and the code button's watcher.
 */
package lu.jalvinor.phone.activity;

import android.app.Activity;
import lu.jalvinor.lib.util.Constant;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.db.PushKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * Input fields that the watchers and the request methods read directly.
	 */
	private UIEditText usernameET;
	private UIEditText codeET;
	private UIEditText passwordET;

	private Button code_btn;
	private Button regist_btn;
	private TextView privacy_btn;

	/**
	 * Shown before the registration request and dismissed in the finally blocks of both the
	 * registration and login callbacks.
	 */
	private ZProgressHUD progress;

	@Override
	protected int setContentView() {
		return R.layout.activity_register;
	}

	@Override
	protected String setTitle() {
		return "注册";
	}

	@Override
	protected void findView() {

		usernameET = (UIEditText) findViewById(R.id.username_uet);
		codeET = (UIEditText) findViewById(R.id.code_uet);
		passwordET = (UIEditText) findViewById(R.id.password_uet);
		code_btn = (Button) findViewById(R.id.code_btn);
		regist_btn = (Button) findViewById(R.id.register_btn);
		privacy_btn = (TextView) findViewById(R.id.privacy_btn);
	}

	@Override
	protected void initView() {
		progress = new ZProgressHUD(context);
	}

	@Override
	protected void setListener() {

		// Only the phone field drives the code button; the register button is re-evaluated only
		// when the code or password changes, so editing the phone alone does not update it.
		usernameET.addTextChangedListener(codeButtonWatcher);
		codeET.addTextChangedListener(registerWatcher);
		passwordET.addTextChangedListener(registerWatcher);

		// 隐私政策
		privacy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PrivacyInfoActivity.class);
				startActivity(intent);
				context.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		case R.id.code_btn:
			// Any connection type other than NONE lets the request go ahead.
			if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
				getCode();
			} else {
				UIToast.showCentral(context, "您的网络不顺畅，无法获取验证码");
			}
			break;

		case R.id.register_btn:
			register();
			break;

		default:
			break;
		}
	}

	// 获取验证码
	private void getCode() {
		final String username = usernameET.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			UIToast.showCentral(context, "手机号不能为空");
		} else {
			// Accepts exactly 11 digits starting with 1 and then 3, 5, 7 or 8: 13812345678 passes,
			// while 14812345678 and 1381234567 are rejected.
			String telRegex = "[1][3578]\\d{9}";
			if (!username.matches(telRegex)) {
				UIToast.showCentral(context, "手机号格式不正确");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", username);
				map.put("pagecode", "1");

				new YLRequest(this) {
					@Override
					public void onFinish(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							String msg = jsonObject.getString("msg");
							if (code == 1) {
								// The countdown starts only after the server reports code 1, so a
								// failed send leaves the button usable. A countdown still running from
								// an earlier tap is dropped, so only one chain counts down.
								handler.removeCallbacks(runnable);
								handler.post(runnable);
								UIToast.showCentral(context, "验证码短信已发送");
							} else {
								// Replies that are neither "phone already exits" nor "send fail"
								// show no message.
								if (msg.equals("phone already exits")) {
									UIToast.showCentral(context, "用户已存在");
								}
								if (msg.equals("send fail")) {
									UIToast.showCentral(context, "获取失败");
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

	// 注册
	private void register() {

		final String username = usernameET.getText().toString().trim();
		// The password is not trimmed, so surrounding spaces count toward its length and are then
		// rejected by the whitespace pattern below.
		final String password = passwordET.getText().toString();
		String code = codeET.getText().toString();

		if (TextUtils.isEmpty(password)) {
			UIToast.showCentral(context, "密码不能为空");
		} else if (password.length() < 6 || password.length() > 16) {
			UIToast.showCentral(context, "密码必须为6-16位");
		} else {
			// The length check above already holds, so this pattern only rejects whitespace: "abc
			// def1" has 8 characters but fails here.
			Pattern p = Pattern.compile("^\\S{6,16}$", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(password);
			if (!m.matches()) {
				UIToast.showCentral(context, "密码不能含空格");
			} else if (TextUtils.isEmpty(code)) {
				UIToast.showCentral(context, "验证码不能为空");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", username);
				map.put("password", password);
				map.put("code", code);
				map.put("uid", "0");
				progress.show();

				new YLRequest(this) {

					@Override
					public void onFinish(String result) {

						// An empty reply shows this toast and then fails to parse, so the
						// JSONException is caught and the finally block still dismisses the
						// progress view.
						if (TextUtils.isEmpty(result)) {
							UIToast.showCentral(context, "注册失败");
						}

						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							if (code == 1) {

								Map<String, String> map = new HashMap<String, String>();
								map.put("regist_event", "REGIST");
								MobclickAgent.onEvent(context, "regist_event",
										map);

								UIToast.showCentral(context, "注册成功");
								// Registration does not finish the screen itself; loginNetWork
								// sets the result and finishes after a successful login.
								loginNetWork(username, password);
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);
							} else if (jsonObject.getString("msg").equals(
									"code fail")) {
								UIToast.showCentral(context, "注册失败");
							} else if (jsonObject.getString("msg").equals(
									"wrong phone number")) {
								UIToast.showCentral(context, "手机号与验证码不匹配");
							} else {
								UIToast.showCentral(context,
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							progress.dismiss();
						}
					}
				}.postNoDialog("/userApp/user_register", map);
			}
		}
	}

	/**
	 * Counts down from 60 in the runnable and is restored to 60 when the countdown ends.
	 */
	private int recLen = 60;
	/**
	 * While true, the code-button watcher leaves the button's enabled state alone so that typing
	 * cannot re-enable it mid-countdown.
	 */
	private boolean isCountDown = false;
	/**
	 * Created during construction on the UI thread, so the runnable's button updates run on that
	 * thread.
	 */
	Handler handler = new Handler();

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Decrements before testing, so the first immediate run shows 59; after 60 runs spaced
			// one second apart (about 59 seconds), recLen reaches 0 and the else branch re-enables
			// the button.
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

	@Override
	public void onBackPressed() {
		// Leaves with the same right-slide animation as the left button.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	};

	/**
	 * 注册按钮可点击判断
	 */
	private TextWatcher registerWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String username = usernameET.getText().toString();
			String code = codeET.getText().toString().trim();
			String password = passwordET.getText().toString().trim();

			// Enables register only when all three fields are non-empty and the trimmed password
			// has 6 to 16 characters; register() still re-validates the password and code on
			// click.
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(code)
					|| TextUtils.isEmpty(password) || password.length() < 6
					|| password.length() > 16) {
				regist_btn.setEnabled(false);
			} else {
				regist_btn.setEnabled(true);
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
	 * 获取验证码按钮可点击判断
	 */
	private TextWatcher codeButtonWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// All three callbacks apply the same rule; beforeTextChanged sees the old text, so the
			// state from afterTextChanged is the one that stays. Typing the 11th digit: before
			// sees 10 characters and disables, then on and after see 11 and enable.
			String username = usernameET.getText().toString();

			if (!isCountDown) {
				if (null != username && !username.equals("")
						&& username.length() >= 11) {
					code_btn.setEnabled(true);
				} else {
					code_btn.setEnabled(false);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			String username = usernameET.getText().toString();

			if (!isCountDown) {
				if (null != username && !username.equals("")
						&& username.length() >= 11) {
					code_btn.setEnabled(true);
				} else {
					code_btn.setEnabled(false);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

			String username = usernameET.getText().toString();

			if (!isCountDown) {
				if (null != username && !username.equals("")
						&& username.length() >= 11) {
					code_btn.setEnabled(true);
				} else {
					code_btn.setEnabled(false);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics library can track time spent on this screen.
		MobclickAgent.onResume(context);
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown, which would otherwise keep the closed screen alive.
		handler.removeCallbacks(runnable);
	}

	// 登录
	private void loginNetWork(final String username, final String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", password);

		// If the reply code is not 1, nothing is shown and the screen stays open with the user
		// already registered.
		new YLRequest(this) {
			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {

						Map<String, String> map = new HashMap<String, String>();
						map.put("login_event", "LOGIN");
						MobclickAgent.onEvent(context, "login_event", map);

						JSONObject memberJson = jsonObject
								.optJSONObject("result");
						MemberBean memberBean = new Gson().fromJson(
								memberJson.toString(), MemberBean.class);
						// The server's avatar path is made absolute by prefixing the media base
						// URL before the member is persisted.
						memberBean.setAvatar_url(Constant.MEDIA_URL
								+ memberBean.getAvatar_url());
						LoginKeeper.setMember(memberBean);
						// Persists the member set just above; the member must be set before
						// write() is called.
						LoginKeeper.getInstance().write();

						setResult(Activity.RESULT_OK);
						// The channel id is sent only when push is unset or set to JUST_PUSH.
						if (PushKeeper.getMember() == PushKeeper.NO_SETTING
								|| PushKeeper.getMember() == PushKeeper.JUST_PUSH) {
							saveChannelId();
						}
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					progress.dismiss();
				}
			}
		}.postNoDialog("/userApp/user_login", map);
	}

	// 把ChannelId传送给服务器
	private void saveChannelId() {
		SharedPreferences preferences = getSharedPreferences("baidupush", 0);
		// Reads the id from the private "baidupush" preferences; an empty string is sent if none
		// was stored.
		String channelId = preferences.getString("channelId", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("channelId", channelId);
		map.put("deviceType", "3");

		new YLRequest(context) {

			// The server reply is ignored, so a failed upload goes unnoticed.
			@Override
			public void onFinish(String result) {

			}
		}.postNoDialog("/userApp/setDeviceInfo", map);
	}
}
