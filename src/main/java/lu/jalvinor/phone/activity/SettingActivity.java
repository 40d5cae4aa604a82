/*
 * Runs the settings screen: a Wi-Fi preference switch, a push-notification switch, cache clearing,
 * an update check, an app-store link, feedback and about pages, and a button that logs in or out.
 * Setup is split across findView, initView and setListener, and the latter two read the fields
 * that findView fills. Switch states are kept in WifiKeeper and PushKeeper. initView seeds them
 * with on-by-default values, onResume re-syncs the push switch and the login button label, and the
 * listeners write changes back. Push changes and logout reach the server through YLRequest posts,
 * and PushKeeper is updated from the request callbacks.
 */
package lu.jalvinor.phone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.db.PushKeeper;
import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.download.FileUtils;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.SwitchButton;
import lu.jalvinor.phone.view.UIDialog;

@SuppressLint("NewApi") public class SettingActivity extends BaseActivity {

	private TextView settingClearCache;
	private TextView setting_wifi;
	private TextView setting_accept;
	private TextView setting_check_update;
	private Button setting_user_name;
	private TextView cacheSize;
	private Button setting_face_back;
	private Button about_yunlu;
	private SwitchButton switchbutton_wifi;
	private SwitchButton switchbutton_accept;
	private TextView version_tv;
	private Button exit;

