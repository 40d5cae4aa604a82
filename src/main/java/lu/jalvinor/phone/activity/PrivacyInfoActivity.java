/*
 * Static screen whose content comes entirely from its layout; it only sets its title and closes on
 * the left button or on back, both with the same right-push transition.
 */
package lu.jalvinor.phone.activity;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.phone.R;

/**
 * 隐私政策（文字在布局中）
 */
public class PrivacyInfoActivity extends BaseActivity {

	@Override
	protected int setContentView() {
		return R.layout.activity_privacy_info;
	}

	@Override
	protected String setTitle() {
		return "隐私政策";
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			// Calling overridePendingTransition right after finish replaces the default close
			// animation with the right-push pair.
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
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
