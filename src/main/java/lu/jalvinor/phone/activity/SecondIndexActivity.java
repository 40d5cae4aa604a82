/*
 * Home screen that hosts three fragment pages from SecondIndexAdapter in a ViewPager, with three
 * TextView tabs that mirror the current page. showPage applies the "showPage" extra both at start
 * and from onNewIntent, and swipes or tab clicks recolour the tabs through onPageSelected. Back
 * asks for confirmation, then stops the download service, pauses all videos and finishes.
 */
package lu.jalvinor.phone.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.SecondIndexAdapter;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.download.DownLoadServer;
import lu.jalvinor.phone.view.UIDialog;

/**
 * 首页：找老师、全部课程、我的 三个页面，底部三个标签切换。
 * 调用方用 int 型 extra "showPage" 指定显示哪一页（默认0），singleTask 下再次打开时在 onNewIntent 里处理。
 */
public class SecondIndexActivity extends BaseFragmentActivity {

	private ViewPager viewPager;
	private SecondIndexAdapter adapter;
	/**
	 * Indexes 0 to 2 match pages 0 to 2; selectTab colours index i as current when i equals the
	 * page.
	 */
	private TextView[] tabs = new TextView[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_second_index);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected void findView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabs[0] = (TextView) findViewById(R.id.tab_find_teacher);
		tabs[1] = (TextView) findViewById(R.id.tab_all_class);
		tabs[2] = (TextView) findViewById(R.id.tab_my_info);
	}

	@Override
	protected void initView() {
		adapter = new SecondIndexAdapter(getSupportFragmentManager());
		// 三页都保留，切换时不重新创建
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(adapter);
		showPage(getIntent());
		// 从启动页进入时检查一次更新
		if (!TextUtils.isEmpty(getIntent().getStringExtra("launch"))) {
			UmengUpdateAgent.update(context);
		}
	}

	@Override
	protected void setListener() {
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls see the newest extras rather than those of the
		// first launch.
		setIntent(intent);
		showPage(intent);
	}

	/**
	 * 根据 "showPage" 切换到对应页面，超出范围的值按0处理
	 */
	private void showPage(Intent intent) {
		int page = intent.getIntExtra("showPage", 0);
		// Example with three pages: 5 or -1 become 0, while 2 stays 2.
		if (page < 0 || page >= adapter.getCount()) {
			page = 0;
		}
		// Jumps without animation; selectTab is called directly because ViewPager fires
		// onPageSelected only when the item actually changes, for example not when page 0 is
		// requested while page 0 is already shown.
		viewPager.setCurrentItem(page, false);
		selectTab(page);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == position ? Color.parseColor("#ce3a46") : Color.parseColor("#666666"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_find_teacher:
			// Tab clicks only move the pager; the tab colours then follow from onPageSelected.
			viewPager.setCurrentItem(0);
			break;
		case R.id.tab_all_class:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tab_my_info:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		UIDialog.Builder builder = new UIDialog.Builder(context);
		builder.setTitle("确定要退出云路？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 退出时停止下载服务并暂停所有下载
				Intent service = new Intent();
				service.setClassName(context.getPackageName(), DownLoadServer.class.getName());
				stopService(service);
				// Any exception from pauseAllVideo is swallowed, and finally still closes the
				// screen, so exiting does not depend on the pause succeeding.
				try {
					VideoDao.pauseAllVideo();
				} catch (Exception e) {
				} finally {
					finish();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
