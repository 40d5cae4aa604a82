/*
 * Reuses the parent's list, paging and refresh unchanged and overrides only status(), which sets
 * what each request asks for.
 */
package lu.jalvinor.phone.fragment;

/**
 * 导师收到的全部学生申请，分页加载，下拉刷新、上拉加载下一页。
 */
public class StudentApplyAllFragment extends StudentApplyIngFragment {

    public static StudentApplyAllFragment newInstance() {
        return new StudentApplyAllFragment();
    }

    @Override
    protected String status() {
        return "0";
    }
}
