/*
 * Base fragment that inflates its layout once and keeps the root view, so findView, initView,
 * initData and setListener run once per fragment instance even when its view is recreated, while
 * the title is set on every onCreateView.
 */
package lu.jalvinor.lib.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fragment基类: 第一次创建时填充布局并依次调用 findView, initView, initData, setListener
 */
public abstract class BaseFragment extends Fragment {

	protected View rootView;

	protected Activity context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On a later onCreateView the cached rootView is returned as is; it is inflated with
		// attachToRoot false so that the container can add it.
		if (rootView == null) {
			rootView = inflater.inflate(onCreateView(), container, false);
			findView();
			initView();
			initData();
			setListener();
		}
		TextView title = (TextView) rootView.findViewById(android.R.id.title);
		if (title != null) {
			title.setText(setTitle());
		}
		return rootView;
	}

	protected abstract String setTitle();

	/** 页面布局 */
	protected abstract int onCreateView();

	protected abstract void findView();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void setListener();
}
