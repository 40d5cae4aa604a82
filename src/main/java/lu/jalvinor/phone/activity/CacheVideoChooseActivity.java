/*
 * Lets the user pick which of a course's videos to queue for offline caching. getList reads the
 * videos, sections and course from the launching intent. On a worker thread it measures each
 * video's size and marks the videos already stored in VideoDao, then fills the adapter on the main
 * thread, and the handler dismisses the progress dialog. Rows whose id is above zero are already
 * stored and cannot be selected; the row click, select-all and isAllSelect all skip them. Download
 * checks connectivity and the stored Wi-Fi preference before handing the checked videos to
 * VideoUtil and finishing with RESULT_OK.
 */
package lu.jalvinor.phone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.lib.network.GetM3u8Info;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.CacheVideoChooseAdapter;
import lu.jalvinor.phone.adapter.recycler.RecyclerItemClickListener;
import lu.jalvinor.phone.bean.CacheCourseBean;
import lu.jalvinor.phone.bean.SectionBean;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.download.VideoUtil;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIDialog;

/**
 * 选择缓存视频列表
 *
 */
public class CacheVideoChooseActivity extends BaseFragmentActivity {

	private RecyclerView listView;//课程视频列表
	private List<VideoBean> mBeans;//视频列表
	private ZProgressHUD progressHUD;//加载对话框
	private Button rightButton;//全选/取消全选
	private VideoDao videoDao;//视频数据库执行对象
	private CourseBean courseBean;//课程实体
	private CacheVideoChooseAdapter mAdapter;//视频列表适配器
	
