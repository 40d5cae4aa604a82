/*
 * Binds a first email or replaces the bound one. initView decides from the "email" extra which
 * mode applies and sets the title and hint texts. The button is enabled only while the trimmed
 * input is non-empty, and a click checks the format and then the network before posting. On
 * success the returned member data is stored through LoginKeeper and the new address goes back to
 * the caller.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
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

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定或修改邮箱。extra "email" 为当前（打码的）邮箱，未绑定时是占位文字；
 * 成功后以 RESULT_OK 返回新邮箱 "email"。
 */
public class BoundEmailActivity extends BaseActivity {

	private UIEditText email_uet;
	private Button bound_btn;
	private View bound_message_layout;
	private TextView bound_email, hint_message;
	private String email;
	private boolean isBound;
	private ZProgressHUD progress;

	@Override
	protected int setContentView() {
		return R.layout.activity_bound_email;
	}

	@Override
	protected String setTitle() {
		// BaseActivity calls setTitle after initView, so isBound is already set when the title is
		// chosen.
		return isBound ? "修改邮箱" : "绑定邮箱";
	}

	@Override
	protected void findView() {
		email_uet = (UIEditText) findViewById(R.id.email_uet);
		bound_btn = (Button) findViewById(R.id.bound_btn);
		bound_message_layout = findViewById(R.id.bound_message_layout);
		bound_email = (TextView) findViewById(R.id.bound_email);
		hint_message = (TextView) findViewById(R.id.hint_message);
	}

	@Override
	protected void initView() {
		email = getIntent().getStringExtra("email");
		// 已绑定的邮箱一定含有@，否则是“未绑定”之类的占位文字
		isBound = email != null && email.contains("@");
		if (isBound) {
			bound_message_layout.setVisibility(View.VISIBLE);
			bound_email.setText(email);
			hint_message.setText("更换后，原邮箱将不再与账号关联");
			email_uet.setHint("新邮箱");
		} else {
			bound_message_layout.setVisibility(View.GONE);
			hint_message.setText("绑定后，可用邮箱登录");
			email_uet.setHint("邮箱");
		}
		// Starts disabled; the text watcher enables it once the field holds non-blank text.
		bound_btn.setEnabled(false);
		progress = new ZProgressHUD(context);
	}

	@Override
	protected void setListener() {
		email_uet.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				bound_btn.setEnabled(!TextUtils.isEmpty(email_uet.getText().toString().trim()));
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
		case R.id.bound_btn:
			String newEmail = email_uet.getText().toString().trim();
			if (!newEmail.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
				UIToast.showCentral(context, "邮箱格式不正确");
			} else if (NetworkAvailable.isNetworkAvailable(context) == NetworkAvailable.NONE) {
				UIToast.showCentral(context, "请检查网络连接");
			} else {
				updateEmail(newEmail);
			}
			break;
		default:
			break;
		}
	}

	private void updateEmail(final String newEmail) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("email", newEmail);
		// The HUD is dismissed at the start of onFinish, before parsing, so it closes on every
		// outcome handled there.
		progress.show();
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				progress.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						// result 是更新后的用户信息
						String data = analyticalData(result);
						if (data != null) {
							MemberBean memberBean = new Gson().fromJson(data, MemberBean.class);
							LoginKeeper.setMember(memberBean);
							LoginKeeper.getInstance().write();
						}
						UIToast.showCentral(context, "绑定成功");
						Intent intent = new Intent();
						// The caller gets the address as typed and trimmed, not the masked form it
						// passed in.
						intent.putExtra("email", newEmail);
						setResult(RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} else if ("email exist".equals(jsonObject.optString("msg"))) {
						UIToast.showCentral(context, "该邮箱已被绑定过");
					} else {
						UIToast.showCentral(context, "绑定失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIToast.showCentral(context, "绑定失败");
				}
			}
		}.postNoDialog("/userApp/edit_user_email", map);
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
