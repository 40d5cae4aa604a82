/*
 * Shows a list driven by an Integer list that starts with one entry and grows by one entry per tap
 * on the add button. The title's right button toggles a drop-down popup, and the commit button
 * opens TeacherMessageActivity; all three buttons share the one listener field. findView must run
 * before initView and setListener, because both use the views it looks up.
 */
package lu.jalvinor.phone.fragment;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.TeacherMessageActivity;
import lu.jalvinor.phone.adapter.AddLayoutAdapter;
import lu.jalvinor.phone.base.BaseFragment;

public class Index1Fragment extends BaseFragment{
    private Button tittle_Rbtn,add_layout,commit_btn;
    /**
     * Null until the first toggle, and set back to null when its content is touched; a new
     * instance is built every time it is shown.
     */
    private PopupWindow popupWindow;
    private ListView listView;
    private AddLayoutAdapter addLayoutAdapter;
    /**
     * Backs addLayoutAdapter; the code only ever adds the value 1, so the list's length counts the
     * rows, starting at one.
     */
    private List<Integer> list;
    private RelativeLayout relativeLayout;
    public Index1Fragment() {
    }

    public static Index1Fragment newInstance() {
        Index1Fragment fragment = new Index1Fragment();
        return fragment;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_index1;
    }

    @Override
    protected void findView() {
        tittle_Rbtn = (Button)rootView.findViewById(R.id.tittle_right_button);
        add_layout = (Button)rootView.findViewById(R.id.add_layout_btn);
        listView = (ListView) rootView.findViewById(R.id.list_layout);
        relativeLayout = (RelativeLayout)rootView.findViewById(R.id.main_layout);
        commit_btn = (Button)rootView.findViewById(R.id.commit_btn);

    }

    @Override
    protected void initView() {

        list = new ArrayList<Integer>();
        list.add(1);
        addLayoutAdapter = new AddLayoutAdapter(context,list);
        listView.setAdapter(addLayoutAdapter);

        setHideTitle(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        tittle_Rbtn.setOnClickListener(listener);
        add_layout.setOnClickListener(listener);
        commit_btn.setOnClickListener(listener);

    }
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tittle_right_button:
                    // A showing popup is dismissed; a built but hidden one, or none at all, is
                    // replaced by a fresh one from creatPop and dropped below the button, shifted
                    // 30 pixels right.
                    if(popupWindow != null){
                        if(popupWindow.isShowing()){
                            popupWindow.dismiss();
                         } else {
                            creatPop();
                            popupWindow.showAsDropDown(v, 30, 0);
                        }
                    } else {
                        creatPop();
                        popupWindow.showAsDropDown(v, 30, 0);
                    }

                    break;
                case R.id.add_layout_btn:
                    // Each tap appends another entry and notifies the adapter, so the list grows
                    // from 1 entry to 2, 3 and so on.
                    list.add(1);
                    addLayoutAdapter.notifyDataSetChanged();
                    break;
                case R.id.commit_btn:
                    Intent intent = new Intent(context, TeacherMessageActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Only builds a focusable window sized to its content; the caller must show it afterwards.
     */
    private void creatPop(){
        View popupWindow_view = context.getLayoutInflater().inflate(R.layout.popwindow_list, null, false);
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Any touch on the content dismisses the popup and nulls the field, so the next toggle
        // builds a new one; returning false leaves the event unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }
}
