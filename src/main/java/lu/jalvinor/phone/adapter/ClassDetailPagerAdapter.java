/*
 * Supplies the three tabs of a course page: a message fragment at position 0, the menu fragment at
 * 1 and an information fragment at 2, all built from the same course. If there is no network when
 * a page is created, a no-network fragment takes its place.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.fragment.ClassInformFragment;
import lu.jalvinor.phone.fragment.ClassMenuFragment;
import lu.jalvinor.phone.fragment.ClassMessageFragment;
import lu.jalvinor.phone.fragment.NoneNetWorkFragment;
import lu.jalvinor.phone.util.NetworkAvailable;

public class ClassDetailPagerAdapter extends FragmentPagerAdapter {

    private CourseBean course;
    private ClassMenuFragment menuFragment;
    private ClassMenuFragment.PlayVideoListener listener;
    private Context context;


    public ClassDetailPagerAdapter(FragmentManager fm, CourseBean course, ClassMenuFragment.PlayVideoListener listener,
            Context context) {
        super(fm);
        this.course = course;
        this.listener = listener;
        this.context = context;
        menuFragment = ClassMenuFragment.newInstance(course, listener);

    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public BaseFragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment for that position exists yet,
        // so this choice is made when each page is created.
        if (NetworkAvailable.isNetworkAvailable(context) == NetworkAvailable.NONE) {
            return new NoneNetWorkFragment();
        }
        return position == 0 ? ClassMessageFragment.newInstance(course) : position == 1 ? menuFragment : ClassInformFragment
                .newInstance(course);
    }

    public void toDownload() {
        menuFragment.toDownLoad();
    }
}
