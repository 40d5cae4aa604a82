/*
 * Lists the courses cached for offline viewing, read from the local course database, and switches
 * to a download prompt when there are none. getList reads the courses and each one's video count
 * and size on a worker thread, then posts back to replace mBeans and signal handler, which
 * refreshes the adapter and picks which view to show. Tapping a course opens its downloaded videos
 * for a result, and an OK result reloads the list. An argument on the fragment tagged cachevideo
 * decides whether the left button opens the side menu or closes the activity.
 */
package lu.jalvinor.phone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.special.ResideMenu.ResideMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.DownLoadVideoActivity;
import lu.jalvinor.phone.activity.IndexActivity;
import lu.jalvinor.phone.adapter.CacheCourseAdapter;
import lu.jalvinor.phone.base.BaseMenuFragment;
import lu.jalvinor.phone.bean.CacheCourseBean;
import lu.jalvinor.phone.db.CourseDao;

public class CacheVideoFragment extends BaseMenuFragment {
	private ListView listView;
	private List<CacheCourseBean> mBeans;
	private CacheCourseAdapter mAdapter;
	private ResideMenu resideMenu;
	/**
	 * Set by getList's posted runnable, true when any course is cached; handler reads it to choose
	 * between the list and the download prompt.
	 */
	private boolean isShowList = false;
	private LinearLayout linearLayout;
	private ImageView goto_download; // 跳去下载

	@Override
	protected String setTitle() {
		return "离线缓存";
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_cache_video;
	}

	@Override
	protected void findView() {
		goto_download = (ImageView) rootView.findViewById(R.id.goto_download);
		linearLayout = (LinearLayout) rootView.findViewById(R.id.cache_video_download);
		listView = (ListView) rootView.findViewById(R.id.cache_video_listview);
	}

	/**
	 * Read from the arguments of the fragment tagged cachevideo; stays false when that fragment or
	 * its arguments are missing, since the lookup's exceptions are swallowed.
	 */
	private boolean isCacheVideoFrom = false;
	/**
	 * Created with the fragment, so it handles messages on the thread that built the fragment;
	 * getList relies on this to update the adapter and views there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
			if (isShowList) {
				linearLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				linearLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			return false;
		}
	});

	@Override
	protected void initView() {		
		try {
			isCacheVideoFrom = getFragmentManager().findFragmentByTag("cachevideo").getArguments().getBoolean("isCacheVideo");
		} catch (Exception e) {

		}
		mBeans = new ArrayList<CacheCourseBean>();
		mAdapter = new CacheCourseAdapter(context, mBeans);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemslistener);
		// Menu mode shows the menu icon and fetches the ResideMenu. Close mode leaves resideMenu
		// null, and the click handler then never reads it.
		if (!isCacheVideoFrom) {
			setLeftButtonResource(R.drawable.icon_menu);
			resideMenu = getViewController().getResideMenu();
		} else {
			setLeftButtonResource(R.drawable.icon_close_x_n);
		}
		rootView.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isCacheVideoFrom) {
                    resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
                } else {
		    		getActivity().finish();
		    		context.overridePendingTransition(0, R.anim.out_from_bottom);
                }
            }
        });
	}

	private AdapterView.OnItemClickListener itemslistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(context, DownLoadVideoActivity.class);
			intent.putExtra("bean", mBeans.get(position));
			// Request code 0; onActivityResult reloads on RESULT_OK whatever the request code.
			startActivityForResult(intent, 0);

			context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
	};

	@Override
	protected void initData() {
		getList();
	}

	@Override
	protected void setListener() {
		goto_download.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goto_download:
				Intent intent = new Intent();
				intent.setClass(context, IndexActivity.class);
				startActivity(intent);
				// The download shortcut replaces this screen with IndexActivity instead of
				// stacking on top of it.
				getActivity().finish();
				break;
			default:
				break;
			}
		}
	};

	private void getList() {
		new Thread() {
			public void run() {
				CourseDao dao = CourseDao.getInstance(context);
				// Database reads run off the main thread; each course takes two more queries, one
				// for its video count and one for its size.
				final List<CacheCourseBean> beans = dao.getCacheCourses();
				for (int i = 0; i < beans.size(); i++) {
					beans.get(i).setNum(dao.getVideoNumber(beans.get(i).getId()));
					beans.get(i).setSize(dao.getVideoSize(beans.get(i).getId()));
				}
				// The list backs the adapter, so it is replaced on the main thread, just before
				// the handler's refresh.
				handler.post(new Runnable() {
					@Override
					public void run() {
						mBeans.clear();
						mBeans.addAll(beans);
						if (mBeans.size() == 0) {
							isShowList = false;
						} else {
							isShowList = true;
						}
						// The message is queued after this runnable runs, so the handler refreshes
						// only once mBeans holds the new rows.
						handler.sendEmptyMessage(0);
					}
				});
			}
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			getList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}


}
