/*
 * Shows the app's version name, read from the package manager, under the title that BaseActivity
 * sets. The back button and the left title button both close the screen with a slide-right
 * animation, and resume and pause are reported to Umeng analytics.
 */
package lu.jalvinor.phone.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.phone.R;

/**
 * 关于云路：应用名称和当前版本
 */
public class AboutMeActivity extends BaseActivity {

	private TextView about_version;

	@Override
	protected int setContentView() {
		return R.layout.activity_about_me;
	}

	@Override
	protected String setTitle() {
		return "关于云路";
	}

	@Override
	protected void findView() {
		about_version = (TextView) findViewById(R.id.about_version);
	}

	@Override
	protected void initView() {
		// If the package lookup fails or versionName is null, the text shows only the prefix with
		// no number.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		about_version.setText("版本 " + (version == null ? "" : version));
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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
		// context is the static field that BaseActivity sets to the current screen in onResume, so
		// here it is this activity.
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
