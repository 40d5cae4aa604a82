/*
 * Shows a full-screen launch layout, hides the system UI right after creation and routes to the
 * next screen two seconds later. The delayed message compares the installed version code with the
 * one kept in default shared preferences: a first run or an upgrade goes to NoviceHelpActivity and
 * records the new version, otherwise SecondIndexActivity opens with a launch extra. onDestroy
 * drops the pending message, and onResume and onPause report to the Umeng analytics agent.
 */
package lu.jalvinor.phone.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import lu.xpa.wkwjz.vpp.a;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.SystemUiHider;

public class LaunchActivity extends Activity {
	private SystemUiHider mSystemUiHider;
	private final static int HIDER_FLAGS = SystemUiHider.FLAG_HIDE_NAVIGATION;
	@SuppressWarnings("unused")
	private final static boolean TOGGLE_ON_CLICK = true;
	private final int CODE_H_ENTER_ACTIVITY = 1;
	/**
	 * Runs on the main thread two seconds after onCreate and finishes this activity in every case,
	 * so a NameNotFoundException leaves no next screen started.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != CODE_H_ENTER_ACTIVITY) {
				return false;
			}

			Intent intent = new Intent();
			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				int currentVersion = info.versionCode;
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(LaunchActivity.this);
				int lastVersion = pref.getInt("VERSION_KEY", 0);
				// A stored 0 means no version was ever saved, since getInt defaults to 0; with 3
				// stored and 4 installed, the help screen shows once and 4 is stored.
				if (lastVersion == 0 || currentVersion > lastVersion) {
					intent.setClass(LaunchActivity.this,
							NoviceHelpActivity.class);
					pref.edit().putInt("VERSION_KEY", currentVersion).commit();
				} else {
					intent.setClass(LaunchActivity.this, SecondIndexActivity.class);
					intent.putExtra("launch", "launch");
				}
				startActivity(intent);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			LaunchActivity.this.finish();
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_launch);
		handler.sendEmptyMessageDelayed(CODE_H_ENTER_ACTIVITY, 2000);
		
		final View contentView = findViewById(R.id.fullscreen_content);

		// Set up an instance of SystemUiHider to control the system UI for
		// this activity.
		mSystemUiHider = SystemUiHider.getInstance(this, contentView,
				HIDER_FLAGS);
		mSystemUiHider.setup();
		mSystemUiHider
				.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
					// Cached values.
					int mShortAnimTime;

					@Override
					@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
					public void onVisibilityChange(boolean visible) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
							if (mShortAnimTime == 0) {
								mShortAnimTime = getResources()
										.getInteger(
												android.R.integer.config_shortAnimTime);
							}

						}
					}
				});

		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

					mSystemUiHider.toggle();

			}
		});
		a.c(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// A 1 ms delay posts the hide after creation completes; delayedHide first removes any
		// pending hide so only one stays queued.
		delayedHide(1);
	}

	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			mSystemUiHider.hide();
		}
	};

	private void delayedHide(int delayMillis) {
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending message stops the handler from starting the next screen after this
		// one is gone, such as when the user backs out within the two seconds.
		handler.removeMessages(CODE_H_ENTER_ACTIVITY);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(LaunchActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(LaunchActivity.this);
    }
    
}
