/*
 * Lists the applications a tutor has received in a pull-to-refresh list. Each load posts status(),
 * the 1-based page number start and the page size size to the server without a dialog. A pull down
 * or onResume resets start to 1 and replaces the list, while a pull up advances start and appends
 * the new rows. all_list is the adapter's own backing list, so the network callback edits it in
 * place and then notifies the adapter. Subclasses choose which applications come back by
 * overriding status().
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
import lu.jalvinor.phone.adapter.StudentApplyAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.StudentApplyBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导师收到的学生申请中待处理的（新申请和待定），分页加载，下拉刷新、上拉加载下一页。
 */
public class StudentApplyIngFragment extends BaseFragment {

    private PullToRefreshListView pull_refresh_list;
    private StudentApplyAdapter studentApplyAdapter;
    private List<StudentApplyBean> all_list;
    /**
     * The page number sent to the server, starting at 1; a pull up increments it before loading.
     */
    private int start = 1;
    private int size = 10;
    /**
     * Set once the empty view is installed, so the empty layout is inflated only the first time
     * the list is found empty.
     */
    private boolean isShowEmpty = false;

    public StudentApplyIngFragment() {
    }

    public static StudentApplyIngFragment newInstance() {
        StudentApplyIngFragment fragment = new StudentApplyIngFragment();
        return fragment;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_student_apply;
    }

    @Override
    protected void findView() {
        pull_refresh_list = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull down, which reloads page 1, and pull up, which fetches the next page.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list.setRefreshing(true);

        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 1;
                getStudentApply(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after the first page (start=1) a pull up requests start=2 with
                // size=10 and appends what comes back.
                start++;
                getStudentApply(1);
            }
        });
    }

    @Override
    protected void initView() {
        setHideTitle(true);
        all_list = new ArrayList<StudentApplyBean>();
        studentApplyAdapter = new StudentApplyAdapter(context, all_list);
        pull_refresh_list.setAdapter(studentApplyAdapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从申请详情返回时状态可能已变，重新加载第一页
        start = 1;
        getStudentApply(0);
    }

    @Override
    protected void setListener() {
        pull_refresh_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第0行是下拉刷新的头部
                Intent intent = new Intent(context, StudentMessageActivity.class);
                intent.putExtra("apply_id", all_list.get(position - 1).getApply_id());
                intent.putExtra("type", Constant.FRAGMENT_STUDENTAPPLY);
                startActivity(intent);
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /** status=1 待处理，status=0 全部 */
    protected String status() {
        return "1";
    }

    /**
     * isDown 1 追加到列表后面，其他值替换当前列表
     */
    private void getStudentApply(final int isDown) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("status", status());
        map.put("start", "" + start);
        map.put("size", "" + size);
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        // On success the rows sit in result.resultList, and Gson turns that array
                        // into StudentApplyBean objects.
                        String dataList = jsonObject.getJSONObject("result").getString("resultList");
                        List<StudentApplyBean> list = new Gson().fromJson(dataList, new TypeToken<List<StudentApplyBean>>() {
                        }.getType());
                        // The list is cleared only once a reply has arrived, so the old rows stay
                        // visible while a refresh is in flight.
                        if (isDown != 1) {
                            all_list.clear();
                        }
                        all_list.addAll(list);
                    } else if (isDown != 1) {
                        all_list.clear();
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves all_list as it was, and the finally block still
                    // ends the refresh.
                    e.printStackTrace();
                } finally {
                    // setEmptyView makes the list show the empty layout on its own whenever the
                    // adapter has no rows, so it only has to be installed once.
                    if (all_list.size() == 0 && !isShowEmpty) {
                        pull_refresh_list.setEmptyView(View.inflate(context, R.layout.layout_empty_view, null));
                        isShowEmpty = true;
                    }
                    studentApplyAdapter.notifyDataSetChanged();
                    // Runs on success, on an error code and on a parse failure alike, so the pull
                    // indicator is always released.
                    pull_refresh_list.onRefreshComplete();
                }
            }
        }.postNoDialog("/tutorTeacher/studentApply", map);
    }
}
