/*
 * Lists the user's applications with status 1 from /apply/list in a pull-to-refresh list, ten per
 * request, and builds its adapter with 0 as the third argument. Pulling down resets the page
 * counter to 1 and replaces the rows. Pulling up increments the counter and appends. Each resume
 * first empties the list on screen and then reloads page 1, so no stale rows stay visible while
 * the request runs. Tapping a row opens TeacherMessageActivity with the row's tutorId and applyId.
 * findView must run before initView and setListener, which depend on the list view it finds.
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
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.TeacherMessageActivity;
import lu.jalvinor.phone.adapter.MyApplyAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.MyApplyBean;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplyIngFragment extends BaseFragment {

    private PullToRefreshListView pull_refresh_list;
    private MyApplyAdapter myApplyAdapter;
    private List<MyApplyBean> all_list;
    /**
     * Page number posted as start; pull-down and resume set it back to 1, and pull-up increments
     * it before requesting.
     */
    private int start = 1;
    private int size = 10;
    /**
     * Guards the empty view so it is inflated and attached only once per fragment instance.
     */
    private boolean isShowEmpty = false;

    public MyApplyIngFragment() {
    }
    public static MyApplyIngFragment newInstance() {
        MyApplyIngFragment fragment = new MyApplyIngFragment();
        return fragment;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_my_apply_ing;
    }

    @Override
    protected void findView() {
        pull_refresh_list = (PullToRefreshListView)rootView.findViewById(R.id.pull_refresh_list);
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list.setRefreshing(true);

        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 1;
                getMyApply(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                start++;
                getMyApply(1);
            }
        });
    }

    @Override
    protected void initView() {
        setHideTitle(true);
        all_list = new ArrayList<MyApplyBean>();
        myApplyAdapter = new MyApplyAdapter(context,all_list,0);
        pull_refresh_list.setAdapter(myApplyAdapter);
    }

    @Override
    protected void initData() {

    }
    @Override
    public void onResume() {
        super.onResume();
        // The rows are cleared and the adapter refreshed before the request, so the list is empty
        // until the reply arrives and stays empty if that reply fails or has a non-success code.
        all_list.clear();
        myApplyAdapter.notifyDataSetChanged();
        start = 1;
        getMyApply(0);
    }

    @Override
    protected void setListener() {
        pull_refresh_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, TeacherMessageActivity.class);
                // position - 1 is the row's index in all_list; tapping position 1 opens the first
                // entry.
                intent.putExtra("tutorId",all_list.get(position-1).getTutorId());
                intent.putExtra("applyId",all_list.get(position-1).getApplyId());
                startActivity(intent);
            }
        });
    }
    /**
     * With isDown 1 the parsed page is appended; with any other value all_list is cleared and then
     * filled. start and size are read from the fields when the request is built.
     */
    public void getMyApply(final int isDown){
        Map<String,String> map = new HashMap<>();
//        status=0【all】，status=1【ing】
        map.put("status","1");
        map.put("start",""+start);
        map.put("size",""+size);
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if(code==1){
                        String dataList = jsonObject.getJSONObject("result").getString("resultList");
                        List<MyApplyBean> list = new Gson().fromJson(dataList, new TypeToken<List<MyApplyBean>>() {}.getType());
                        // Clearing only after a successful parse keeps earlier rows when a
                        // pull-down reply is malformed.
                        if(isDown!=1){
                            all_list.clear();
                        }
                        all_list.addAll(list);
                        pull_refresh_list.onRefreshComplete();
                        myApplyAdapter.notifyDataSetChanged();
                    }else {
                        if(!isShowEmpty) {
                            pull_refresh_list.setEmptyView(View.inflate(context,R.layout.layout_empty_view,null));
                            isShowEmpty = true;
                        }
                        // Redraws the list after a non-success code; all_list itself is not
                        // changed in this branch.
                        myApplyAdapter.notifyDataSetChanged();
                        pull_refresh_list.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/apply/list",map);
    }
}
