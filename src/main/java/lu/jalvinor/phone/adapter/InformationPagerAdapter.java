/*
 * Chooses the pages of a pager from a view type fixed at construction. The constructor creates the
 * position-0 fragment for that type and sets the page count. getItem then returns that stored
 * fragment for position 0 and a newly made fragment for position 1. For the teacher-message type,
 * the logged-in member's role from LoginKeeper picks the page. Role "2" gets a RecruitFragment
 * built with tutor_status and keeps two pages. An empty or any other role gets an
 * EditTeacherMsgFragment and a single page.
 */
package lu.jalvinor.phone.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import lu.jalvinor.lib.base.BaseFragment;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.phone.fragment.EditTeacherMsgFragment;
import lu.jalvinor.phone.fragment.MyApplyAllFragment;
import lu.jalvinor.phone.fragment.MyApplyIngFragment;
import lu.jalvinor.phone.fragment.MyStudentedFragment;
import lu.jalvinor.phone.fragment.MyStudentingFragment;
import lu.jalvinor.phone.fragment.MyTeacherIngFragment;
import lu.jalvinor.phone.fragment.MyTeacheredFragment;
import lu.jalvinor.phone.fragment.RecruitFragment;
import lu.jalvinor.phone.fragment.StudentApplyAllFragment;
import lu.jalvinor.phone.fragment.StudentApplyIngFragment;

/**
 * 找补习界面适配器
 */
public class InformationPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Two pages unless the teacher-message branch lowers it to 1; getCount returns this value
     * unchanged.
     */
    private int			count	= 2;
    private int			type; // 标识看老师列表 1、我家长按钮 2、我学生按钮 3、学生申请 4、我申请的 5、我老师
    /**
     * Used only as the argument to RecruitFragment.newInstance; the constructor always overwrites
     * the default of 1.
     */
    private int			tutor_status = 1;
    private EditTeacherMsgFragment	editTeacherMsgFragment;
    private MyStudentingFragment	myStudentingFragment;
    private StudentApplyIngFragment	studentApplyIngFragment;
    private MyApplyIngFragment		myApplyIngFragment;
    private MyTeacherIngFragment	myTeacherIngFragment;
    private RecruitFragment	recruitFragment;

    public InformationPagerAdapter(FragmentManager fm, int type, int tutor_status)
    {
        super(fm);
        this.type = type;
        this.tutor_status = tutor_status;
        // A type matching no case creates no fragment and leaves count at 2.
        switch (type)
        {
            case Constant.VIEW_TYPE_TACHERMESSAGE:
                //根据不同用户展示不同界面
                if (TextUtils.isEmpty(LoginKeeper.getMember().getRole()))
                {
                    editTeacherMsgFragment = EditTeacherMsgFragment.newInstance();
                    count = 1; //注册用户为1个fragment
                }
                else
                {
                    if (LoginKeeper.getMember().getRole().equals("2"))
                    {
                        //老师用户直接转向你招人页面
                        recruitFragment = RecruitFragment.newInstance(tutor_status);
                    }
                    else
                    {
                        editTeacherMsgFragment = EditTeacherMsgFragment.newInstance();
                        count = 1; //注册用户为1个fragment
                    }

                }

                break;
            case Constant.VIEW_TYPE_MYSTUDENT:
                myStudentingFragment = MyStudentingFragment.newInstance();
                break;
            case Constant.VIEW_TYPE_STUDENTAPPLY:
                studentApplyIngFragment = StudentApplyIngFragment.newInstance();
                break;
            case Constant.VIEW_TYPE_MYAPPLY:
                myApplyIngFragment = MyApplyIngFragment.newInstance();
                break;
            case Constant.VIEW_TYPE_MYTEACHER:
                myTeacherIngFragment = MyTeacherIngFragment.newInstance();
                break;
        }
    }

    @Override
    public BaseFragment getItem(int position)
    {
        BaseFragment fragment = null;
        switch (type)
        {
            case Constant.VIEW_TYPE_TACHERMESSAGE:
                if (position == 0)
                {

                    // Repeats the constructor's role test so that position 0 returns the same
                    // stored fragment the constructor created.
                    if (TextUtils.isEmpty(LoginKeeper.getMember().getRole()))
                    {
                        fragment = editTeacherMsgFragment;
                    }
                    else
                    {
                        if (LoginKeeper.getMember().getRole().equals("2"))
                        {
                            fragment = recruitFragment;
                        }
                        else
                        {
                            fragment = editTeacherMsgFragment;
                        }
                    }

                }
                else
                {
                    // Position 1 exists here only when count is 2. For example, with role "2",
                    // page 0 is the stored RecruitFragment and page 1 is a new
                    // EditTeacherMsgFragment.
                    fragment = EditTeacherMsgFragment.newInstance();
                }
                break;
            case Constant.VIEW_TYPE_MYSTUDENT:
                if (position == 0)
                {
                    fragment = myStudentingFragment;
                }
                else
                {
                    // For every list type, position 1 gets a fresh instance on each call, while
                    // position 0 reuses the fragment built in the constructor.
                    fragment = MyStudentedFragment.newInstance();
                }
                break;
            case Constant.VIEW_TYPE_STUDENTAPPLY:
                if (position == 0)
                {
                    fragment = studentApplyIngFragment;
                }
                else
                {
                    fragment = StudentApplyAllFragment.newInstance();
                }
                break;
            case Constant.VIEW_TYPE_MYAPPLY:
                if (position == 0)
                {
                    fragment = myApplyIngFragment;
                }
                else
                {
                    fragment = MyApplyAllFragment.newInstance();
                }
                break;
            case Constant.VIEW_TYPE_MYTEACHER:
                if (position == 0)
                {
                    fragment = myTeacherIngFragment;
                }
                else
                {
                    fragment =  MyTeacheredFragment.newInstance();
                }
                break;
        }
        // Stays null when type matched no case.
        return fragment;
    }

    @Override
    public int getCount()
    {
        return count;
    }
}
