/*
 * Pages through a tutor's student comments in a pull-to-refresh list: pulling down resets start to
 * page 1 and replaces the list, and pulling up increments start and appends. Each successful
 * response also refreshes the comment count shown in the title. An empty view is installed the
 * first time the list ends up empty.
 */
package lu.jalvinor.phone.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.AllCommentAdapter;
import lu.jalvinor.phone.bean.GetCommentBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导师的全部学员评价，分页加载。extra "tutorId"(int)、"allCommnet"(int, 评价总数)。
 */
public class AllCommentActivity extends BaseActivity {

	private PullToRefreshListView pull_refresh_list;
	private AllCommentAdapter adapter;
	private List<GetCommentBean> all_list = new ArrayList<GetCommentBean>();
	private int tutorId;
	private int commentNo;
	/**
	 * start is the page number sent to the server, beginning at 1; size is the number of items per
	 * page.
	 */
	private int start = 1;
	private int size = 10;
	private boolean isShowEmpty = false;

	@Override
	protected int setContentView() {
		return R.layout.activity_all_comment;
	}

	@Override
	protected String setTitle() {
		// BaseActivity sets the title after initView, so the first title already uses the count
		// from the intent extra; setTitleText refreshes it after each successful load.
		return "学员评价(" + commentNo + ")";
	}

	@Override
	protected void findView() {
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
	}

	@Override
	protected void initView() {
		tutorId = getIntent().getIntExtra("tutorId", 0);
		commentNo = getIntent().getIntExtra("allCommnet", 0);
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new AllCommentAdapter(context, all_list);
		pull_refresh_list.setAdapter(adapter);
		// 0 means replace, so the first load and a pull-down go through the same path.
		getCommentList(0);
	}

	@Override
	protected void setListener() {
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				start = 1;
				getCommentList(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number advances before the request is sent; e.g. after the first page,
				// a pull-up asks for start=2.
				start++;
				getCommentList(1);
			}
		});
	}

	/**
	 * isDown 1 追加下一页，其他值替换当前列表
	 */
	private void getCommentList(final int isDown) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tutorId", tutorId + "");
		map.put("start", start + "");
		map.put("size", size + "");
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject resultObj = jsonObject.getJSONObject("result");
						List<GetCommentBean> list = new Gson().fromJson(resultObj.getString("resultList"),
								new TypeToken<List<GetCommentBean>>() {
								}.getType());
						// Only a refresh clears the list; an append leaves what is already shown.
						if (isDown != 1) {
							all_list.clear();
						}
						all_list.addAll(list);
						// Falls back to the current count when the result has no commentNo.
						commentNo = resultObj.optInt("commentNo", commentNo);
						setTitleText();
					} else if (isDown != 1) {
						// code 0 表示暂无评价
						all_list.clear();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on every outcome, including parse errors, so the refresh spinner always
					// stops; isShowEmpty keeps the empty view from being inflated again.
					if (all_list.size() == 0 && !isShowEmpty) {
						pull_refresh_list.setEmptyView(View.inflate(context, R.layout.layout_empty_view, null));
						isShowEmpty = true;
					}
					adapter.notifyDataSetChanged();
					pull_refresh_list.onRefreshComplete();
				}
			}
		}.postNoDialog("/tutor/cmtlist", map);
	}

	/**
	 * Re-applies setTitle to the title view so that the updated commentNo shows.
	 */
	private void setTitleText() {
		TextView title = (TextView) findViewById(android.R.id.title);
		if (title != null) {
			title.setText(setTitle());
		}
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
