/*
 * Collects a feedback message and a contact string and posts them to the feedback endpoint,
 * closing the screen when the server replies with a non-empty body. A text watcher on the message
 * field keeps the submit button and the remaining-character label in step with a 300-character
 * limit. The button starts disabled in initView and stays so until that watcher first sees valid
 * text. onClick builds the request map from both fields and hands it to submitMessage, which
 * checks connectivity before sending.
 */
package lu.jalvinor.phone.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.NetworkAvailable;

public class FaceBackActivity extends BaseActivity {

	private EditText face_back_message;
	private Button face_back_message_up;
	private TextView message_count_remain;
	private EditText face_back_contact;

	@Override
	protected int setContentView() {
		return R.layout.activity_face_back;
	}

	@Override
	protected String setTitle() {
		return "意见反馈";
	}

	@Override
	protected void findView() {
		face_back_message = (EditText) findViewById(R.id.face_back_message);
		face_back_message_up = (Button) findViewById(R.id.face_back_message_up);
		message_count_remain = (TextView) findViewById(R.id.message_count_remain);
		face_back_contact = (EditText) findViewById(R.id.face_back_contact);
	}

	@Override
	protected void initView() {
		// The button starts in the disabled colour and is not clickable, so an empty form cannot
		// be sent before the watcher has run.
		face_back_message_up.setBackgroundColor(Color.parseColor("#C5C6C7"));
		face_back_message_up.setClickable(false);
	}

	@Override
	protected void setListener() {
		face_back_message.addTextChangedListener(new TextWatcher() {

			// counts and msg carry the result of the previous onTextChanged, so beforeTextChanged
			// colours the button from the state before the current edit.
			int counts = 300;
			String msg = "";

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				if (!TextUtils.isEmpty(msg) && counts >= 0) {
					face_back_message_up.setBackgroundColor(Color
							.parseColor("#ce3a46"));
				} else {
					face_back_message_up.setBackgroundColor(Color
							.parseColor("#C5C6C7"));
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String message = face_back_message.getText().toString();
				int had_count = message.length();
				// The remainder is 300 minus the current length. For example, 120 characters leave
				// 180 and keep the button active, while 305 characters give -5, which the label
				// shows and which disables the button.
				int remain_count = 300 - had_count;
				msg = message;
				counts = remain_count;
				if (!TextUtils.isEmpty(message) && remain_count >= 0) {
					face_back_message_up.setClickable(true);
					face_back_message_up.setBackgroundColor(Color
							.parseColor("#ce3a46"));
					message_count_remain.setText(remain_count + "");
				} else {
					face_back_message_up.setClickable(false);
					face_back_message_up.setBackgroundColor(Color
							.parseColor("#C5C6C7"));
					message_count_remain.setText(remain_count + "");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged and uses its saved values to reapply the same enabled
				// or disabled colour. The else branch also refreshes the label and turns
				// clickability off.
				if (!TextUtils.isEmpty(msg) && counts >= 0) {
					face_back_message_up.setBackgroundColor(Color
							.parseColor("#ce3a46"));
				} else {
					face_back_message_up.setBackgroundColor(Color
							.parseColor("#C5C6C7"));
					message_count_remain.setText(counts + "");
					face_back_message_up.setClickable(false);
				}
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
		// This case is reached only once the watcher has made the button clickable. The contact
		// field may be empty and is sent as it is.
		case R.id.face_back_message_up:
			String content = face_back_message.getText().toString();
			String contact = face_back_contact.getText().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("Content", content);
			map.put("Contact", contact);
			submitMessage(map);
			break;
		default:
			break;
		}
	}

	protected void submitMessage(Map<String, String> map) {
		// Any connection state other than NONE sends the request. With no network only a toast is
		// shown, and the typed form stays in place.
		if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
			new YLRequest(FaceBackActivity.this) {

				@Override
				public void onFinish(String result) {
					// An empty or null reply counts as failure and keeps the screen open. Any
					// other text counts as success, whatever it contains.
					if (TextUtils.isEmpty(result)) {
						UIToast.showCentral(context, "提交失败");
					} else {
						UIToast.showCentral(context, "提交成功");
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				}
			}.postNoDialog("/feedback/add_feedback", map);
		} else {
			UIToast.showCentral(context, "网络错误");
		}
	}

	/**
	 * Uses the same slide-out animation as the left button, so both ways of leaving look alike.
	 */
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
