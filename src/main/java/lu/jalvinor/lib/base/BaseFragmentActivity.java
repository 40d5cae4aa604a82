/*
 * Base FragmentActivity for screens that set their own layout: the subclass must call
 * setContentView before super.onCreate, because findView, initView and setListener run inside it.
 * After them, the android.R.id.title view, if the layout has one, is filled from setTitle.
 */
package lu.jalvinor.lib.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带Fragment的Activity基类: 子类先 setContentView, super.onCreate 里依次调用 findView, initView, setListener
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		findView();
		initView();
		setListener();
		TextView title = (TextView) findViewById(android.R.id.title);
		if (title != null) {
			title.setText(setTitle());
		}
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/** 黑底白字的提示 */
	public void showToastbgblack(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		TextView tv = new TextView(context);
		tv.setText(msg);
		tv.setTextColor(0xFFFFFFFF);
		tv.setBackgroundColor(0xCC000000);
		tv.setPadding(30, 20, 30, 20);
		toast.setView(tv);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	protected abstract String setTitle();

	protected abstract void findView();

	protected abstract void initView();

	protected abstract void setListener();

	public abstract void onClick(View v);
}
