/*
 * Lets a student report a finished coaching session. The typed text is trimmed, prefixed with the
 * applyId from the intent and posted through the feedback endpoint with an empty contact. The
 * screen closes only when the server answers code 1.
 */
package lu.jalvinor.phone.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报：辅导结束后，学员从导师详情页的结束面板举报这次辅导。extra "applyId"(int)。
 * 没有专门的举报接口，举报内容带上申请id，经意见反馈接口提交。
 */
public class CommentReportActivity extends BaseActivity {

	private int applyId;
	private EditText report_content;

	@Override
	protected int setContentView() {
		return R.layout.activity_comment_report;
	}

	@Override
	protected String setTitle() {
		return "举报";
	}

	@Override
	protected void findView() {
		report_content = (EditText) findViewById(R.id.report_content);
	}

	@Override
	protected void initView() {
		// Defaults to 0 when the extra is missing; the report is still sent, with that id in its
		// text.
		applyId = getIntent().getIntExtra("applyId", 0);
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
		case R.id.report_submit:
			submitReport();
			break;
		default:
			break;
		}
	}

	private void submitReport() {
		String content = report_content.getText().toString().trim();
		// Blank or whitespace-only input is rejected before any request is made.
		if (TextUtils.isEmpty(content)) {
			UIToast.showCentral(context, "请填写举报内容");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// E.g. applyId 42 and the text "late" give "举报辅导（申请42）：late".
		map.put("Content", "举报辅导（申请" + applyId + "）：" + content);
		map.put("Contact", "");
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				try {
					if (new JSONObject(result).getInt("code") == 1) {
						UIToast.showCentral(context, "举报已提交");
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						// return skips the failure toast below, which is reached both by any code
						// other than 1 and by a response that cannot be parsed.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UIToast.showCentral(context, "提交失败");
			}
		}.postNoDialog("/feedback/add_feedback", map);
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
