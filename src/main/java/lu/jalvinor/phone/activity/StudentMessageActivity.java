/*
 * Shows one student application to a tutor: initView reads "apply_id" and "type" from the intent,
 * hides the content and posts the id to /tutorTeacher/applyDetail. A response with code 1 passes
 * its "result" object to showDetail, which reveals the content and fills the fields with org.json
 * opt* getters, so missing keys become empty text or defaults instead of exceptions. Any other
 * code, or a JSON error, only shows a toast and leaves the content hidden.
 */
package lu.jalvinor.phone.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导师查看一份学生申请（学员资料）。extra "apply_id"(int) 为申请id，
 * "type"(int) 为 Constant.FRAGMENT_MYSTUDENT(1, 我的学生) 或 Constant.FRAGMENT_STUDENTAPPLY(2, 学生申请)。
 */
public class StudentMessageActivity extends BaseActivity {

	private int applyId;
	private int type;

	private View content_layout;
	private TextView status_text, apply_time_text, teach_time_text;
	private ImageView student_head;
	private TextView student_name, student_gender, student_age, student_edu, student_school,
			student_major, student_phone, student_intro, student_practice;

	@Override
	protected int setContentView() {
		return R.layout.activity_student_message;
	}

	@Override
	protected String setTitle() {
		return type == Constant.FRAGMENT_MYSTUDENT ? "学员资料" : "学生申请";
	}

	@Override
	protected void findView() {
		content_layout = findViewById(R.id.content_layout);
		status_text = (TextView) findViewById(R.id.status_text);
		apply_time_text = (TextView) findViewById(R.id.apply_time_text);
		teach_time_text = (TextView) findViewById(R.id.teach_time_text);
		student_head = (ImageView) findViewById(R.id.student_head);
		student_name = (TextView) findViewById(R.id.student_name);
		student_gender = (TextView) findViewById(R.id.student_gender);
		student_age = (TextView) findViewById(R.id.student_age);
		student_edu = (TextView) findViewById(R.id.student_edu);
		student_school = (TextView) findViewById(R.id.student_school);
		student_major = (TextView) findViewById(R.id.student_major);
		student_phone = (TextView) findViewById(R.id.student_phone);
		student_intro = (TextView) findViewById(R.id.student_intro);
		student_practice = (TextView) findViewById(R.id.student_practice);
	}

	@Override
	protected void initView() {
		// A missing extra gives id 0, which is still sent in the request.
		applyId = getIntent().getIntExtra("apply_id", 0);
		type = getIntent().getIntExtra("type", Constant.FRAGMENT_STUDENTAPPLY);
		// INVISIBLE keeps the layout's space reserved; showDetail is the only place that makes it
		// visible.
		content_layout.setVisibility(View.INVISIBLE);
		getApplyDetail();
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取申请详情
	 */
	private void getApplyDetail() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("apply_id", applyId + "");
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						showDetail(jsonObject.getJSONObject("result"));
					} else {
						UIToast.showCentral(context, "获取申请信息失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIToast.showCentral(context, "获取申请信息失败");
				}
			}
		}.postNoDialog("/tutorTeacher/applyDetail", map);
	}

	private void showDetail(JSONObject obj) {
		content_layout.setVisibility(View.VISIBLE);
		// optInt gives 0 for a missing status; statusText maps any value outside its seven
		// constants to an empty string.
		int status = obj.optInt("status");
		status_text.setText(statusText(status));
		apply_time_text.setText("申请时间：" + obj.optString("apply_time"));
		String startTime = obj.optString("start_time");
		// With no start_time the line is hidden; a start with an empty end_time reads as ongoing,
		// e.g. start "S" and end "" give "辅导时间：S 至 今".
		if (TextUtils.isEmpty(startTime)) {
			teach_time_text.setVisibility(View.GONE);
		} else {
			String endTime = obj.optString("end_time");
			teach_time_text.setVisibility(View.VISIBLE);
			teach_time_text.setText("辅导时间：" + startTime + " 至 " + (TextUtils.isEmpty(endTime) ? "今" : endTime));
		}

		student_name.setText(obj.optString("name"));
		// The default of 2 sends a missing gender to the unset label; only 0 and 1 get a gender
		// label.
		int gender = obj.optInt("gender", 2);
		student_gender.setText(gender == 0 ? "男" : gender == 1 ? "女" : "未设置");
		// A missing age still shows the suffix on its own, since optString returns an empty
		// string.
		student_age.setText(obj.optString("age") + "岁");
		student_edu.setText(obj.optString("edu"));
		student_school.setText(obj.optString("school"));
		student_major.setText(obj.optString("major"));
		student_phone.setText(obj.optString("phone"));
		student_intro.setText(obj.optString("introduction"));

		// Example: entries {name "A", totalTime 6, content "x"} and {name "B", no totalTime,
		// content "y"} give "A（6个月）\nx\n\nB\ny"; null entries are skipped, and if no entry is
		// usable the text is "无".
		StringBuilder practice = new StringBuilder();
		JSONArray practices = obj.optJSONArray("practiceLists");
		if (practices != null) {
			for (int i = 0; i < practices.length(); i++) {
				JSONObject p = practices.optJSONObject(i);
				if (p == null) {
					continue;
				}
				if (practice.length() > 0) {
					practice.append("\n\n");
				}
				practice.append(p.optString("name"));
				// The -1 default together with the > 0 test leaves out the duration when it is
				// absent, zero or negative.
				int totalTime = p.optInt("totalTime", -1);
				if (totalTime > 0) {
					practice.append("（").append(totalTime).append("个月）");
				}
				practice.append("\n").append(p.optString("content"));
			}
		}
		student_practice.setText(practice.length() > 0 ? practice.toString() : "无");

		String avatar = obj.optString("avatar_url");
		if (!TextUtils.isEmpty(avatar)) {
			// Values starting with "http" are used as they are; anything else is treated as a path
			// under Constant.MEDIA_URL. An empty avatar leaves the image view unchanged.
			ImageLoader.getInstance().displayImage(avatar.startsWith("http") ? avatar : Constant.MEDIA_URL + avatar, student_head);
		}
	}

	private String statusText(int status) {
		switch (status) {
		case Constant.STATUS_NEW_APPLY:
			return "新申请";
		case Constant.STATUS_APPEROVED:
			return "等待学生确认";
		case Constant.STATUS_TEACHING:
			return "辅导中";
		case Constant.STATUS_FINISHED:
			return "辅导结束";
		case Constant.STATUS_PENDING:
			return "待定";
		case Constant.STATUS_CANCELED:
			return "已取消";
		case Constant.STATUS_REFUSED:
			return "已拒绝";
		default:
			return "";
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
