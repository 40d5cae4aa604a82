/*
 * Gives fragments the same base layout, built only once. While rootView is null, onCreateView
 * inflates layout_base, adds the subclass layout from the no-argument onCreateView() to
 * base_frameLayout, and then runs findView, initView, initData and setListener in that order.
 * Later calls return the same rootView without rebuilding it, but the text from setTitle() is
 * applied on every call. The other helpers look up views in rootView, so they need onCreateView to
 * have run first.
 */
package lu.jalvinor.phone.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import lu.jalvinor.phone.R;

public abstract class BaseFragment extends lu.jalvinor.lib.base.BaseFragment{

	private FrameLayout baseFrameLayout;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 当rootView为空就填充布局文件
		if (rootView == null) {
			// 填充基本布局文件
			rootView = inflater.inflate(R.layout.layout_base, container, false);
			// 找到子界面容器(FrameLayout)
			baseFrameLayout = (FrameLayout) rootView
					.findViewById(R.id.base_frameLayout);
			// 再将子界面填充到容器中
			View v = View.inflate(context, onCreateView(), null);
			baseFrameLayout.addView(v);
			findView();
			initView();
			initData();
			setListener();
		}

		// 将子界面"标题"设置给父界面，让头部正确显示
		TextView headTV = (TextView) rootView.findViewById(android.R.id.title);
		// The layout may have no android.R.id.title view; in that case the title is skipped.
		if (headTV != null) {
			headTV.setText(setTitle());
		}
		return rootView;
	}
	
	/**
	 * 设置无网络的页面
	 */
	public void setNoNetwork() {
		// 清空页面
		baseFrameLayout.removeAllViews();
	}
	
	
	/**
	 * 设置是否隐藏标题栏
	 * 
	 * @param hide
	 *            是否隐藏
	 */
	public void setHideTitle(boolean hide) {
		// Unlike BaseActivity.setHideTitle, this has no null check, so rootView and layout_head
		// must both exist.
		if (hide) {
			rootView.findViewById(R.id.layout_head).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.layout_head).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置左边图标
	 * 
	 * @param resId
	 */
	public void setLeftButtonResource(int resId) {
		ImageButton iv = (ImageButton) rootView.findViewById(R.id.left_button);
		iv.setImageResource(resId);
	}

	/**
	 * 设置右边图标
	 * 
	 * @param resId
	 */
	public void setRightButtonResource(int resId) {
		ImageButton iv = (ImageButton) rootView.findViewById(R.id.right_button);
		iv.setImageResource(resId);
	}
}
