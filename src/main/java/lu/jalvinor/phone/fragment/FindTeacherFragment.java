package lu.jalvinor.phone.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.MessageActivity;
import lu.jalvinor.phone.activity.TeacherMessageActivity;
import lu.jalvinor.phone.adapter.HotAreaAdapter;
import lu.jalvinor.phone.adapter.HotTeacherAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.HotTeacherBean;
import lu.jalvinor.phone.util.MessageUtil;
import lu.jalvinor.phone.view.ChooseTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: FindTeacherFragment
 */

public class FindTeacherFragment extends BaseFragment{



    /**
     * Lists recommended teachers with pull-down and pull-up loading, a region picker popup and an
     * unread-message badge.
     */
    private TextView all_city_text;
    private int regionId;
    private int careerId;
    private PopupWindow popupWindow;
    private HotAreaAdapter hotAreaAdapter;		//城市列表
    private HotTeacherAdapter hotTeacherAdapter;		//老师列表
    private RelativeLayout relativeLayout_btn[] = new RelativeLayout[8];
    private int count = 0;
    private MyReceiver receiver;
    private TextView message_count_text;
    private RelativeLayout message_layout;
    private FrameLayout msg_count_circle;
    private List<Map<String,Object>> kind_list = new ArrayList<Map<String, Object>>();
    private List<Map<String,Object>> area_list ;
    /**
     * Page index starts at 1, and each request asks for size teachers.
     */
    private int start = 1;
    private int size = 10;
    private PullToRefreshListView pullToRefreshListView;



    private List<HotTeacherBean> all_list;
    private String regionName = "";

    public static FindTeacherFragment newInstance(){
        FindTeacherFragment fragment = new FindTeacherFragment();
        return fragment;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_find_teacher;
    }

    @Override
    protected void findView() {
        all_city_text = (TextView)rootView.findViewById(R.id.all_city_text);
        message_count_text = (TextView) rootView.findViewById(R.id.message_count_texts);
        message_layout = (RelativeLayout) rootView.findViewById(R.id.message_layout);
        msg_count_circle = (FrameLayout) rootView.findViewById(R.id.msg_count_circles);
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.hot_teacher_list);


