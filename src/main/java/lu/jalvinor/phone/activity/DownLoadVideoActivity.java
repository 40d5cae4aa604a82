/*
 * Shows the cached videos of one course as a list and lets the user start, pause, play or delete
 * their downloads through a bound download service. The course arrives as the "bean" intent extra;
 * initView() builds the list, and getList() loads the rows on a worker thread and then publishes
 * them on the main thread. onResume() starts and binds the service, and onServiceConnected()
 * registers a callback through which download threads pick the next waiting video and push
 * progress into mBeans, synchronizing on that list. Edit mode turns taps into row selection and
 * shows a bottom bar for select-all and delete, while a connectivity receiver pauses pending
 * downloads when the network is lost.
 */
package lu.jalvinor.phone.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.DACallback;
import lu.jalvinor.phone.IDownLoadAidl;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.DownLoadVideoAdapter;
import lu.jalvinor.phone.adapter.recycler.RecyclerItemClickListener;
import lu.jalvinor.phone.bean.CacheCourseBean;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.CourseDao;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.db.VideoDao.VideoStatus;
import lu.jalvinor.phone.db.VideoPartDao;
import lu.jalvinor.phone.download.DownLoadServer;
import lu.jalvinor.phone.download.M3U8Util;
import lu.jalvinor.phone.download.VideoUtil;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIDialog;

public class DownLoadVideoActivity extends BaseActivity {
	/**
	 * Rows shown by the adapter, which is built on this same list object; it is also the lock used
	 * by the download-thread callback, getList() and deleteAction().
	 */
	private List<VideoBean> mBeans;
	private RecyclerView listView;
	private DownLoadVideoAdapter adapter;
	private View bottomBar;
	private VideoUtil videoUtil;
	private LinearLayoutManager layoutManager;

	/**
	 * Cache from video id to row index, filled by getPosition(); deleteAction() clears it because
	 * removals shift the indices.
	 */
	private Map<Long, Integer> mDownloading;

