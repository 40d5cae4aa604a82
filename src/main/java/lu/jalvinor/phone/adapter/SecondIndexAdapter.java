/*
 * Supplies the three home pages to a pager: position 0 is finding teachers, 1 is all courses, and
 * 2 (and anything higher) is the user's own page.
 */
package lu.jalvinor.phone.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lu.jalvinor.lib.base.BaseFragment;
import lu.jalvinor.phone.fragment.AllClassFragment;
import lu.jalvinor.phone.fragment.FindTeacherFragment;
import lu.jalvinor.phone.fragment.MyInfoFragment;

/**
 * 首页三个页面（找老师、全部课程、我的）的adapter
 */
public class SecondIndexAdapter extends FragmentPagerAdapter {

	/**
	 * Created once in the constructor, so every request for position 0 returns the same instance,
	 * while the other positions build a new fragment on each call; FragmentPagerAdapter calls
	 * getItem only when that page's fragment is not already held by the FragmentManager.
	 */
	private FindTeacherFragment findTeacherFragment;
	public SecondIndexAdapter(FragmentManager fm) {
		super(fm);
		findTeacherFragment = FindTeacherFragment.newInstance();
	}
	@Override
	public BaseFragment getItem(int position) {
		if(position == 0){
			return findTeacherFragment;
		}else if(position == 1){
			return new AllClassFragment();
		}else{
			return MyInfoFragment.newInstance();
		}
	}

	@Override
	public int getCount() {
		// Fixed at 3, matching the three branches of getItem.
		return 3;
	}

}