	/**
	 * Turning push on is allowed only when logged in. Otherwise a toast is shown and toggle flips
	 * the switch back off; when logged in, saveChannelId registers the device. Turning it off
	 * posts disableUsrDevice with an empty parameter map.
	 */
	CompoundButton.OnCheckedChangeListener pushListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (!LoginKeeper.getInstance().isLogin()) {
					UIToast.showCentral(context, "登录后方可修改");
					switchbutton_accept.toggle();
				} else {
					saveChannelId();
				}
			} else {
				Map<String, String> map = new HashMap<String, String>();
				// PushKeeper becomes NO_PUSH and is persisted only inside onFinish, so the stored
				// state follows the request callback rather than the switch itself.
				new YLRequest(SettingActivity.context) {
					public void onFinish(String response) {
						/* 关闭推送 */
						PushKeeper.setMember(PushKeeper.NO_PUSH);
						PushKeeper.getInstance().write();
					};
				}.postNoDialog("/userApp/disableUsrDevice", map);
			}
		}
	};

	public static Intent getMarketIntent(Context ctx) {
		String pkgName = ctx.getPackageName();
		Uri uri = Uri.parse("market://details?id=" + pkgName);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * Opens any URL string with a view intent. NEW_TASK is set because Android requires it when
	 * starting an activity from a context that is not an Activity.
	 */
	public static void startMarket(Context ctx, String marketUrl) {
		Uri uri = Uri.parse(marketUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Returns true when no installed activity resolves the intent, so true means there is no
	 * market; a null result and an empty list count the same.
	 */
	public static boolean judgeMarket(Context ctx, Intent intent) {
		PackageManager pm = ctx.getPackageManager();
		@SuppressLint("WrongConstant") List<ResolveInfo> resInfo = pm.queryIntentActivities(intent,
				32);
		if (resInfo == null || resInfo.size() <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Handles the back button and the login/logout button; the setting rows go through listener
	 * instead.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		/* 退出登陆 */
		case R.id.exit:
			// Both login and logout need a connection, so with no network only a toast appears.
			if (NetworkAvailable.isNetworkAvailable(SettingActivity.context) == NetworkAvailable.NONE) {
				UIToast.showCentral(context, "网络未连接");
			} else {
				// The button label doubles as login state. onResume sets it, so this literal must
				// stay identical to the one there. When logged out, the button opens
				// LoginActivity.
				if (exit.getText().toString().equals("立即登录")) {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				} else {
					UIDialog.Builder builder = new UIDialog.Builder(this);
					builder.setTitle("确定要退出登录吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> map = new HashMap<String, String>();
							// Logout posts disableUsrDevice, then user_logout via exit(); both are
							// issued before LoginKeeper.remove clears the stored login. This
							// callback ignores the response.
							new YLRequest(SettingActivity.context) {
								@Override
								public void onFinish(String response) {
								}
							}.postNoDialog("/userApp/disableUsrDevice", map);
							exit();
							LoginKeeper.getInstance().remove();
							// Called directly to refresh the button label and push switch from the
							// now cleared login state.
							onResume();
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// If the dialog fails to show, the exception is swallowed and the click has no
					// effect.
					try {
						builder.create().show();
					} catch (Exception e) {
						return;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		// Re-syncs the screen each time it returns to the front, for example after LoginActivity.
		// The push switch is toggled only when it disagrees with PushKeeper, because once
		// pushListener is attached a toggle may run it and post to the server.
		if (LoginKeeper.getInstance().isLogin()) {
			exit.setText("退出登录");
		} else {
			exit.setText("立即登录");
		}
		if (PushKeeper.getMember() == PushKeeper.JUST_PUSH) {
			if (!switchbutton_accept.isChecked()) {
				switchbutton_accept.toggle();
			}
		} else {
			if (switchbutton_accept.isChecked()) {
				switchbutton_accept.toggle();
			}
		}
	}

	/**
	 * Posts user_logout with a null parameter map and ignores the response.
	 */
	private void exit() {
		new YLRequest(SettingActivity.context) {
			public void onFinish(String response) {
			};
		}.postNoDialog("/userApp/user_logout", null);
	}

	/**
	 * Shared click listener for the rows attached in setListener. The intent created up front is
	 * used only by the feedback and about cases.
	 */
	OnClickListener listener = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.setting_clear_cache:
				UIDialog.Builder builder = new UIDialog.Builder(SettingActivity.this);

				// Clearing runs only after confirmation, and the dialog is dismissed before
				// clearCache runs on this thread.
				builder.setTitle("确定要清除应用缓存吗？\n（该操作会删除所有缓存课程）");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						clearCache();
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create().show();

				break;
			case R.id.text_setting_wifi:

				// The state is read before toggling, so the stored value is the opposite of the
				// old one: an unchecked switch becomes checked and JUST_WIFI is written. The
				// switch's own listener writes the same value if it fires.
				boolean isChecked = switchbutton_wifi.isChecked();
				switchbutton_wifi.toggle();
				if (!isChecked) {
					WifiKeeper.setMember(WifiKeeper.JUST_WIFI);
				} else {
					WifiKeeper.setMember(WifiKeeper.NO_WIFI);
				}
				WifiKeeper.getInstance().write();
				break;
			case R.id.text_setting_accept:
				// The switch's own listener checks the login and tells the server.
				switchbutton_accept.toggle();

				break;
			case R.id.setting_check_update:
				// The forced update check starts only when some network is available; otherwise a
				// toast asks the user to check the connection.
				if (NetworkAvailable.isNetworkAvailable(SettingActivity.context) != NetworkAvailable.NONE) {
					UmengUpdateAgent.forceUpdate(SettingActivity.context);
				} else {
					UIToast.showCentral(context, "请检查网络连接！");
				}

				break;
			case R.id.to_market_ll:
				Intent marketIntent = getMarketIntent(SettingActivity.context);
				// judgeMarket returns true for no market, hence the negation. startActivity is
				// still guarded, and any exception shows the same toast as the no-market branch.
				boolean noMarket = judgeMarket(SettingActivity.context, marketIntent);
				if (!noMarket) {
					try {
						startActivity(marketIntent);
					} catch (Exception e) {
						UIToast.show(SettingActivity.context, "您的手机未安装应用市场!");
					}
				} else {
					UIToast.show(SettingActivity.context, "您的手机未安装应用市场!");
				}
				break;
			case R.id.setting_face_back:
				intent.setClass(SettingActivity.context, FaceBackActivity.class);
				SettingActivity.this.startActivity(intent);
				// Forward screens use the push_left animation pair, the mirror of the push_right
				// pair used when leaving this screen.
				SettingActivity.context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.about_yunlu:
				intent.setClass(SettingActivity.context, AboutMeActivity.class);
				SettingActivity.this.startActivity(intent);
				SettingActivity.context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Applies the slide-right exit animation after the default back handling.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void saveChannelId() {

		// Sends the channel id saved under channelId in the baidupush preferences (empty default)
		// plus a fixed deviceType. PushKeeper becomes JUST_PUSH only in the request callback.
		SharedPreferences preferences = getSharedPreferences("baidupush", Context.MODE_PRIVATE);
		String channelId = preferences.getString("channelId", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("channelId", channelId);
		map.put("deviceType", "3");
		new YLRequest(SettingActivity.context) {
			public void onFinish(String response) {
				/* 开启推送 */
				PushKeeper.setMember(PushKeeper.JUST_PUSH);
				PushKeeper.getInstance().write();
			};
		}.postNoDialog("/userApp/setDeviceInfo", map);
	}

	@Override
	protected int setContentView() {
		return R.layout.activity_setting;
	}

	@Override
	protected String setTitle() {
		return "系统设置";
	}

	@Override
	protected void findView() {
		// initView and setListener dereference these fields and would throw NullPointerException
		// if this had not run first.
		setting_wifi = (TextView) findViewById(R.id.text_setting_wifi);
		setting_accept = (TextView) findViewById(R.id.text_setting_accept);
		cacheSize = (TextView) findViewById(R.id.setting_clear_cache_size);
		settingClearCache = (TextView) findViewById(R.id.setting_clear_cache);
		setting_check_update = (TextView) findViewById(R.id.setting_check_update);
		setting_user_name = (Button) findViewById(R.id.setting_user_name);
		setting_face_back = (Button) findViewById(R.id.setting_face_back);
		about_yunlu = (Button) findViewById(R.id.about_yunlu);
		switchbutton_wifi = (SwitchButton) findViewById(R.id.switch_wifi);
		switchbutton_accept = (SwitchButton) findViewById(R.id.switch_accept);
		version_tv = (TextView) findViewById(R.id.version_tv);
		exit = (Button)findViewById(R.id.exit);
	}

	@Override
	protected void initView() {
		// An unset Wi-Fi preference defaults to on and is persisted, so the switch and WifiKeeper
		// start in agreement. Push is seeded the same way below.
		if (WifiKeeper.getMember() == WifiKeeper.NO_SETTING) {
			WifiKeeper.setMember(WifiKeeper.JUST_WIFI);
			WifiKeeper.getInstance().write();
		}
		switchbutton_wifi.setChecked(WifiKeeper.getMember() == WifiKeeper.JUST_WIFI);

		if (PushKeeper.getMember() == PushKeeper.NO_SETTING) {
			PushKeeper.setMember(PushKeeper.JUST_PUSH);
			PushKeeper.getInstance().write();
		}
		switchbutton_accept.setChecked(PushKeeper.getMember() == PushKeeper.JUST_PUSH);

		PackageManager pm = context.getPackageManager();
		PackageInfo pinfo = null;
		try {
			// Reads this package's installed version name for display; flag 0 requests no extra
			// package details.
			pinfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName = pinfo.versionName;
		version_tv.setText(versionName);

		setCacheSize();

	}

	@Override
	protected void setListener() {
		settingClearCache.setOnClickListener(listener);
		setting_check_update.setOnClickListener(listener);
		setting_wifi.setOnClickListener(listener);
		setting_accept.setOnClickListener(listener);
		setting_face_back.setOnClickListener(listener);
		findViewById(R.id.to_market_ll).setOnClickListener(listener);
		about_yunlu.setOnClickListener(listener);
		// Keeps WifiKeeper in step whenever the switch changes, writing on every change, including
		// changes caused by the row click.
		switchbutton_wifi.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					WifiKeeper.setMember(WifiKeeper.JUST_WIFI);
				} else {
					WifiKeeper.setMember(WifiKeeper.NO_WIFI);
				}
				WifiKeeper.getInstance().write();
			}
		});
		switchbutton_accept.setOnCheckedChangeListener(pushListener);
	}

	/**
	 * Deletes the internal and external cache directories, the video.db file and the stored
	 * courses, then refreshes the size label and shows a success toast. All of this runs on the
	 * calling thread.
	 */
	private void clearCache() {
		/* 清理内部存储缓存文件 */
		File file = getCacheDir();
		if (file != null) {
			// File.delete removes only empty directories, so the contents go first.
			FileUtils.deleteFile(file);
			boolean result = file.delete();
			if (result) {
				file.deleteOnExit();
			}
		}
		/* 清理外部存储缓存文件 */
		file = getExternalCacheDir();
		// getExternalCacheDir returns null when shared storage is unavailable, and this check
		// skips that case.
		if (file != null) {
			FileUtils.deleteFile(file);
			boolean result = file.delete();
			if (result) {
				file.deleteOnExit();
			}
		}
		/* 清理数据库缓存文件 */
		file = getDatabasePath("video.db");
		// Only the file at this database path is deleted; nothing is emptied first, since it is a
		// single file.
		if (file != null) {
			boolean result = file.delete();
			if (result) {
				file.deleteOnExit();
			}
		}
		/* 清理课程 */
		FileUtils.clearCache();
		setCacheSize();
		UIToast.show(context, "清除成功");
	}

	private void setCacheSize() {
		long total = FileUtils.getTotalSpace();
		// A total of zero is shown as the literal 0B; any other total is formatted by
		// formatDataSize.
		if (total == 0) {
			cacheSize.setText("0B");
		} else {
			cacheSize.setText(lu.jalvinor.lib.util.Math.formatDataSize(total));
		}
	}

}