	 /**
	  * Runs on the main thread after getList's posted runnable has filled mBeans, so the refresh
	  * shows the loaded rows; it treats every message the same, whatever its what value.
	  */
	 Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			//刷新数据
			mAdapter.notifyDataSetChanged();
			//关闭加载对话框
			progressHUD.dismiss();
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cache_video_choose);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected String setTitle() {
		return "缓存视频";
	}
	
	@Override
	protected void findView() {
		listView = (RecyclerView) findViewById(android.R.id.list);
		rightButton = (Button) findViewById(R.id.right_button);
	}
	@Override
	protected void initView() {
		videoDao = VideoDao.getInstance(context);
		mBeans = new ArrayList<>();
		mAdapter=new CacheVideoChooseAdapter(context);
		mAdapter.setList(mBeans);
		listView.setAdapter(mAdapter);
		listView.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
		StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
		listView.addItemDecoration(headersDecoration);
		//获取课程视频列表
		getList();
	}
	
	@Override
	protected void setListener() {
		//设置item的点击监听事件
		listView.addOnItemTouchListener(new RecyclerItemClickListener(context,  new RecyclerItemClickListener.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				//获取item对应的视频对象
				VideoBean bean = mBeans.get(position);
				//已在数据库中的视频（id>0）不可选择
				if(bean.getId()<=0){
				// Toggling one row can complete or break the full selection, so the button label
				// is recomputed from the whole list rather than flipped.
				bean.setIsCheck(!bean.isCheck());
				mAdapter.notifyItemChanged(position);
				//判断是否全选按钮是否进行选择
				boolean allSelect = isAllSelect();
				//设置全选按钮的文字
				setSelectButton(allSelect);
				}
			}
		}));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button://返回按钮
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.out_from_bottom);
			break;
		// Acts as a toggle: if every selectable row is already checked, all are cleared and the
		// label becomes 全选; otherwise all are checked and the label becomes 取消全选.
		case R.id.right_button://全选按钮
			//判断是否全部选择
			boolean allSelect = isAllSelect();
			//设置所有元素是否选择
			setSelectAll(!allSelect);
			//设置全选按钮的文字
			setSelectButton(allSelect?false:true);
			break;
		case R.id.start_download://开始下载
			/*判断网络是否连接*/
			 if(NetworkAvailable.isNetworkAvailable(context)==NetworkAvailable.NONE){
			 		UIToast.showCentral(context, "请检查网络连接");
			 }else{
			  toDownLoad();
			 }
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置所有元素的选择状态
	 * @param selectAll
	 */
	private void setSelectAll(boolean selectAll) {
		for (int i = 0; i < mBeans.size(); i++) {
			// Stored rows (id above zero) keep their current check state, so select-all never
			// marks a video that is already cached.
			if(mBeans.get(i).getId()<=0){
			mBeans.get(i).setIsCheck(selectAll);
			}
		}
		//刷新全部数据
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置全选按钮的文字
	 * @param isChooseAll 是否全选
	 */
	private void setSelectButton(boolean isChooseAll) {
		if (isChooseAll)
			rightButton.setText("取消全选");
		else
			rightButton.setText("全选");
	}
	
	/**
	 * 判断是否全部选择
	 * @return 是否全选
	 */
	private boolean isAllSelect() {
		// Stored rows are skipped, so an empty list, or one holding only stored rows, counts as
		// all selected; e.g. ids 5 (unchecked), 0 (checked), 0 (checked) give true.
		for (VideoBean v : mBeans) {
				//有未选择的，则全选按钮为全选，结束循环
				if (!v.isCheck()&&v.getId()<=0) {
					return false;
				}
		}
		//全部被选择
		return true;
	}

	/**获取视频列表及视频大小*/
	private void getList() {
		List<VideoBean> videoBeans = getIntent().getParcelableArrayListExtra("videos");
		final List<SectionBean> sectionBeans = getIntent().getParcelableArrayListExtra("sections");
		progressHUD = new ZProgressHUD(context);
		progressHUD.show();
		new Thread(){
			public void run() {
				//求视频的大小
				for (int i = 0; i < videoBeans.size(); i++) {
					VideoBean bean = videoBeans.get(i);
					// One network size lookup per video, in list order, which is why this runs off
					// the main thread behind the progress dialog.
					long size = new GetM3u8Info().getSize(bean.getUrl());
					bean.setSize(size);
				}
				/**
				 * 判断视频是否已存在于数据库，如果存在就把数据库中的id设置到视频对象上（id>0），
				 * 列表中id>0的视频不可选择
				 */			
				for(int i=0;i<videoBeans.size();i++){
					// Matching is by section id plus order within the section, not by URL; a match
					// copies the stored id, which makes the row unselectable.
					VideoBean video=videoDao.getVideo(videoBeans.get(i).getSecId(),videoBeans.get(i).getSecOrder());
					if(video!=null){//在数据库中
						//设置id
						videoBeans.get(i).setId(video.getId());
					}
				}
				// Assigned before the post below, so courseBean is set by the time rows appear and
				// download can be pressed.
				courseBean = (CourseBean) getIntent().getSerializableExtra("course");
				// The section map and the list back the adapter, so they are filled on the main
				// thread, just before the handler's refresh and dialog dismissal.
				handler.post(new Runnable() {
					@Override
					public void run() {
						//放入到sectionMap
						for (SectionBean bean : sectionBeans) {
							// Sections are keyed by chapter id for the sticky headers drawn by the
							// decoration; they go in before the rows, which a layout may draw at once.
							mAdapter.put(bean.getChpId(), bean);
						}
						//添加到数据集上
						mBeans.addAll(videoBeans);
						// Sent from inside the posted runnable, so it is queued after the list is
						// filled and the handler refreshes the complete data.
						handler.sendEmptyMessage(0);
					}
				});
			};
		}.start();
	}
	
	/**
	 * 将文字缩小为原来的0.8倍
	 * @param msg
	 * @return
	 */
	private SpannableString getSpan(String msg) {
		SpannableString msp = new SpannableString(msg);
		msp.setSpan(new RelativeSizeSpan(0.8f), 0, msg.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}
	
	/**开始下载*/
	private void toDownLoad() {
		//存储要下载的集合
		final List<VideoBean> beans = new ArrayList<VideoBean>();
		//将选择的加入到集合中
		for (VideoBean v : mBeans) 
			if (v.isCheck()) 
				beans.add(v);
		//如果没有选择，显示提示
		if (beans.size() == 0) {
			UIToast.show(context, "您未选中任何文件");
		} else {
			// Only the Wi-Fi network's state is read, so any other connection counts as non-Wi-Fi
			// in the checks below.
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取WIFI网络连接状态
			NetworkInfo wifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			UIDialog.Builder builder = new UIDialog.Builder(context);
			// JUST_WIFI blocks non-Wi-Fi use and NO_SETTING or NO_WIFI ask for confirmation; a
			// Wi-Fi connection, or any other value, queues the download at once.
			int isWifi = WifiKeeper.getMember();
			// 判断是否正在使用WIFI网络
			if (!wifi.isConnected() && isWifi == WifiKeeper.JUST_WIFI) {//不是WIFI网络且已经声明非WIFI下不能使用
				// The dialog only informs: its single button has no listener, so the activity
				// stays open and nothing is queued.
				builder.setTitle(getSpan("您已禁止非WIFI网络播放/下载视频。\n如要播放/下载，请先更改系统设置"));
				builder.setNegativeButton("确定", null);
				builder.create().show();
			} else if (!wifi.isConnected() && (isWifi == WifiKeeper.NO_SETTING||isWifi ==WifiKeeper.NO_WIFI)) {//不是WIFI网络但是没有声明非WIFI下是否能够使用
				builder.setTitle(getSpan("您正在使用非WiFi网络播放/下载，\n会产生手机流量，是否继续?"));
				builder.setPositiveButton("取消", null);
				// Confirming queues the checked videos with the course read in getList, then
				// closes with RESULT_OK like the direct path.
				builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//添加到缓存视频队列
						VideoUtil.getInstance(context).addVideos(courseBean, beans);
						CacheCourseBean bean = new CacheCourseBean();
						bean.setId(courseBean.getCrs_code());
						bean.setName(courseBean.getCrs_name());
						setResult(RESULT_OK);
						finish();
						overridePendingTransition(0, R.anim.out_from_bottom);
					}
				});
				builder.create().show();
			} else {
				for(int i=0;i<beans.size();i++){
				}
				//添加到缓存视频队列
				VideoUtil.getInstance(context).addVideos(courseBean, beans);
				setResult(RESULT_OK);
				finish();
				
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Back reports RESULT_CANCELED and uses the same slide-out animation as the left button,
		// so nothing is queued.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, R.anim.out_from_bottom);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause below so Umeng analytics can record the time this
		// screen is in the foreground.
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
