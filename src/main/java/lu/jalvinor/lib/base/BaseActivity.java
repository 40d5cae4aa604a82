package lu.jalvinor.lib.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Activity基类: 设置布局, 标题, 然后依次调用 findView, initView, setListener
 */
public abstract class BaseActivity extends Activity {

	/** 当前界面, 每个界面在 onCreate 和 onResume 时写入 */
	protected static Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// phone.base.BaseActivity sets its frame before calling here; keep it
		if (((ViewGroup) findViewById(android.R.id.content)).getChildCount() == 0) {
			setContentView(setContentView());
		}
		findView();
		initView();
		setListener();
		TextView title = (TextView) findViewById(android.R.id.title);
		if (title != null) {
			title.setText(setTitle());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		context = this;
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/** 页面布局 */
	protected abstract int setContentView();

	/** 页面标题 */
	protected abstract String setTitle();

	protected abstract void findView();

	protected abstract void initView();

	protected abstract void setListener();

	public abstract void onClick(View v);
}
