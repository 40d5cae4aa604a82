/*
 * Answers every BaseFragment hook with an empty or null result except the layout id and the
 * title-bar flag, so whatever fragment_info_two holds is shown with no data loading and no
 * listeners.
 */
package lu.jalvinor.phone.fragment;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.base.BaseFragment;

/**
 * 首页原型的第三页：没有自己的内容，只隐藏标题栏。
 */
public class Index3Fragment extends BaseFragment {

	public Index3Fragment() {
	}

	public static Index3Fragment newInstance() {
		return new Index3Fragment();
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_info_two;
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
