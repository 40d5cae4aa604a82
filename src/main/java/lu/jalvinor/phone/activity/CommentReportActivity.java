package lu.jalvinor.phone.activity;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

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
 * 评价报告：辅导结束后导师对学员的评价（等级1-9：初级/中级/高级，加评价内容）。extra "applyId"(int)。
 */
public class CommentReportActivity extends BaseActivity {

	private int applyId;
	private View report_layout;
	private TextView report_empty, report_level, report_content, report_time;
	private RatingBar report_ratingbar;

	@Override
	protected int setContentView() {
		return R.layout.activity_comment_report;
	}

	@Override
	protected String setTitle() {
		return "评价报告";
	}

	@Override
	protected void findView() {
		report_layout = findViewById(R.id.report_layout);
		report_empty = (TextView) findViewById(R.id.report_empty);
		report_level = (TextView) findViewById(R.id.report_level);
		report_content = (TextView) findViewById(R.id.report_content);
		report_time = (TextView) findViewById(R.id.report_time);
		report_ratingbar = (RatingBar) findViewById(R.id.report_ratingbar);
	}

	@Override
	protected void initView() {
		applyId = getIntent().getIntExtra("applyId", 0);
		report_layout.setVisibility(View.GONE);
		report_empty.setVisibility(View.GONE);
		getReport();
	}

	@Override
	protected void setListener() {
	}

	private void getReport() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("applyId", applyId + "");
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject obj = jsonObject.getJSONObject("result");
						int level = obj.getInt("level");
						report_layout.setVisibility(View.VISIBLE);
						report_ratingbar.setRating(level);
						report_level.setText(level + "(" + levelText(level) + ")");
						report_content.setText(obj.optString("content"));
						report_time.setText(obj.optString("time"));
					} else if (code == 0) {
						// 0 表示导师还没有填写
						report_empty.setVisibility(View.VISIBLE);
					} else {
						UIToast.showCentral(context, "获取评价失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIToast.showCentral(context, "获取评价失败");
				}
			}
		}.postNoDialog("/apply/report", map);
	}

	/**
	 * 与评价对话框相同的分级：1-3初级，4-6中级，7-9高级
	 */
	private String levelText(int level) {
		if (level >= 7) {
			return "高级";
		} else if (level >= 4) {
			return "中级";
		} else if (level >= 1) {
			return "初级";
		}
		return "";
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