        // Pulling down resets the page to 1; pulling up moves to the next page.
        pullToRefreshListView.setMode(Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 1;
                getHotTeacherList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                start+=1;
                getHotTeacherList();

            }
        });

    }

    @Override
    protected void initView() {
        setHideTitle(true);
        // This list backs hotTeacherAdapter; later updates clear and refill this same list and
        // then call notifyDataSetChanged instead of assigning a new one.
        all_list = new ArrayList<HotTeacherBean>();
        // kind_list is likewise refilled in place by getKindList.
        hotTeacherAdapter = new HotTeacherAdapter(context, all_list,kind_list);
        pullToRefreshListView.setAdapter(hotTeacherAdapter);
    }

    @Override
    protected void initData() {


    }

    private void getKindList() {
        Map<String,String> map = new HashMap<String, String>();

        new YLRequest(context) {

            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if(code == 1){
                        JSONArray resultArr = jsonObject.getJSONArray("result");
                        List<Map<String,Object>> list = new ArrayList<>();
                        for (int i=0; i<resultArr.length(); i++){
                            // Only the first seven careers are kept. Together with the "全部职业"
                            // entry appended below, kind_list holds at most eight items; for
                            // example, ten careers from the server give 7 + 1 = 8.
                            if (i<7) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject childObj = resultArr.getJSONObject(i);
                                map.put("id", childObj.getInt("id"));
                                map.put("name", childObj.getString("name"));
                                map.put("imgUrl", childObj.getString("pic_url"));
                                list.add(map);
                            }
                        }


                        kind_list.clear();
                        // The catch-all career with id 0 always goes last.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id",0);
                        map.put("name","全部职业");
                        map.put("imgUrl","");
                        kind_list.addAll(list);
                        kind_list.add(map);

                        // Teachers are requested only after the career list loads with code 1; a
                        // parse error or any other code skips the teacher request.
                        getHotTeacherList();
                    }else {
                        UIToast.showCentral(context,"哎呦，网络不够顺畅哦~~");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.postNoDialog("/career/getCareers", map);
    }

    @Override
    protected void setListener() {
        all_city_text.setOnClickListener(listener);
        message_layout.setOnClickListener(listener);
        pullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, TeacherMessageActivity.class);
                intent.putExtra("title", all_list.get(position - 1).getName());
                intent.putExtra("tutorId", all_list.get(position - 1).getTutor_id());
                intent.putExtra("applyId", all_list.get(position - 1).getApplyId());
                intent.putExtra("isFrom", 1);
                startActivity(intent);
            }
        });


    }


    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.all_city_text:

                    // A second tap closes an open popup. Otherwise a new popup is built, so the
                    // region list is fetched again each time it opens.
                    if (popupWindow != null) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        } else {
                            showPopupWindow();
                            popupWindow.showAsDropDown(v);
                        }
                    } else {
                        showPopupWindow();
                        popupWindow.showAsDropDown(v);
                    }
                    break;
                case R.id.message_layout:
                    if (LoginKeeper.getInstance().isLogin()) {
                        Intent intent = new Intent(context, MessageActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(context,LoginActivity.class);
                        startActivity(intent);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }
                    break;


            }
        }

    };

    //弹出popWindow
    @SuppressWarnings("deprecation")
    public void showPopupWindow() {
        // A fresh list is made per popup; getHotAreaList fills it in place and notifies
        // hotAreaAdapter from its callback.
        area_list = new ArrayList<Map<String, Object>>();

        getHotAreaList();
        View popupWindow_view = context.getLayoutInflater().inflate(R.layout.view_popup_area, null, false);
        GridView gridView = (GridView) popupWindow_view.findViewById(R.id.area_grid);
        hotAreaAdapter = new HotAreaAdapter(context,area_list);
        gridView.setAdapter(hotAreaAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final ChooseTextView area_text = (ChooseTextView) view.findViewById(R.id.area_text);

                // Marks the tapped cell as chosen and redraws the grid.
                hotAreaAdapter.choosePosition=position;
                hotAreaAdapter.notifyDataSetChanged();

                // The chosen name is stored in the "area" preferences; onResume reads "name" back
                // and falls back to "全国".
                SharedPreferences mySharedPreferences = context.getSharedPreferences("area",
                        Activity.MODE_PRIVATE);

                android.content.SharedPreferences.Editor editor = mySharedPreferences
                        .edit();
                editor.putInt("id", area_text.getId());
                editor.putString("name", area_text.getText().toString());
                editor.commit();
                // The popup stays open for 200 ms after the highlight is set, then closes and
                // updates the city label.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();

                        all_city_text.setText(area_text.getText().toString());

                    }
                }, 200);



            }
        });
        // A focusable popup with a background drawable and outside touch enabled can be dismissed
        // by touching outside it or pressing back.
        popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow_view.setFocusableInTouchMode(true);

    }


    /**
     * Each broadcast adds one to count and shows the badge with the new value.
     */
    class MyReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            count +=1;
            if (count!=0) {
                msg_count_circle.setVisibility(View.VISIBLE);
                message_count_text.setText(""+count);
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();

        // Shows the refresh indicator right away; the finally block in getHotTeacherList always
        // stops it once a response is handled.
        pullToRefreshListView.setRefreshing(true);
        regionName = context.getSharedPreferences("area", Context.MODE_PRIVATE).getString("name","全国");
        all_city_text.setText(regionName);

        // Reloads careers, and through them the first page of teachers, on every resume.
        start = 1;
        getKindList();

        // A new receiver is registered on each resume and unregistered in onPause, so it is active
        // only while the fragment is resumed.
        IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
        receiver = new MyReceiver();
        context.registerReceiver(receiver, filter);
        // The badge starts from the stored count; broadcasts then increment it.
        count = MessageUtil.getMsgCount(context);
        if (count!=0) {
            msg_count_circle.setVisibility(View.VISIBLE);
            message_count_text.setText(""+count);
        }else{
            msg_count_circle.setVisibility(View.GONE);
        }
        // This reset happens after the badge is drawn, so it only affects the value that later
        // broadcasts add to.
        if (!LoginKeeper.getInstance().isLogin()) {
            count = 0;
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        if(receiver !=null)
            context.unregisterReceiver(receiver);
    }

    /**
     * Sizes a four-column grid to fit every row without scrolling. It measures one item per row
     * and sums the heights: 9 items measure items 0, 4 and 8, giving three row heights plus 25.
     * The layout params must be MarginLayoutParams, or the cast below throws.
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // 固定列宽，有多少列
        int col = 4;
        int totalHeight = 0;
        // i每次加4，相当于listAdapter.getCount()小于等于4时 循环一次，计算一次item的高度，
        // listAdapter.getCount()小于等于8时计算两次高度相加
        for (int i = 0; i < listAdapter.getCount(); i += col) {
            // 获取listview的每一个item
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            // 获取item的高度和
            totalHeight += listItem.getMeasuredHeight();
        }

        // 获取listview的布局参数
        android.view.ViewGroup.LayoutParams params = listView
                .getLayoutParams();
        // 设置高度
        params.height = totalHeight+25;
        // 设置margin
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        // 设置参数
        listView.setLayoutParams(params);
    }

    private void getHotAreaList() {

        Map<String,String> map = new HashMap<String, String>();

        new YLRequest(context) {



            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if(code == 1){
                        JSONArray resultArr = jsonObject.getJSONArray("result");
                        List<Map<String,Object>> list = new ArrayList<>();
                        // "全国" with id 0 always comes first, matching the fallback name used in
                        // onResume.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id",0);
                        map.put("name","全国");
                        list.add(map);

                        for (int i=0; i<resultArr.length(); i++){
                            Map<String, Object> maps = new HashMap<String, Object>();
                            JSONObject childObj = resultArr.getJSONObject(i);
                            int id = childObj.getInt("id");
                            String name = childObj.getString("name");
                            maps.put("id",id);
                            maps.put("name",name);
                            list.add(maps);
                        }

                        area_list.clear();
                        area_list.addAll(list);
                        hotAreaAdapter.notifyDataSetChanged();


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.postNoDialog("/region/getRegions", map);
    }

    //刷新数据
    private void getHotTeacherList() {
        Map<String,String> map = new HashMap<String, String>();
        map.put("start",""+start);
        map.put("size",""+size);
        final boolean isFirstPage = start == 1;

        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code ==1) {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        JSONArray jsonArray = resultObj.getJSONArray("resultList");
                        List<HotTeacherBean> list = new ArrayList<HotTeacherBean>();
                        // An empty page leaves all_list and the adapter unchanged.
                        if (jsonArray.length() != 0) {



                            for (int i = 0; i < jsonArray.length(); i++) {
                                HotTeacherBean hotTeacherBean = new HotTeacherBean();

                                JSONObject teacherObj = jsonArray.getJSONObject(i);
                                int tutor_id = teacherObj.getInt("tutor_id");
                                String name = teacherObj.getString("name");
                                String label = teacherObj.getString("label");
                                String title = teacherObj.getString("title");
                                String company = teacherObj.getString("company");
                                String recommend_pic = teacherObj.getString("recommend_pic");
                                String recommend_words = teacherObj.getString("recommend_words");
                                int applyId = teacherObj.getInt("applyId");


                                JSONArray career_array = teacherObj.getJSONArray("career_name_list");
                                JSONArray tch_way_array = teacherObj.getJSONArray("tch_way_list");

                                int tch_int = 0;
                                // At most three teaching ways and three career names are read.
                                // Career names are joined with a trailing space, so two careers A
                                // and B give "A B ".
                                if (tch_way_array.length() < 3) {
                                    tch_int = tch_way_array.length();
                                } else {
                                    tch_int = 3;
                                }

                                List<String> tch_list = new ArrayList<String>();
                                for (int j = 0; j < tch_int; j++) {
                                    tch_list.add(tch_way_array.getString(j));

                                }

                                String career_name = "";
                                int carInt = 0;
                                if (career_array.length() < 3) {
                                    carInt = career_array.length();
                                } else {
                                    carInt = 3;
                                }
                                for (int k = 0; k < carInt; k++) {
                                    JSONObject careerObj = career_array.getJSONObject(k);
                                    String career = careerObj.getString("name");
                                    career_name = career_name + career + " ";

                                }
                                hotTeacherBean.setApplyId(applyId);
                                hotTeacherBean.setTutor_id(tutor_id);
                                hotTeacherBean.setName(name);
                                hotTeacherBean.setLabel(label);
                                hotTeacherBean.setTitle(title);
                                hotTeacherBean.setCompany(company);
                                hotTeacherBean.setRecommend_pic(recommend_pic);
                                hotTeacherBean.setRecommend_words(recommend_words);
                                hotTeacherBean.setCareer_list(tch_list);
                                hotTeacherBean.setTch_way(career_name);

                                list.add(hotTeacherBean);


                            }

                            // all_list always starts with an empty bean, so real teachers begin at
                            // index 1. The first page replaces the list; a later page is appended.
                            if (isFirstPage) {
                                all_list.clear();
                                HotTeacherBean placeholder = new HotTeacherBean();
                                all_list.add(placeholder);
                            }
                            all_list.addAll(list);
                            pullToRefreshListView.onRefreshComplete();
                            hotTeacherAdapter.notifyDataSetChanged();
                        }else {
                            pullToRefreshListView.onRefreshComplete();
                        }


                    }else {
                        hotTeacherAdapter.notifyDataSetChanged();
                    }
                    pullToRefreshListView.onRefreshComplete();

                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Stops the refresh indicator even when parsing throws.
                    pullToRefreshListView.onRefreshComplete();
                }

            }
        }.postNoDialog("/tutor/getRecommendTutors", map);
    }


}
