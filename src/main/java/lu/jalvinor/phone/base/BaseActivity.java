/*
 * Wraps each subclass screen in a shared base layout. onCreate sets layout_base as the content
 * view, inflates the layout id returned by the no-argument setContentView() into the
 * base_frameLayout container, and then calls the superclass onCreate. The other methods change
 * views of that shared layout: the container, the layout_head bar and the two image buttons.
 */
package lu.jalvinor.phone.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import lu.jalvinor.phone.R;

/**
 * Activity基类
 * 
 */
@Deprecated
public abstract class BaseActivity extends lu.jalvinor.lib.base.BaseActivity {

	/** 包含子界面的FrameLayout */
	private FrameLayout baseFrameLayout;
	

	/**
	 * The base layout must be set before findViewById can find the container. The child is added
	 * before super.onCreate, so the superclass runs with the full view tree in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 先设置整体布局
		this.setContentView(R.layout.layout_base);
		// 找到子界面容器(FrameLayout)
		baseFrameLayout = (FrameLayout) findViewById(R.id.base_frameLayout);
		// 再将子界面填充到容器中
		View v = View.inflate(this, setContentView(), null);
		baseFrameLayout.addView(v);
		super.onCreate(savedInstanceState);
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
		// Every branch checks for layout_head first, so a layout without that view is left
		// unchanged.
		if (hide && findViewById(R.id.layout_head) != null) {
			findViewById(R.id.layout_head).setVisibility(View.GONE);
		} else if (findViewById(R.id.layout_head) != null) {
			findViewById(R.id.layout_head).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置左边图标(返回键)
	 * 
	 * @param resId
	 */
	public void setLeftButtonResource(int resId) {
		ImageButton iv = (ImageButton) findViewById(R.id.left_button);
		iv.setImageResource(resId);
	}

	/**
	 * 设置右边图标
	 * 
	 * @param resId
	 */
	public void setRightButtonResource(int resId) {
		ImageButton iv = (ImageButton) findViewById(R.id.right_button);
		iv.setImageResource(resId);
	}
}