	private Button selectAllBtn, rightButton;
	/**
	 * Null until onServiceConnected() and again after onServiceDisconnected(), so every service
	 * call first checks it.
	 */
	private  IDownLoadAidl server;
	private boolean isEdit = false;
	private CacheCourseBean courseBean;
	private DownloadServiceConnection connection;
	private NewWorkReceiver networkBroadcast=new NewWorkReceiver();
	/**
	 * Built with the activity, so it runs on the main thread. getList() sends an empty message here
	 * to refresh the adapter once the loaded list is in place.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			return false;
		}
	});
	
	@Override
	protected int setContentView() {
		// courseBean is read here, and setTitle(), getList() and the click handlers dereference
		// it, so the "bean" extra has to hold a CacheCourseBean.
		courseBean = (CacheCourseBean) getIntent().getSerializableExtra("bean");
		return R.layout.activity_download_video;
	}

	@Override
	protected String setTitle() {
		return courseBean.getName();
	}

	@Override
	protected void findView() {
		listView = (RecyclerView) findViewById(android.R.id.list);
		rightButton = (Button) findViewById(R.id.right_button);
		bottomBar = findViewById(R.id.bottom_bar);
		selectAllBtn = (Button) findViewById(R.id.choose_all);
	}

	@Override
	protected void initView() {
		// Registered here and unregistered only in onDestroy(), so the receiver lives as long as
		// the activity.
		registerNetworkReceiver();
		rightButton.setText("编辑");
		connection = new DownloadServiceConnection();
		videoUtil = VideoUtil.getInstance(context);
		mDownloading = new HashMap<>();
		mBeans = new ArrayList<>();
		layoutManager =new LinearLayoutManager(this);
		adapter = new DownLoadVideoAdapter(mBeans);
		listView.setHasFixedSize(true);
		listView.setLayoutManager(layoutManager);
		listView.setAdapter(adapter);
		// autoDownload() inside getList() only acts if the service is already bound;
		// onServiceConnected() calls it again, so downloading starts whichever of the two finishes
		// first.
		getList();
	}

	@Override
	protected void setListener() {
		adapter.setListener(new OnDownloadClickListener() {
			@Override
			public void onClick(VideoBean bean, int position) {
				// The row is taken from mBeans by position; the bean passed by the adapter is not
				// used.
				VideoBean selected = mBeans.get(position);
				changeDownLoad(selected, position);
			}
		});
		listView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, final int position) {
				// In edit mode a tap only toggles selection. Otherwise a finished video plays, a
				// paused one goes through the network checks below, and every other case toggles
				// the download.
				if (isEdit){
					setSelect(position);
				}else{
					ConnectivityManager connManager=(ConnectivityManager)
							getSystemService(Context.CONNECTIVITY_SERVICE);
					final NetworkInfo wifi=connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					final VideoBean bean=mBeans.get(position);
					if (bean.getStatus()==VideoStatus.FINISH){
						Map<String, String> map = new HashMap<>();
						map.put("download_play", courseBean.getName());
						MobclickAgent.onEvent(context, "download_play", map);
						toPlay(bean);

					}else if (bean.getStatus()==VideoStatus.PAUSE && NetworkAvailable.isNetworkAvailable(context)==NetworkAvailable.OTHER){
						UIDialog.Builder builder=new UIDialog.Builder(context);
						int isWifi=WifiKeeper.getMember();
						// When Wi-Fi is off and the stored preference is JUST_WIFI, the dialog
						// only informs the user and nothing is resumed.
						if (!wifi.isConnected() && isWifi==WifiKeeper.JUST_WIFI){
							builder.setTitle(getSpan("您已禁止非WIFI网络播放/下载视频。\n如要播放/下载，请先更改系统设置"));
							builder.setNegativeButton("确定",null);
							builder.create().show();
						}else if (!wifi.isConnected() && (isWifi==WifiKeeper.NO_SETTING || isWifi==WifiKeeper.NO_WIFI)){
							builder.setTitle(getSpan("您正在使用非WiFi网络播放/下载，\n会产生手机流量，是否继续?"));
							// The positive button carries the cancel label with no listener; the
							// negative button, labelled continue, resumes the download.
							builder.setPositiveButton("取消", null);
							builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									changeDownLoad(bean,position);
								}
							});
							builder.create().show();
						}
					}else if (bean.getStatus()==VideoStatus.PAUSE && NetworkAvailable.isNetworkAvailable(context)==NetworkAvailable.NONE){
						UIToast.showCentral(context,"请检查网络连接");
					}else{
						// Reached for WAIT, DOWNLOADING and ERROR rows, and for PAUSE rows when
						// isNetworkAvailable() reports neither OTHER nor NONE.
						changeDownLoad(bean, position);
					}
				}
			}
		}));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.right_button:
			setIsEdit();
			break;
		case R.id.choose_all:
			// If every row is already checked, all are cleared and the button goes back to the
			// select-all label. Example: with 2 of 3 rows checked, isAllSelect() is false, so all
			// 3 are checked and the label changes to cancel-all.
			boolean isChooseAll = isAllSelect();
			setSelectAll(!isChooseAll);
			setSelectButton(isChooseAll ? false : true);
			break;
		case R.id.delete_all:
			deleteSelected();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// With flags 0, bindService() does not create the service itself; startService() creates
		// it, so the bind then connects and onServiceConnected() runs.
		Intent intent=new Intent();
		intent.setClassName(context.getPackageName(), DownLoadServer.class.getName());
		bindService(intent, connection, 0);
		startService(intent);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
		// Pairs with the bind in onResume(), so a connection exists only while the activity is in
		// the foreground.
		unbindService(connection);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterNetworkReceiver();
	}
	@Override
	public void onBackPressed() {
		// Back first leaves edit mode and only closes the screen on a second press.
		if (isEdit){
			setIsEdit();
		}else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	private void getList(){
		new Thread(){
			public void run(){
				VideoDao dao=VideoDao.getInstance(context);
				final List<VideoBean> beans=dao.getVideos(courseBean.getId());
				// Each row gets its finished size from the DAO, keyed by section id and order,
				// before the list is published.
				for (int i=0;i<beans.size();i++){
					VideoBean v=beans.get(i);
					beans.get(i).setFinish(dao.getVideoFinishSize(v.getSecId(), v.getSecOrder()));
				}
				// The list is published and the next download picked on the main thread, where
				// the scrolling, the deleting and onServiceConnected() touch them too.
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mBeans) {
							mBeans.addAll(beans);
						}
						// The empty message reaches the handler through the same main-thread
						// queue, so the redraw runs after addAll().
						handler.sendEmptyMessage(0);
						// Downloads are only started automatically when some network is available.
						if (NetworkAvailable.isNetworkAvailable(context)!=NetworkAvailable.NONE){
							autoDownload();
						}
					}
				});
			}
		}.start();
	}
	
	
	
	private class OnDownLoadListener implements DACallback {
		@Override
		public VideoBean getNextDownLoad() throws RemoteException {
			// Called on the download threads: the list is not added to or removed from meanwhile.
			synchronized (mBeans) {
				// The first WAIT row in list order wins; null when no row is waiting.
				for (VideoBean bean : mBeans) {
					if (bean.getStatus() == VideoStatus.WAIT) {
						return bean;
					}
				}
			}
			return null;
		}
		
		@Override
		public void updateUI(VideoBean bean) throws RemoteException {
			// Updates for another course are dropped.
			if (courseBean.getId() != bean.getCourseId()) {
				return;
			}
			// The values are written here, in the order the download threads report them (the
			// service may hand over the list's own object); the list is not added to or removed from
			// meanwhile. The adapter and the visible range are only touched on the main thread
			// because this callback runs on the download threads (read there during a layout, no row
			// is visible).
			final int position;
			synchronized (mBeans) {
				position = getPosition(bean);
				// getPosition() returns -1 for an id no longer in the list, and a cached index can
				// point past the end once rows are removed, so both cases are dropped here.
				if (position>=mBeans.size() || position <0){
					return;
				}
				mBeans.get(position).setStatus(bean.getStatus());
				mBeans.get(position).setFinish(bean.getFinish());
				mBeans.get(position).setSize(bean.getSize());
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						int firstPos=layoutManager.findFirstVisibleItemPosition();
						int lastPos=layoutManager.findLastVisibleItemPosition();
						// Only visible rows are redrawn, and none in edit mode, so progress cannot
						// overwrite rows being selected; leaving edit mode redraws them all. If the
						// visible-range lookup throws, the update still goes ahead.
						if (isEdit || position<firstPos || position>lastPos){
							return;
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					// Reached when the row is visible, or when the visible-range lookup threw.
					adapter.update(mBeans.get(position));
				}
			});
		}
		
		@Override
		public IBinder asBinder() {
			return null;
		}

		/**
		 * Must be called while holding the mBeans lock. A cached index is used directly; otherwise
		 * the list is scanned and the first match is cached. Example: id 42 at row 3 costs one
		 * scan of rows 0 to 3, and later calls go straight to 3.
		 */
		private int getPosition(VideoBean bean) {
			int position;
			Integer i = mDownloading.get(bean.getId());
			if (i != null && i >= 0) {
				position=i;
			}else {
				for (int j = 0; j < mBeans.size(); j++) {//索引未缓存时查找位置并记录
					VideoBean b = mBeans.get(j);
					if (b.getId() == bean.getId()){
						mDownloading.put(bean.getId(), j);
						return j;
					}
				}
				return -1;
			}
			return position;
		}
	}
	
	private class DownloadServiceConnection implements ServiceConnection{
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Once bound, the callback is registered and autoDownload() resumes any pending row.
			server=IDownLoadAidl.Stub.asInterface(service);
			try {
				server.registerCallback(new OnDownLoadListener());
			}catch (RemoteException e){
				e.printStackTrace();
			}
			autoDownload();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				server.registerCallback(null);
			}catch (RemoteException e){
				e.printStackTrace();
			}
			// With server cleared, changeDownLoad(), autoDownload() and deleteAction() skip their
			// service calls until the next connection.
			server=null;
		}
		
	}

	/**
	 * Works on a copy, so the service receives the toggled status: WAIT and DOWNLOADING become
	 * PAUSE, and PAUSE becomes WAIT. ERROR keeps its status, shows a warning and is still sent on.
	 * Any other status returns before anything changes. Nothing happens while the service is
	 * unbound.
	 */
	private void changeDownLoad(VideoBean bean, int position) {
		if (server !=null) {
			VideoDao dao = VideoDao.getInstance(context);
			VideoBean copyBean = bean.copy();
			switch (copyBean.getStatus()) {
				case VideoStatus.WAIT:
				case VideoStatus.DOWNLOADING:
					copyBean.setStatus(VideoStatus.PAUSE);
					break;
				case VideoStatus.PAUSE:
					copyBean.setStatus(VideoStatus.WAIT);
					break;
				case VideoStatus.ERROR:// 尝试出错的
					UIToast.show(context, "视频出错，请删除后重新下载！");
					break;
				default:
					UIToast.show(context, "任务不可改变");
					return;
			}
			// The new status is applied to the row, the adapter, the database and then the
			// service, in that order.
			mBeans.get(position).setStatus(copyBean.getStatus());
			adapter.update(mBeans.get(position));
			dao.setVideoStatus(copyBean.getStatus(), copyBean.getSecId(), copyBean.getSecOrder());

			try {
				server.changeDownload(copyBean);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Does nothing while the service is unbound or reports that it is loading.
	 */
	private void autoDownload() {
		try {
            if (server==null){
                return;
            }
			if (server.isLoading()){
				return;
			}
        } catch (RemoteException e) {
            e.printStackTrace();
			return;
        }
        VideoBean loadingBean = null;
		VideoBean waitBean=null;
		// Keeps the last WAIT row and the last non-WAIT row whose status is at or below
		// DOWNLOADING; the latter wins. Example: rows [WAIT, DOWNLOADING, WAIT] give waitBean row
		// 3 and loadingBean row 2, so row 2 is handed over. The list's own object is sent, not a
		// copy.
		for (VideoBean bean : mBeans) {
			if (bean.getStatus() == VideoStatus.WAIT) {
				waitBean = bean;
			} else if (bean.getStatus() <= VideoStatus.DOWNLOADING) {
				loadingBean = bean;
			}

		}
		if (loadingBean != null) {
			waitBean = loadingBean;
		}
		if (waitBean != null) {
			try {
				server.changeDownload(waitBean);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
	}

	private void toPlay(VideoBean bean) {
		// Uses a copy, so the playback URL is never written into the list row.
		VideoBean copyBean=bean.copy();
		// Type 0 plays the "path" value stored for part 0 of the section, type 1 plays the URI
		// built by M3U8Util, and any other type only shows a toast.
		if (copyBean.getType() == 0) {
			VideoPartDao partDao = VideoPartDao.getInstance(context);
			copyBean.setUrl(partDao.getValue("path", copyBean.getSecId(), copyBean.getSecOrder(), 0));
		} else if (copyBean.getType() == 1) {
			copyBean.setUrl(new M3U8Util(context).getVideoURI(copyBean));
		} else {
			UIToast.show(context, "此视频不被支持!");
			return;
		}
		Intent intent = new Intent(context, FullScreenVideoActivity.class);
		intent.putExtra("bean", copyBean);
		startActivity(intent);
	}
	private void setIsEdit() {
		isEdit = !isEdit;
		if (isEdit) {
			rightButton.setText("完成");
			Animation in = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
			bottomBar.startAnimation(in);
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			rightButton.setText("编辑");
			bottomBar.setVisibility(View.GONE);
		}
		// The adapter mirrors the flag, and the full redraw also repaints rows whose progress
		// updates were skipped during edit mode.
		adapter.isEdit = isEdit;
		adapter.notifyDataSetChanged();
	}
	
	private void setSelect(int position) {
		// Toggles one row and then refreshes the select-all label from the new state.
		mBeans.get(position).setIsCheck(!mBeans.get(position).isCheck());
		adapter.notifyItemChanged(position);
		setSelectButton(isAllSelect());
	}
	
	private void setSelectAll(boolean selectAll) {
		for (int i = 0; i < mBeans.size(); i++) {
			mBeans.get(i).setIsCheck(selectAll);
		}
		adapter.notifyDataSetChanged();
	}

	private void setSelectButton(boolean isChooseAll) {
		if (isChooseAll) {
			selectAllBtn.setText("取消全选");
		} else {
			selectAllBtn.setText("全选");
		}
	}

	private boolean isAllSelect() {
		for (VideoBean v : mBeans) {
			if (!v.isCheck()) {
				return false;
			}
		}
		return true;
	}
	
	private void deleteSelected() {
		// Counts the checked rows so that an empty selection only shows a toast.
		int num = 0;
		for (int i = 0; i < mBeans.size(); i++) {
			if (mBeans.get(i).isCheck()) {
				num += 1;
			}
		}
		if (num == 0) {
			UIToast.show(context, "对不起，未选中任何条目!");
		} else {
			deleteAction();
		}
	}
	
	private void deleteAction() {
		boolean haveDeleteAction = false;
		// Walks from the end so that removing a row does not shift rows still to be visited.
		// Example: with rows 1 and 3 of 4 checked, row 3 goes first and row 1 keeps its index.
		for (int i = mBeans.size() - 1; i >= 0; i--) {
			if (mBeans.get(i).isCheck()) {
				try {
					if (server!=null){
						// The flag becomes true if any stopDownload() call returns true.
						haveDeleteAction |= server.stopDownload(mBeans.get(i));
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				boolean delete = videoUtil.deleteVideos(mBeans.get(i));
				// A row is removed only when its files were deleted; otherwise it stays and
				// remains checked.
				if (delete) {
					synchronized (mBeans) {
						mBeans.remove(i);
					}
				}
			}
		}
		CourseDao dao = CourseDao.getInstance(context);
		// The course record is removed once the DAO counts no videos left for it.
		if (dao.getVideoNumber(courseBean.getId()) == 0) {
			dao.delete(courseBean.getId());
		}
		mDownloading.clear();
		adapter.notifyDataChanged();
		UIToast.show(context, "删除成功");
		// Toggles edit mode and redraws every row.
		setIsEdit();
		// The screen closes when nothing is left to show.
		if (mBeans.size() == 0){
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		try {
			// changeDownload(null) is sent only after at least one stopDownload() returned true.
			if (haveDeleteAction&& server!=null) {
				server.changeDownload(null);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shrinks the whole text to 0.8 of its size for the dialog titles.
	 */
	private SpannableString getSpan(String msg){
		SpannableString msp=new SpannableString(msg);
		msp.setSpan(new RelativeSizeSpan(0.8f),0,msg.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}
	
	/**
	 * Appends the note at half size in gray. Example: a 4-character msg and a 6-character note
	 * give spans over characters 4 to 10.
	 */
	private SpannableString getMessage(String msg,String note){
		int len=msg.length()+note.length();
		SpannableString msp=new SpannableString(msg+note);
		msp.setSpan(new RelativeSizeSpan(0.5f),msg.length(),len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.GRAY),msg.length(),len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}

	private void registerNetworkReceiver() {
		IntentFilter filter=new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkBroadcast, filter);
	}

	private void unRegisterNetworkReceiver(){
		unregisterReceiver(networkBroadcast);
	}

	public class NewWorkReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			// A device without a mobile radio has no mobile network info.
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			State mobileState = mobile == null ? null : mobile.getState();
			// When Wi-Fi is down but mobile data is connected, nothing is done. Otherwise, with no
			// network at all, each WAIT or DOWNLOADING row is passed to changeDownLoad(), which
			// pauses it if the service is bound. Finished rows are skipped.
			if (wifiState != null && mobileState != null
					&& State.CONNECTED != wifiState
					&& State.CONNECTED == mobileState) {

			} else {
				if (NetworkAvailable.isNetworkAvailable(context) == NetworkAvailable.NONE) {
					for (int i = 0; i < mBeans.size(); i++) {
						VideoDao dao = VideoDao.getInstance(context);
						if (mBeans.get(i).getStatus() == VideoStatus.FINISH) {
							continue;
						}
						if (mBeans.get(i).getStatus() == VideoStatus.WAIT || mBeans.get(i).getStatus() == VideoStatus.DOWNLOADING) {
							changeDownLoad(mBeans.get(i), i);
						}
					}
				} else if (wifiState != null&& State.CONNECTED == wifiState) {
				}
			}
		}
	}

	/**
	 * Called by the adapter with a row and its position; the activity reads only the position.
	 */
	public interface OnDownloadClickListener{
		public void onClick(VideoBean bean, int position);
	}
}
