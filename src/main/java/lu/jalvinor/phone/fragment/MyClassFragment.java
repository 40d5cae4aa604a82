/*
 * Shows the user's courses from /course/my_course in a pull-to-refresh list, and swaps it for the
 * my_class_collect panel when a load leaves no rows while a network is available. getMyCourse is
 * the single loader: initial setup, pull-down, pull-up, resume and a successful cancel all go
 * through it. Pull-down and resume re-request every page loaded so far in one call. A long press
 * asks for confirmation, posts /course/cancel_collection and then reuses onResume to reload. A tap
 * turns the row into a CourseBean for ClassDetailsActivity and logs an analytics event. onResume
 * and onPause bracket the page for MobclickAgent.
 */
package lu.jalvinor.phone.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.special.ResideMenu.ResideMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.activity.IndexActivity;
import lu.jalvinor.phone.adapter.MyClassAdapter;
import lu.jalvinor.phone.base.BaseMenuFragment;
import lu.jalvinor.phone.bean.MyClassBean;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课程
 */
public class MyClassFragment extends BaseMenuFragment {
    /**
     * Created with the fragment, so it exists before findView hands it to the adapter; afterwards
     * it is only cleared and refilled.
     */
    private List<MyClassBean> list_all = new ArrayList<>();
    private MyClassAdapter myClassAdapter;
    private PullToRefreshListView listView;
    private ResideMenu resideMenu;
    /**
     * True until the no-network empty view has been attached, which happens at most once.
     */
    private boolean isOnce = true;
    /**
     * Number of pages loaded so far. Pull-up increments it, and pull-down and resume fetch size *
     * start rows starting from 1.
     */
    private int start = 1;
    private int size = 10;
    private LinearLayout my_class_collect;
    private ImageView goto_collect;

    @Override
    protected String setTitle() {
        return "我的课程";
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_my_class;
    }

