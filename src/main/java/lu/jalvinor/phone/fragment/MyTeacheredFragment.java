/*
 * Lists tutor records from /tutor/list with status 4 in a pull-to-refresh view, and opens
 * TeacherMessageActivity for a tapped row with its tutor id and apply id. The refresh gestures,
 * onResume and the response callback share all_list and start: resets set start to 1 and replace
 * the rows, while pull-ups increment start and append. The response code decides the outcome: 1
 * loads rows, 0 and 2 show toasts, and other codes show the empty layout. This fragment differs
 * from the status 3 list in its status value, its adapter argument of 1, its layout, and an extra
 * adapter refresh on code 2.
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
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.TeacherMessageActivity;
import lu.jalvinor.phone.adapter.MyTeacherAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.MyTeacherBean;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTeacheredFragment extends BaseFragment {

    private PullToRefreshListView pull_refresh_list;
    private MyTeacherAdapter myAdapter;
    private List<MyTeacherBean> all_list;
    /**
     * Counter sent as start; it is 1 for the first request and each pull-up adds one, so after
     * three pull-ups the request carries start=4 and size=10.
     */
    private int start = 1;
    private int size = 10;
    /**
     * Guards the empty-view setup so the layout is inflated and attached only on the first
     * non-success code other than 0 or 2.
     */
    private boolean isShowEmpty = false;


    public static MyTeacheredFragment newInstance() {
        MyTeacheredFragment fragment = new MyTeacheredFragment();
        return fragment;
    }

    public MyTeacheredFragment() {

    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_my_teachered;
    }

    @Override
    protected void findView() {
        pull_refresh_list = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        // Starts the list in its refreshing state before the listener is registered.
        pull_refresh_list.setRefreshing(true);

        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 1;
                getMyTeacher(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                start++;
                getMyTeacher(1);
            }
        });
    }

    @Override
    protected void initView() {
        setHideTitle(true);

        all_list = new ArrayList<>();

        // all_list is the adapter's own backing list; the final argument is 1 here and 0 in the
        // status 3 list.
        myAdapter = new MyTeacherAdapter(context, all_list, 1);
        pull_refresh_list.setAdapter(myAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first batch, and the success branch then replaces whatever
        // pull-ups had appended.
        start = 1;
        getMyTeacher(0);
    }

    @Override
    protected void setListener() {
        pull_refresh_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, TeacherMessageActivity.class);
                // Positions include the list's header row, so position - 1 gives the all_list
                // index: position 1 reads element 0.
                intent.putExtra("tutorId", all_list.get(position - 1).getId());
                intent.putExtra("applyId", all_list.get(position - 1).getApplyId());
                startActivity(intent);
            }
        });
    }

    /**
     * isDown is 1 only for pull-up, which appends the batch; 0 means the rows are replaced on
     * success.
     */
    public void getMyTeacher(final int isDown) {
        Map<String, String> map = new HashMap<>();
        // Status 4 is the only parameter difference from the sibling list's status 3 request to
        // the same endpoint.
        map.put("status", "4");
        map.put("start", start + "");
        map.put("size", size + "");

        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        // The result.resultList array is read back as JSON text and converted by
                        // Gson into MyTeacherBean objects.
                        String resultStr = jsonObject.getJSONObject("result").getString("resultList");
                        List<MyTeacherBean> list = new Gson().fromJson(resultStr, new TypeToken<List<MyTeacherBean>>() {
                        }.getType());

                        if (isDown != 1) {
                            all_list.clear();
                        }
                        // On a pull-up the new batch lands after the current rows; on a reset,
                        // after the clear above, it becomes the whole list.
                        all_list.addAll(list);
                        myAdapter.notifyDataSetChanged();

                        pull_refresh_list.onRefreshComplete();
                    } else if (code == 0) {
                        pull_refresh_list.onRefreshComplete();
                        UIToast.showCentral(context, "请重新登录");
                    } else if (code == 2) {
                        // Code 2 redraws the adapter before ending the refresh and showing a
                        // parameter-error toast; all_list itself is not changed.
                        myAdapter.notifyDataSetChanged();
                        pull_refresh_list.onRefreshComplete();
                        UIToast.showCentral(context, "参数错误");
                    } else {
                        // Any other code keeps all_list as it is and attaches the empty layout,
                        // which stays hidden while the adapter has rows.
                        if (!isShowEmpty) {
                            pull_refresh_list.setEmptyView(View.inflate(context, R.layout.layout_empty_view, null));
                            isShowEmpty = true;
                        }
                        myAdapter.notifyDataSetChanged();
                        pull_refresh_list.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged.
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/tutor/list", map);
    }

}
