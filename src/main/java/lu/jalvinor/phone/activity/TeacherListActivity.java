/*
 * Shows a paged list of tutors filtered by career and region, loaded from /tutor/getTutors, and
 * fills a career menu from /career/getAllCareers. A pull-down resets start to 1 and replaces the
 * list, while a pull-up raises start by one and appends the next page. The filter, page counter,
 * list, adapter and title view are static, so the static getTeacherList and setCareerId can act on
 * them without an instance. A receiver registered in onResume and removed in onPause counts
 * message broadcasts, and that count appears both in the title-bar badge and in the popup built by
 * creatPop.
 */
package lu.jalvinor.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.TeacherListAdapter;
import lu.jalvinor.phone.bean.RegionBean;
import lu.jalvinor.phone.view.TeacherCategoriseMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导师列表
 */
public class TeacherListActivity extends BaseActivity {

	/**
	 * Shown or hidden by tapping the title; getIsShow/setIsShow carry the state, with 0 meaning
	 * hidden and 1 meaning shown.
	 */
	private TeacherCategoriseMenu menu;
	/**
	 * Holds one map per career: key "1" is the parent RegionBean and key "2" is its child list.
	 * Index 0 is the "all careers" entry with id 0; entries are only ever added.
	 */
	private List<Map<String, Object>> cdlist = new ArrayList<Map<String, Object>>();
	/**
	 * These fields are static, so every instance of the activity shares them, and setCareerId and
	 * getTeacherList read and write them directly.
	 */
	private static PullToRefreshListView pullToRefreshListView;
	/**
	 * Page number sent as "start", counting from 1, with size rows per page. Successive pull-ups
	 * send 1, 2, 3 and so on.
	 */
	private static int start = 1;
	private static int size = 10;
	private static int careerId;
	private static int regionId;
	/**
	 * Backing list of the adapter; initView replaces both together, so the static loader always
	 * writes into the list the current adapter shows.
	 */
	private static List<Map<String, Object>> all_list;
	private static TeacherListAdapter myAdapter;
	/**
	 * Makes sure the empty view is inflated and attached only once after each initView.
	 */
	private static boolean isShowEmpty = false;

	private MyReceiver receiver;
	private FrameLayout msg_count_layout;
	private TextView message_count_text;
	/**
	 * 消息数量
	 */
	private int count = 0;
	private static TextView title;
	private RelativeLayout relativeLayout;
	private PopupWindow popupWindow;
	/**
	 * Filled from the "title" extra in initView; setTitle returns whatever value it holds when
	 * called.
	 */
	private String titleHead = "";

	@Override
	protected int setContentView() {
		return R.layout.activity_teacher_list;
	}

	@Override
	protected String setTitle() {
		return titleHead;
	}

	@Override
	protected void findView() {
		menu = (TeacherCategoriseMenu) findViewById(R.id.teacher_menu);

		msg_count_layout = (FrameLayout) findViewById(R.id.msg_count_layout);
		message_count_text = (TextView) findViewById(R.id.message_count_text);

		title = (TextView) findViewById(R.id.title);

		relativeLayout = (RelativeLayout) findViewById(R.id.right_btn);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.teacher_list);

