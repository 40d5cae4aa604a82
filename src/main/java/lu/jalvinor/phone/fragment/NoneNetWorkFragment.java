/*
 * A static page that supplies the no-network layout and hides the title bar. findView, initData
 * and setListener stay empty, so nothing on the page reacts to input.
 */
package lu.jalvinor.phone.fragment;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.base.BaseFragment;

/**
 * 无网络时课程详情各页显示的页面
 */
public class NoneNetWorkFragment extends BaseFragment {

	public NoneNetWorkFragment() {
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected int onCreateView() {
		return R.layout.layout_none_network;
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void initView() {
		setHideTitle(true);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
	}
}
