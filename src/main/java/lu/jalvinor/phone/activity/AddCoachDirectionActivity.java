/*
 * Lets a tutor pick coaching directions. initView loads the preselected tags from the intent,
 * resets the grid adapter's shared selection state and then requests all careers. The response
 * fills cdlist with one row per top category, and showRows builds every row at once. save reads
 * the selection back from CoachDirectionListAdapter.getTagList, removes duplicate ids and returns
 * the list with result code 11 under "TagArray".
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.CoachDirectionGridAdapter;
import lu.jalvinor.phone.adapter.CoachDirectionListAdapter;
import lu.jalvinor.phone.bean.RegionBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择辅导方向（多选）：按职业大类分组，每组是一格一格的小类。
 * extra "TagList" 为已选的 RegionBean 列表；保存时以结果码11返回 "TagArray"（ArrayList<Object> of RegionBean）。
 */
public class AddCoachDirectionActivity extends BaseActivity {

	/** 招徒设置页（RecruitFragment）只认这个结果码 */
	private static final int RESULT_TAGS = 11;

	private LinearLayout direction_layout;
	/**
	 * Each map is one row: key "1" holds the parent category and key "2" holds its list of child
	 * categories.
	 */
	private List<Map<String, Object>> cdlist = new ArrayList<Map<String, Object>>();
	private CoachDirectionListAdapter adapter;
	private List<RegionBean> tagList = new ArrayList<RegionBean>();

	@Override
	protected int setContentView() {
		return R.layout.activity_add_coach_direction;
	}

	@Override
	protected String setTitle() {
		return "辅导方向";
	}

	@Override
	protected void findView() {
		direction_layout = (LinearLayout) findViewById(R.id.direction_layout);
	}

	@Override
	protected void initView() {
		// Non-list extras and non-RegionBean items are skipped, so a missing extra leaves tagList
		// empty.
		Object extra = getIntent().getSerializableExtra("TagList");
		if (extra instanceof List) {
			for (Object o : (List<?>) extra) {
				if (o instanceof RegionBean) {
					tagList.add((RegionBean) o);
				}
			}
		}
		// 先清掉上次的选择，再设置已选的标签，格子生成时按它们显示选中
		CoachDirectionGridAdapter.clearList();
		CoachDirectionGridAdapter.setTagBg(tagList);
		// cdlist is passed while it is still empty; showRows reads from the adapter only after the
		// response has filled it.
		adapter = new CoachDirectionListAdapter(context, cdlist);
		getAllCareers();
	}

	@Override
	protected void setListener() {
	}

	/**
	 * 获取全部职业分类（大类 + childLists 小类）
	 */
	private void getAllCareers() {
		// The request takes no parameters, so the map stays empty.
		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						JSONArray resultArray = jsonObject.getJSONArray("result");
						// Cleared first so that a repeated response does not duplicate rows.
						cdlist.clear();
						for (int i = 0; i < resultArray.length(); i++) {
							JSONObject resultObj = resultArray.getJSONObject(i);
							RegionBean parent = new RegionBean();
							parent.setId(resultObj.getInt("id"));
							parent.setName(resultObj.getString("name"));
							List<RegionBean> children = new ArrayList<RegionBean>();
							JSONArray childArray = resultObj.optJSONArray("childLists");
							if (childArray != null) {
								for (int j = 0; j < childArray.length(); j++) {
									JSONObject childObj = childArray.getJSONObject(j);
									RegionBean child = new RegionBean();
									child.setId(childObj.getInt("id"));
									child.setName(childObj.getString("name"));
									children.add(child);
								}
							}
							// 没有小类的大类本身作为可选的一格
							if (children.isEmpty()) {
								children.add(parent);
							}
							Map<String, Object> row = new HashMap<String, Object>();
							row.put("1", parent);
							row.put("2", children);
							cdlist.add(row);
						}
						showRows();
					} else {
						UIToast.showCentral(context, "获取辅导方向失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIToast.showCentral(context, "获取辅导方向失败");
				}
			}
		}.postNoDialog("/career/getAllCareers", map);
	}

	/**
	 * 每个大类一行，一次性全部生成（不回收行，避免重建行时清掉已点选的标签）
	 */
	private void showRows() {
		// removeAllViews runs first so that a second response replaces the rows rather than adding
		// to them; convertView is null, so each row view is new.
		direction_layout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			direction_layout.addView(adapter.getView(i, null, direction_layout));
		}
	}

	/**
	 * 保存：返回选中的标签（按id去重）
	 */
	private void save() {
		// If the careers never loaded, the preselected tags from the intent are returned, so a
		// failed load does not wipe the tutor's existing choices.
		List<RegionBean> chosen = cdlist.isEmpty() ? tagList : CoachDirectionListAdapter.getTagList();
		// LinkedHashMap keeps first-seen order; e.g. ids 3, 5, 3 give 3, 5, and the first bean for
		// id 3 is kept.
		Map<Integer, RegionBean> unique = new LinkedHashMap<Integer, RegionBean>();
		for (RegionBean bean : chosen) {
			if (!unique.containsKey(bean.getId())) {
				unique.put(bean.getId(), bean);
			}
		}
		// ArrayList<Object> is Serializable, which lets it go into the intent extra.
		ArrayList<Object> result = new ArrayList<Object>(unique.values());
		Intent data = new Intent();
		data.putExtra("TagArray", result);
		setResult(RESULT_TAGS, data);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		// The right title button saves; the left title button and the back key leave without
		// setting a result.
		case R.id.right_button:
			save();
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
