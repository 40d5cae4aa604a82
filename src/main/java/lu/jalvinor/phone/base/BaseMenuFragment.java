/*
 * getViewController casts the host activity to IndexActivity, so any other host makes the cast
 * throw.
 */
package lu.jalvinor.phone.base;

import lu.jalvinor.phone.activity.IndexActivity;

/**
 * 主页面Fragment(与menu有对应关系)父类
 * 
 */
public abstract class BaseMenuFragment extends BaseFragment{
	
	/**
	 * 获取IndexActivity控制器
	 */
	public IndexActivity getViewController() {
		return (IndexActivity) getActivity();
	}
}