    @Override
    protected void findView() {
        goto_collect = (ImageView)rootView.findViewById(R.id.goto_collect);
        my_class_collect = (LinearLayout)rootView.findViewById(R.id.my_class_collect);
        listView = (PullToRefreshListView)rootView.findViewById(R.id.my_class_listview);
        myClassAdapter = new MyClassAdapter(context,list_all);
        listView.setAdapter(myClassAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads everything shown in one request: with start 3 and size 10 it asks for
                // start 1 and size 30 and replaces list_all, leaving the start field unchanged.
                getMyCourse(false, 1, size * start);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The new page number is both stored and sent, so the first pull-up appends page 2
                // with size 10.
                start = start + 1;
                getMyCourse(true, start, size);
            }
        });
    }

    @Override
    protected void initView() {
        getMyCourse(false, start, size);
        setLeftButtonResource(R.drawable.icon_menu);
        resideMenu = getViewController().getResideMenu();
        rootView.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the menu taken from the view controller, sliding it from the left edge.
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
            goto_collect.setOnClickListener(listener);
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                UIDialog.Builder builder = new UIDialog.Builder(context);
                builder.setTitle("取消收藏？");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // position - 1 is the long-pressed row's index in list_all, and
                                // its crs_code names the course to cancel.
                                cancelCourseCollect(list_all.get(position-1).getCrs_code());
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                // Returning true consumes the long press, so the item click handler below does not
                // also open the course.
                return true;
            }
        });
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ClassDetailsActivity.class);
                MyClassBean mcb = list_all.get(position-1);
                CourseBean cb = new CourseBean();
                // crs_code is stored as a String but must parse as a long here, or Long.valueOf
                // throws NumberFormatException.
                cb.setCrs_code(Long.valueOf(mcb.getCrs_code()));
                cb.setCover_img_url(mcb.getCover_img_url());
                cb.setCrs_name(mcb.getCrs_name());
                intent.putExtra("course", cb);
                intent.putExtra("isJoin", "已收藏");

                Map<String, String> map = new HashMap<>();
                map.put("course_name", cb.getCrs_name());
                MobclickAgent.onEvent(context, "course_click_name_test", map);

                startActivity(intent);
            }
        });
    }
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.goto_collect:
                    Intent intent = new Intent();
                    intent.setClass(context, IndexActivity.class);
                    startActivity(intent);
                    // Finishing the host activity after starting IndexActivity takes this screen
                    // off the back stack.
                    getActivity().finish();
                    break;
            }
        }
    };
    /**
     * isdown true appends the parsed rows to list_all, and false replaces list_all with them. The
     * start and size parameters shadow the fields and are posted unchanged, so each caller chooses
     * between one page and a full reload.
     */
    public void getMyCourse(final boolean isdown, int start, int size){
        Map<String,String> map = new HashMap<>();
        map.put("start",String.valueOf(start));
        map.put("size", String.valueOf(size));

        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Rows are gathered apart from list_all, so list_all is changed only after
                    // every row has parsed.
                    List<MyClassBean> list = new ArrayList<>();
                    int code = jsonObject.getInt("code");
                    if(code==1){
                        JSONArray resultList_arr = jsonObject.optJSONObject("result").optJSONArray("resultList");
                        if(resultList_arr.length()!=0||list_all.size()!=0){
                            for(int i=0;i<resultList_arr.length();i++){
                                MyClassBean mcb = new MyClassBean();
                                JSONObject resultObj = resultList_arr.optJSONObject(i);
                                // getString throws when a key is missing; that jumps to the catch
                                // and leaves list_all as it was.
                                mcb.setCrs_code(resultObj.getString("crs_code"));
                                mcb.setCrs_name(resultObj.getString("crs_name"));
                                mcb.setCover_img_url(resultObj.getString("cover_img_url"));
                                mcb.setPresent(resultObj.getString("present"));
                                // chapter and section are set only when currentLearnProgess is
                                // present and non-empty; otherwise they keep MyClassBean's
                                // defaults.
                                if(resultObj.optJSONObject("currentLearnProgess") != null && resultObj.optJSONObject("currentLearnProgess").length() != 0){
                                    mcb.setChapter(resultObj.optJSONObject("currentLearnProgess").getString("chapter"));
                                    mcb.setSection(resultObj.optJSONObject("currentLearnProgess").getString("section"));
                                }
                                list.add(mcb);
                                // Any parsed row brings the list back in place of the empty panel.
                                my_class_collect.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // When code is not 1, list is empty, so a replacing call empties list_all and
                    // an appending call adds nothing.
                    if(isdown){
                        list_all.addAll(list);
                    }else{
                        list_all.clear();
                        list_all.addAll(list);
                    }
                    // The empty panel appears only when a network is reported; without one the
                    // list stays visible and the finally block handles that case.
                    if(list_all.size() == 0 && NetworkAvailable.isNetworkAvailable(context)!=NetworkAvailable.NONE){
                        my_class_collect.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    listView.onRefreshComplete();
                    myClassAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Repeated in finally so the refresh indicator also stops when parsing throws.
                    listView.onRefreshComplete();
                    // Attached on the first reply that arrives while no network is reported, and
                    // never again for this instance.
                    if (isOnce && NetworkAvailable.isNetworkAvailable(context)==NetworkAvailable.NONE) {
                        listView.setEmptyView(View.inflate(context, R.layout.layout_none_network, null));
                        isOnce = false;
                    }
                }
            }
        }.postNoDialog("/course/my_course",map);
    }
    /**
     * crs_id carries the course code; inside the callback, the local code is the response status
     * and shadows this parameter.
     */
    public void cancelCourseCollect(String code){
        Map<String,String> map = new HashMap<>();
        map.put("crs_id",code);
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if(code==1){
                        UIToast.showCentral(context, "已取消收藏");
                        // Calls onResume directly to reuse its full reload of every loaded page;
                        // this also runs super.onResume and onPageStart again.
                        onResume();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/course/cancel_collection",map);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen");
        // Reloads every page seen so far in one request and replaces list_all; after one pull-up,
        // for example, size * start is 20.
        getMyCourse(false,1, size * start);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page span that onResume opened under the same name.
        MobclickAgent.onPageEnd("MainScreen");
    }
}
