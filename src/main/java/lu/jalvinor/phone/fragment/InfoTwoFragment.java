/*
 * Supplies only the fragment_info_two layout and hides the base title bar; its find, data and
 * listener steps are empty, so nothing in this class loads data or reacts to input.
 */
package lu.jalvinor.phone.fragment;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.base.BaseFragment;

public class InfoTwoFragment extends BaseFragment {

    public InfoTwoFragment() {
    }

    public static InfoTwoFragment newInstance() {
        InfoTwoFragment fragment = new InfoTwoFragment();
        return fragment;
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
