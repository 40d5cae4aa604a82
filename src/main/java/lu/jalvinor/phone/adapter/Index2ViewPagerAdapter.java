/*
 * Supplies the three pages of a pager. Page 0 is a single Index1Fragment made once in the
 * constructor. Page 1 gets a new AllClassFragment and any later position a new Index3Fragment each
 * time getItem is called.
 */
package lu.jalvinor.phone.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.fragment.AllClassFragment;
import lu.jalvinor.phone.fragment.Index1Fragment;
import lu.jalvinor.phone.fragment.Index3Fragment;

public class Index2ViewPagerAdapter extends FragmentPagerAdapter {

    private Index1Fragment index1Fragment;

    public Index2ViewPagerAdapter(FragmentManager fm) {
        super(fm);
        index1Fragment = Index1Fragment.newInstance();
    }

    @Override
    public BaseFragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for that position.
        if (position == 0) {
            return index1Fragment;
        } else if (position == 1) {
            return new AllClassFragment();
        } else {
            // Every position above 1 lands here, though getCount limits positions to 0 through 2.
            return Index3Fragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

}
