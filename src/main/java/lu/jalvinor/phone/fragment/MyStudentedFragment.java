/*
 * Shows a paged, pull-to-refresh list of student records fetched from /tutorTeacher/myStudents
 * with type 1, and opens StudentMessageActivity for a tapped row. The refresh listener, onResume
 * and the request callback share all_list, start and isShowEmpty: pulling down or resuming resets
 * start to 1 and replaces the list, while pulling up advances start and appends. findView must run
 * before initView and setListener, because both use pull_refresh_list. initView must run before
 * any response arrives, because the callback writes into all_list.
 */
package lu.jalvinor.phone.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.StudentMessageActivity;
import lu.jalvinor.phone.adapter.MyStudentAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.MyStudentsBean;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStudentedFragment extends BaseFragment {

    private PullToRefreshListView pull_refresh_list;
    private List<MyStudentsBean> all_list;
    private MyStudentAdapter myStudentAdapter;
    /**
     * Offset counter sent as the start parameter. It is 1 for the first batch and grows by one per
     * pull-up, so after two pull-ups the request carries start=3 with size=10.
     */
    private int start = 1;
    private int size = 10;
    /**
     * Set once the empty-state layout is attached, so later non-success responses don't inflate
     * and attach another copy.
     */
    private boolean isShowEmpty = false;


    public static MyStudentedFragment newInstance() {
        MyStudentedFragment fragment = new MyStudentedFragment();
        return fragment;
    }

    public MyStudentedFragment() {

    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_my_student;
    }

    @Override
    protected void findView() {
        pull_refresh_list = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // BOTH turns on both gestures: pull-down reloads from start 1 and pull-up fetches the next
        // batch.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list.setRefreshing(true);

        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 1;
                getMyStudent(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                start++;
                getMyStudent(1);
            }
        });
    }

    @Override
    protected void initView() {
        setHideTitle(true);

        all_list = new ArrayList<>();

        // The adapter is given all_list itself, so rows change only through the callback's
        // clear/addAll on that list followed by notifyDataSetChanged.
        myStudentAdapter = new MyStudentAdapter(context, all_list);
        pull_refresh_list.setAdapter(myStudentAdapter);

    }

    @Override
    protected void initData() {

    }


    @Override
    protected void setListener() {
        pull_refresh_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, StudentMessageActivity.class);
                // position counts the list's header row, so it is one past the all_list index: the
                // first data row arrives as position 1 and reads element 0.
                intent.putExtra("apply_id", all_list.get(position - 1).getApply_id());
                intent.putExtra("type", Constant.FRAGMENT_MYSTUDENT);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads from the first batch; once the response replaces the
        // list, rows appended by earlier pull-ups are gone.
        start = 1;
        getMyStudent(0);
    }


    /**
     * isDown is 1 for a pull-up append; any other value makes a successful response replace
     * all_list instead.
     */
    private void getMyStudent(final int isDown) {
        Map<String, String> map = new HashMap<>();
        map.put("start", "" + start);
        map.put("size", "" + size);
        // Only this type value separates the query from the sibling student list, which sends type
        // 0.
        map.put("type", "1");

        new YLRequest(context) {

            @Override
            public void onFinish(String result) {
                try {
                    // A code of 1 means success, and the rows sit under result.resultList;
                    // getString returns that array as JSON text, which Gson then maps to beans.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        String strList = jsonObject.getJSONObject("result").getString("resultList");
                        List<MyStudentsBean> list = new Gson().fromJson(strList, new TypeToken<List<MyStudentsBean>>() {
                        }.getType());

                        if (isDown != 1) {
                            all_list.clear();
                        }
                        all_list.addAll(list);
                        // The pull indicator is ended on both branches, so a failed load still
                        // stops spinning.
                        pull_refresh_list.onRefreshComplete();
                        myStudentAdapter.notifyDataSetChanged();
                    } else {
                        // Any code other than 1 leaves all_list untouched and attaches the empty
                        // layout, which the list shows only while the adapter holds no rows.
                        if (!isShowEmpty) {
                            pull_refresh_list.setEmptyView(View.inflate(context, R.layout.layout_empty_view, null));
                            isShowEmpty = true;
                        }
                        pull_refresh_list.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    // A body that isn't the expected JSON is only logged.
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/tutorTeacher/myStudents", map);
    }
}
