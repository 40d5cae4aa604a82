/*
 * Shows the courses stored for offline viewing, each with its video count and total size read from
 * CourseDao on a worker thread. The main-thread handler then shows the list, or, when nothing is
 * stored, a panel leading to the download page. Tapping a course opens DownLoadVideoActivity for a
 * result, and a RESULT_OK return reloads the list. While the screen is resumed, a broadcast
 * receiver keeps an unread-message badge in step with count, which is reloaded from MessageUtil on
 * each resume.
 */
package lu.jalvinor.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.CacheCourseAdapter;
import lu.jalvinor.phone.bean.CacheCourseBean;
import lu.jalvinor.phone.db.CourseDao;
import lu.jalvinor.phone.util.MessageUtil;

public class CatchVideoActivity extends BaseActivity {
	
	
	/**
	 * Set by getList's posted runnable just before it sends the handler message, so the handler
	 * sees the value for the list it refreshes.
	 */
	private boolean isShowList = false;
	private ImageView goto_download;//前往下载
	private LinearLayout linearLayout;//点击前往下载布局
	private ListView listView;//缓存课程列表
	private TextView message_count_text;
	private RelativeLayout message_layout;
	private FrameLayout msg_count_circle;
	private MyReceiver receiver;
	private CacheCourseAdapter mAdapter;//适配器
	private List<CacheCourseBean> mBeans;
	private boolean isCacheVideoFrom = false;//是否从视频缓存按钮跳转而来
	/**
	 * Unread total shown on the badge; loaded in onResume and raised by one for each MyReceiver
	 * broadcast.
	 */
	private int count = 0;//消息计数
	
	//更新UI
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
			if(isShowList){
				linearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}else{
				linearLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			// Returning false lets the Handler also call its own handleMessage, which is not
			// overridden here.
			return false;
		}
	});
	
	//列表点击事件
	private AdapterView.OnItemClickListener itemslistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(context, DownLoadVideoActivity.class);
			// Request code 0 is not examined in onActivityResult; only the result code decides
			// whether the list reloads.
			intent.putExtra("bean", mBeans.get(position));
			startActivityForResult(intent, 0);
			context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	//监听事件
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent;
			switch (view.getId()) {
			case R.id.goto_download://前往下载
				intent = new Intent();
				intent.setClass(context, SecondIndexActivity.class);
				// This screen finishes after starting SecondIndexActivity, so it is not left on
				// the back stack.
				intent.putExtra("showPage", 1);
				startActivity(intent);
	    		finish();
				break;
			case R.id.message_layout: //跳转消息界面
				if(LoginKeeper.getInstance().isLogin()) {
					intent = new Intent(context, MessageActivity.class);
				}else {
					intent = new Intent(context, LoginActivity.class);
				}
				startActivity(intent);
				break;
			}
		}
	};
	
	@Override
	protected int setContentView() {
		return R.layout.activity_catch_video;
	}

	@Override
	protected String setTitle() {
		return "离线缓存";
	}

	@Override
	protected void findView() {
		msg_count_circle = (FrameLayout) findViewById(R.id.msg_count_circles);
		message_count_text = (TextView) findViewById(R.id.message_count_texts);
		goto_download = (ImageView) findViewById(R.id.goto_download);
		linearLayout = (LinearLayout) findViewById(R.id.cache_video_download);
		listView = (ListView) findViewById(R.id.cache_video_listview);
		message_layout = (RelativeLayout) findViewById(R.id.message_layout);
		
	}
	
	@Override
	protected void initView() {
		
		try {
			// If no fragment has the tag cachevideo, or it has no arguments, the exception is
			// swallowed and the flag stays false.
			isCacheVideoFrom = getFragmentManager().findFragmentByTag("cachevideo").getArguments().getBoolean("isCacheVideo");
		} catch (Exception e) {
		}
		mBeans = new ArrayList<CacheCourseBean>();
		mAdapter=new CacheCourseAdapter(context,mBeans);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemslistener);
		getList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Registered on every resume and unregistered in onPause, so the badge updates only
			// while this screen is in front; exceptions from either call are ignored.
			IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
			receiver = new MyReceiver();
			context.registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
		
		// Reloaded on each resume, so increments made by earlier broadcasts are replaced by the
		// value MessageUtil returns.
		count = MessageUtil.getMsgCount(context);
		
		if(count != 0) {
			msg_count_circle.setVisibility(View.VISIBLE);
			message_count_text.setText(""+count);
		}else {
			msg_count_circle.setVisibility(View.GONE);
		}
		
	}
	/**读取本地数据库数据*/
	private void getList() {
		new Thread() {
			
			@Override
			public void run() {
				CourseDao dao = CourseDao.getInstance(context);
				final List<CacheCourseBean> beans = dao.getCacheCourses();
				for (int i = 0; i < beans.size(); i++) {
					// Two more database reads per course, the video number and the total size, so
					// the adapter only shows stored values.
					beans.get(i).setNum(dao.getVideoNumber(beans.get(i).getId()));
					beans.get(i).setSize(dao.getVideoSize(beans.get(i).getId()));
				}
				// The list backs the adapter, so it is replaced on the main thread, just before the
				// handler's refresh.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared first, so a reload after RESULT_OK replaces the old rows instead
						// of appending duplicates.
						mBeans.clear();
						mBeans.addAll(beans);
						if (mBeans.size() == 0) {
							isShowList = false;
						} else {
							isShowList = true;
						}
						handler.sendEmptyMessage(0);
					}
				});
			}
		}.start();
	}

	@Override
	protected void setListener() {
		goto_download.setOnClickListener(listener);
		message_layout.setOnClickListener(listener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			Intent intent = new Intent();
    		intent.setClass(context, SecondIndexActivity.class);
    		intent.putExtra("showPage", 2);
    		startActivity(intent);
    		finish();
    		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		try {
			if(receiver != null) {
				context.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers a reload; any other result leaves the list as it was.
		if(resultCode == RESULT_OK){
			getList();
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
	
	/**
	 * 监听消息数量广播
	 *
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Each broadcast adds one, whatever the intent carries, so the badge becomes visible
			// from the first message.
			count++;
			
			if(count != 0) {
				msg_count_circle.setVisibility(View.VISIBLE);
				message_count_text.setText(""+count);
			}
			
		}
		
	}
	
	
}