		// BOTH enables pull-down (refresh) and pull-up (load more) on the same list.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down goes back to page 1 and passes isDown 0, so the response
						// replaces all_list.
						start = 1;
						getTeacherList(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-up moves to the next page and passes isDown 1, so the response is
						// appended to all_list.
						start += 1;
						getTeacherList(1);
					}
				});
	}

	@Override
	protected void initView() {
		start = 1;
		isShowEmpty = false;

		Intent intent = getIntent();
		titleHead = intent.getStringExtra("title");
		try {
			// A return from a tutor's page passes no careerId, so the list keeps the career it
			// showed; regionId falls back to 0 when nothing is stored.
			careerId = intent.getIntExtra("careerId", careerId);

			// The region comes from the "id" key of the private "area" preferences file.
			regionId = getSharedPreferences("area", Context.MODE_PRIVATE)
					.getInt("id", 0);
		} catch (Exception e) {
		}

		title.setText(titleHead);

		// A new list and adapter are created each time this runs, so rows from an earlier visit
		// are not kept.
		all_list = new ArrayList<Map<String, Object>>();
		myAdapter = new TeacherListAdapter(context, all_list);
		pullToRefreshListView.setAdapter(myAdapter);

		getTeacherList(0);
		getTeacherCategorise();
	}

	@Override
	protected void setListener() {
		relativeLayout.setOnClickListener(listener);
		title.setOnClickListener(listener);
		pullToRefreshListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(context,
								TeacherMessageActivity.class);
						// Row positions run one ahead of all_list, so position 1 reads all_list
						// index 0.
						intent.putExtra("tutorId", (int) all_list
								.get(position - 1).get("tutor_id"));
						// applyId is stored as a boxed int; it is passed as a string and parsed
						// back into an int here.
						intent.putExtra(
								"applyId",
								Integer.parseInt((all_list.get(position - 1)
										.get("applyId").toString())));
						// The tutor page receives the current title text and these flags; finish()
						// then removes this list from the back stack.
						intent.putExtra("isFrom", 1);// 从列表中进入+title
						intent.putExtra("title", title.getText().toString());
						intent.putExtra("isFromTchList", 1);
						startActivity(intent);
						finish();
					}
				});
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title:
				// Toggles the career menu: visible when it was hidden, gone when it was shown.
				if (menu.getIsShow() == 0) {
					menu.setVisibility(View.VISIBLE);
					menu.setIsShow(1);

				} else {
					menu.setVisibility(View.GONE);
					menu.setIsShow(0);
				}
				break;
			case R.id.right_btn:
				// The first tap creates the popup. Later taps dismiss it if it is showing, or else
				// rebuild it so its badge shows the current count. The y offset is 150 from KitKat
				// on and 110 below it.
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					} else {
						creatPop();
						// 兼容系统版本
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							popupWindow.showAtLocation(
									findViewById(R.id.message_btn),
									Gravity.TOP | Gravity.RIGHT, 25, 150);
						} else {
							popupWindow.showAtLocation(
									findViewById(R.id.message_btn),
									Gravity.TOP | Gravity.RIGHT, 25, 110);
						}
					}
				} else {
					creatPop();
					// 兼容系统版本
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						popupWindow.showAtLocation(
								findViewById(R.id.message_btn), Gravity.TOP
										| Gravity.RIGHT, 25, 150);
					} else {
						popupWindow.showAtLocation(
								findViewById(R.id.message_btn), Gravity.TOP
										| Gravity.RIGHT, 25, 110);
					}
				}

				break;
			// my_apply_layout and index_btn live inside the popup; creatPop wires them to this
			// listener, and they act only while the popup is showing.
			case R.id.my_apply_layout:
				if (popupWindow.isShowing()) {
					// A logged-in user goes to the message list; anyone else goes to the login
					// screen first.
					if (LoginKeeper.getInstance().isLogin()) {
						Intent intent = new Intent(context,
								MessageActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
					}
					popupWindow.dismiss();
				}
				break;
			case R.id.index_btn:

				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The back button closes the list with a slide-to-the-right animation.
		case R.id.left_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取导师分类列表
	 */
	public void getTeacherCategorise() {
		// The career request sends no parameters.
		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context) {

			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Only code 1 is handled; any other code leaves the menu without data.
					if (code == 1) {
						JSONArray resultArray = jsonObject
								.getJSONArray("result");
						for (int i = 0; i < resultArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject resultObj = resultArray
									.getJSONObject(i);
							RegionBean regionBean = new RegionBean();
							regionBean.setId(resultObj.getInt("id"));
							regionBean.setName(resultObj.getString("name"));
							// Key "1" holds the parent career and key "2" holds its children.
							map.put("1", regionBean);

							List<RegionBean> lists = new ArrayList<RegionBean>();
							// If "childLists" is missing or malformed, the career keeps an empty
							// child list instead of failing the whole response.
							try {
								JSONArray childArray = resultObj
										.getJSONArray("childLists");

								for (int j = 0; j < childArray.length(); j++) {
									JSONObject childObj = childArray
											.getJSONObject(j);
									RegionBean regionBeans = new RegionBean();
									regionBeans.setId(childObj.getInt("id"));
									regionBeans.setName(childObj
											.getString("name"));
									lists.add(regionBeans);
								}
							} catch (Exception e) {
							}
							map.put("2", lists);

							cdlist.add(map);
						}
						Map<String, Object> allMap = new HashMap<String, Object>();
						RegionBean rBean = new RegionBean();
						rBean.setId(0);
						rBean.setName("全部职业");
						allMap.put("1", rBean);
						List<RegionBean> lrlist = new ArrayList<RegionBean>();
						allMap.put("2", lrlist);
						// Inserted at index 0 so the menu's first item is "all careers" with id 0.
						cdlist.add(0, allMap);

						menu.setData(cdlist);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/career/getAllCareers", map);
	}

	/**
	 * 获取导师列表
	 */
	public static void getTeacherList(final int isDown) {
		// All request parameters come from the static fields. Changing careerId, regionId or start
		// before the call changes which rows are returned.
		Map<String, String> map = new HashMap<String, String>();
		map.put("careerId", "" + careerId);
		map.put("regionId", "" + regionId);
		map.put("start", "" + start);
		map.put("size", "" + size);
		new YLRequest(context) {

			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject resultObj = jsonObject
								.getJSONObject("result");
						JSONArray resultArr = resultObj
								.getJSONArray("resultList");
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < resultArr.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject childObj = resultArr.getJSONObject(i);
							String img_url = childObj.getString("avatar_url");
							String company = childObj.getString("company");
							String teachr_name = childObj.getString("name");
							String recommend_words = childObj
									.getString("recommend_words");
							String title = childObj.getString("title");
							int tutor_id = childObj.getInt("tutor_id");

							int applyId = childObj.getInt("applyId");
							map.put("tutor_id", tutor_id);
							map.put("img_url", img_url);
							map.put("company", company);
							map.put("teachr_name", teachr_name);
							map.put("recommend_words", recommend_words);
							map.put("title", title);
							map.put("applyId", applyId);

							JSONArray careerArr = new JSONArray();
							try {
								careerArr = childObj
										.getJSONArray("career_name_list");
							} catch (Exception e) {
							}
							List<String> clist = new ArrayList<String>();
							int carInt;
							// Shows at most 3 career names: a tutor with 5 gets the first 3, one
							// with 2 gets both. A missing career_name_list gives none.
							if (careerArr.length() < 3) {
								carInt = careerArr.length();
							} else {
								carInt = 3;
							}
							for (int j = 0; j < carInt; j++) {
								JSONObject careerObj = careerArr
										.getJSONObject(j);
								String name = careerObj.getString("name");
								clist.add(name);
							}
							map.put("carrer", clist);

							// Unlike career_name_list, tch_way_list is read without a fallback. If
							// it is missing, a JSONException stops the whole page, and the catch
							// block only ends the refresh.
							JSONArray tchArr = childObj
									.getJSONArray("tch_way_list");
							List<String> tlist = new ArrayList<String>();
							int tchInt;
							// Capped at 3 teaching ways, in the same way as the career names.
							if (tchArr.length() < 3) {
								tchInt = tchArr.length();
							} else {
								tchInt = 3;
							}
							for (int k = 0; k < tchInt; k++) {
								String tch_way = tchArr.getString(k);
								tlist.add(tch_way);
							}
							map.put("tch_way", tlist);
							list.add(map);
						}
						// isDown 1 appends (load more); any other value clears the list first.
						if (isDown != 1) {
							all_list.clear();
						}
						all_list.addAll(list);
						pullToRefreshListView.onRefreshComplete();
						myAdapter.notifyDataSetChanged();
					} else {
						// When the response code is not 1, a refresh still clears the list, and
						// the empty view is attached the first time this happens.
						if (isDown != 1) {
							all_list.clear();
						}
						if (!isShowEmpty) {

							pullToRefreshListView.setEmptyView(View.inflate(
									context, R.layout.layout_empty_teacher,
									null));
							isShowEmpty = true;
						}
						pullToRefreshListView.onRefreshComplete();

						myAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// On a parse error the list is left as it was and only the refresh spinner is
					// stopped.
					e.printStackTrace();
					pullToRefreshListView.onRefreshComplete();
				}
			}
		}.postNoDialog("/tutor/getTutors", map);
	}

	private void creatPop() {
		View popupWindow_view = context.getLayoutInflater().inflate(
				R.layout.popwindow_list, null, false);
		RelativeLayout r_message = (RelativeLayout) popupWindow_view
				.findViewById(R.id.my_apply_layout);
		TextView t_index = (TextView) popupWindow_view
				.findViewById(R.id.index_btn);
		FrameLayout my_apply_circle = (FrameLayout) popupWindow_view
				.findViewById(R.id.my_apply_circle);
		TextView pop_msg_text = (TextView) popupWindow_view
				.findViewById(R.id.pop_msg_text);

		// The popup badge repeats the count from MyReceiver and is hidden while the count is zero.
		if (count != 0) {
			my_apply_circle.setVisibility(View.VISIBLE);
			pop_msg_text.setText("" + count);
		} else {
			my_apply_circle.setVisibility(View.GONE);

		}

		// 设置按钮监听
		r_message.setOnClickListener(listener);
		t_index.setOnClickListener(listener);
		// The popup is focusable with a background drawable, so a touch outside it or the back key
		// dismisses it.
		popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow_view.setFocusableInTouchMode(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 注册接收器监听消息
		try {
			// Registered here and removed in onPause, so broadcasts are counted only while the
			// activity is in the foreground.
			IntentFilter filter = new IntentFilter(
					"baidu.lu.yun.messsage.count");
			receiver = new MyReceiver();
			context.registerReceiver(receiver, filter);
		} catch (Exception e) {

		}

		// The reload replaces the list, so it starts again from page 1 as a pull-down does.
		start = 1;
		getTeacherList(0);
		// Shows the refresh spinner while the reload started just above is in progress.
		pullToRefreshListView.setRefreshing(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 解注册接收器监听消息
		try {
			// The exception is swallowed, so an unregister with no registered receiver has no
			// effect.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {

		}
	}

	/**
	 * 消息统计接收器
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast adds one, and nothing shown here resets the count, so the badge only
			// grows while the activity lives.
			count += 1;
			if (count != 0) {
				msg_count_layout.setVisibility(View.VISIBLE);
				message_count_text.setText("" + count);
			}
		}

	}

	/**
	 * 动态变化职业
	 */
	public static void setCareerId(int id, String title) {
		// Resets paging and the title but starts no request; the list stays stale until
		// getTeacherList(0) is called with the new careerId.
		careerId = id;
		start = 1;
		TeacherListActivity.title.setText(title);
	}

}
