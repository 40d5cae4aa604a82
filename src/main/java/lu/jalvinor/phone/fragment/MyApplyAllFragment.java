/*
 * Lists the user's applications with status 0 from /apply/list, ten per request, in a
 * pull-to-refresh list that loads at both ends. Pulling down or resuming resets the page counter
 * and replaces the rows. Pulling up advances the counter and appends the next page. Tapping a row
 * opens TeacherMessageActivity with that row's tutorId and applyId. all_list is shared by the
 * request callback, the adapter and the click handler, and after initView it is only cleared and
 * refilled, never reassigned. findView must run before initView and setListener, which use the
 * list view it finds.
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

public class MyApplyAllFragment extends BaseFragment {

    private PullToRefreshListView pull_refresh_list;
    private MyApplyAdapter myApplyAdapter;
    private List<MyApplyBean> all_list;
    /**
     * Page number sent as start, beginning at 1; reset to 1 on pull-down and resume, and
     * incremented before each pull-up request.
     */
    private int start = 1;
    private int size = 10;
    /**
     * Set after the first non-success response, so the empty view is inflated and attached only
     * once.
     */
    private boolean isShowEmpty = false;

    public MyApplyAllFragment() {
    }
    public static MyApplyAllFragment newInstance() {
        MyApplyAllFragment fragment = new MyApplyAllFragment();
        return fragment;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_my_apply_all;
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
        // Passes 1 as the adapter's third argument, where MyApplyIngFragment passes 0.
        myApplyAdapter = new MyApplyAdapter(context,all_list,1);
        pull_refresh_list.setAdapter(myApplyAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with isDown 0, so the rows are replaced by the first page again.
        start = 1;
        getMyApply(0);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        pull_refresh_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, TeacherMessageActivity.class);
                // position is one higher than the row's index in all_list, so tapping position 1
                // reads all_list.get(0).
                intent.putExtra("tutorId",all_list.get(position - 1).getTutorId());
                intent.putExtra("applyId",all_list.get(position-1).getApplyId());
                startActivity(intent);
            }
        });
    }
    /**
     * isDown 1 appends the reply to all_list, and any other value clears the list first. The
     * current start field is sent as it stands, so callers set it beforehand; after two pull-ups,
     * for example, start=3 and size=10 are posted.
     */
    public void getMyApply(final int isDown){
        Map<String,String> map = new HashMap<>();
//        status=0【all】，status=1【ing】
        map.put("status","0");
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
                        // The clear happens only after a successful parse, so a reply that fails
                        // leaves the old rows on screen.
                        if(isDown!=1){
                            all_list.clear();
                        }
                        all_list.addAll(list);
                        pull_refresh_list.onRefreshComplete();
                        myApplyAdapter.notifyDataSetChanged();

                    }else {
                        // A non-success code leaves all_list untouched and only attaches the empty
                        // view, on the first such reply.
                        if(!isShowEmpty) {
                            pull_refresh_list.setEmptyView(View.inflate(context,R.layout.layout_empty_view,null));
                            isShowEmpty = true;
                        }
                        pull_refresh_list.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/apply/list",map);
    }
}
