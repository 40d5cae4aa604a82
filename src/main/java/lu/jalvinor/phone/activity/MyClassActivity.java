package lu.jalvinor.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.MyClassAdapter;
import lu.jalvinor.phone.bean.MyClassBean;
import lu.jalvinor.phone.util.MessageUtil;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClassActivity extends BaseActivity {

	private PullToRefreshListView listView;
	private List<MyClassBean> list_all = new ArrayList<MyClassBean>();
	private MyClassAdapter myClassAdapter;
	private boolean isOnce = true;
	private MyReceiver receiver;
	private int start = 1;
	private int size = 10;
	private RelativeLayout message_layout;
	private ImageView goto_collect;
	private LinearLayout my_class_collect;
	private FrameLayout msg_count_circle;
	private TextView message_count_text;
	private int count = 0;

	@Override
	protected int setContentView() {
		return R.layout.activity_my_class;
	}

	@Override
	protected String setTitle() {
		return "我的课程";
	}

	@Override
	protected void findView() {
		msg_count_circle = (FrameLayout)findViewById(R.id.msg_count_circles);
		message_count_text = (TextView)findViewById(R.id.message_count_texts);
		goto_collect = (ImageView) findViewById(R.id.goto_collect);
		my_class_collect = (LinearLayout) findViewById(R.id.my_class_collect);
		listView = (PullToRefreshListView) findViewById(R.id.my_class_listview);
		message_layout = (RelativeLayout)findViewById(R.id.message_layout);
		myClassAdapter = new MyClassAdapter(context, list_all);
		listView.setAdapter(myClassAdapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setRefreshing(true);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reloads every page shown so far in one request, e.g. start=3 and size=10 fetch
				// 30 rows from page 1, so the list keeps its length.
				getMyCourse(false, 1, size*start);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// start is the 1-based page number; it is advanced before the request so the next
				// page is appended.
				start++;
				getMyCourse(true, start, size);
			}
		});
	}

	
	@Override
	public void onPause(){
		super.onPause();
		try {
			if(receiver!=null){
				context.unregisterReceiver(receiver);
				receiver=null;
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void initView() {
		getMyCourse(false, start, size);
	}

	@Override
	protected void setListener() {
		message_layout.setOnClickListener(listener);
		goto_collect.setOnClickListener(listener);
		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				UIDialog.Builder builder = new UIDialog.Builder(context);
				builder.setTitle("取消收藏？");
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list's first row is the pull-to-refresh header, so adapter position
						// 1 maps to list_all index 0.
						cancelCourseCollect(list_all.get(position -1).getCrs_code());
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();

				return true;
			}
		});
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ClassDetailsActivity.class);
				// Same header offset as the long-click handler: position minus one indexes
				// list_all.
				MyClassBean mcb = list_all.get(position - 1);
				CourseBean cb = new CourseBean();
				cb.setCrs_code(Long.valueOf(mcb.getCrs_code()));
				cb.setCover_img_url(mcb.getCover_img_url());
				cb.setCrs_name(mcb.getCrs_name());
				intent.putExtra("course", cb);
				// Marks the course as already collected for the details screen.
				intent.putExtra("isJoin", "已收藏");
				//记录课程点击
					Map<String, String> map = new HashMap<String, String>();
					map.put("course_name", cb.getCrs_name());
					MobclickAgent.onEvent(context, "course_click_name_test", map);
				
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Goes back to SecondIndexActivity on page 2, the same as onBackPressed.
		case R.id.left_button:
			Intent intent = new Intent();
			intent.setClass(context, SecondIndexActivity.class);
			intent.putExtra("showPage", 2);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * isdown true appends the fetched rows to list_all; false replaces list_all with them.
	 */
	public void getMyCourse(boolean isdown, int start, int size) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("start", String.valueOf(start));
		map.put("size", String.valueOf(size));
		new YLRequest(context) {

			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					List<MyClassBean> list = new ArrayList<MyClassBean>();
					if (jsonObject.getInt("code") == 1) {
						JSONArray resultList_arr = jsonObject.optJSONObject("result").optJSONArray("resultList");
						// If the server returns nothing and nothing is loaded yet, no rows are
						// built and list_all stays empty.
						if (resultList_arr.length() == 0 && list_all.size() == 0) {

						} else {
							for (int i = 0; i < resultList_arr.length(); i++) {
								MyClassBean mcb = new MyClassBean();
								JSONObject resultObj = resultList_arr.optJSONObject(i);
								mcb.setCrs_code(resultObj.getString("crs_code"));
								mcb.setCrs_name(resultObj.getString("crs_name"));
								mcb.setCover_img_url(resultObj.getString("cover_img_url"));
								mcb.setPresent(resultObj.getString("present"));
								if (resultObj.optJSONObject("currentLearnProgess") != null && resultObj.optJSONObject("currentLearnProgess").length() != 0) {
									mcb.setChapter(resultObj.optJSONObject("currentLearnProgess").getString("chapter"));
									mcb.setSection(resultObj.optJSONObject("currentLearnProgess").getString("section"));
								}
								list.add(mcb);
								my_class_collect.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
						}
					}
					// A failed code still reaches here with an empty list, so a replacing load
					// clears list_all.
					if (isdown) {
						list_all.addAll(list);
					} else {
						list_all.clear();
						list_all.addAll(list);
					}
					// The empty-collection prompt is shown only when the network check is
					// non-zero; without a network the empty view set below is used.
					if (list_all.size() == 0 && NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
						my_class_collect.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					listView.onRefreshComplete();
					myClassAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs even after a JSONException, so the refresh spinner always stops.
					listView.onRefreshComplete();
					// isOnce limits the no-network empty view to a single inflation for the life
					// of the screen.
					if (isOnce && NetworkAvailable.isNetworkAvailable(context) == NetworkAvailable.NONE) {
						listView.setEmptyView(View.inflate(context, R.layout.layout_none_network, null));
						isOnce = false;
					}
				}
			}
		}.postNoDialog("/course/my_course", map);
	}

	public void cancelCourseCollect(String code) {
		Map<String, String> map = new HashMap<String, String>();

		map.put("crs_id", code);

		new YLRequest(context) {

			@Override
			public void onFinish(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 1) {
						UIToast.showCentral(context, "已取消收藏");
						// Calls onResume to reload the course list and the message badge after a
						// course is removed.
						onResume();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/course/cancel_collection", map);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message_layout:
				Intent intent = new Intent();
				intent.setClass(context, MessageActivity.class);
				startActivity(intent);
				break;
			case R.id.goto_collect:
				Intent intent1 = new Intent();
				intent1.setClass(context, SecondIndexActivity.class);
				// Opens SecondIndexActivity on page 1 and closes this screen.
				intent1.putExtra("showPage", 1);
				startActivity(intent1);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same full-reload request as pull-down, so returning to the screen refreshes
		// every loaded page.
		getMyCourse(false, 1, size*start);
		try {
			// Registered here and unregistered in onPause, so message counts update only while the
			// screen is in front; the reload after a cancel keeps the one already registered.
			if(receiver==null){
				IntentFilter filter=new IntentFilter("baidu.lu.yun.messsage.count");
				receiver=new MyReceiver();
				context.registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
		}
		// The badge is hidden when the stored count is zero.
		count = MessageUtil.getMsgCount(context);
		if(count!=0){
			msg_count_circle.setVisibility(View.VISIBLE);
			message_count_text.setText(""+count);
		}else{
			msg_count_circle.setVisibility(View.GONE);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setClass(context, SecondIndexActivity.class);
		intent.putExtra("showPage", 2);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	// 接收消息广播
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Counts each broadcast on top of the value read in onResume, without asking
			// MessageUtil again.
			count++;
			if(count!=0){
				msg_count_circle.setVisibility(View.VISIBLE);
				message_count_text.setText(""+count);
			}
		}
	}
	
}
