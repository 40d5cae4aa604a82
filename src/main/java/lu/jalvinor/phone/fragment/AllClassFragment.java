/*
 * Shows the paged course list for the picked category in a pull-to-refresh list, with a category
 * drop-down menu, a search button and an unread-message badge. getClassList posts the page request
 * and either replaces or appends to beans, the list the adapter reads: onResume, pull-down and a
 * category pick replace, and pull-up appends. The start and size fields track how many pages are
 * loaded, so a replacing request can fetch them all at once. Two broadcast receivers drive the
 * screen: one counts message notices for the badge, and a connectivity receiver reruns onResume
 * when Wi-Fi or mobile data is connected. Course categories are fetched once in initView and
 * handed to the menu.
 */
package lu.jalvinor.phone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.special.ResideMenu.ResideMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.ClassDetailsActivity;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.MessageActivity;
import lu.jalvinor.phone.activity.SearchActivity;
import lu.jalvinor.phone.adapter.AllClassAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.CourseCategoryBean;
import lu.jalvinor.phone.util.MessageUtil;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.CourseCategoriesMenu;

import org.json.JSONException;
import org.json.JSONObject;

public class AllClassFragment extends BaseFragment {
    private TextView titleTV; // 菜单分类名称
    private ImageButton all_category_img;
    private CourseCategoriesMenu menu; // 菜单
    private PullToRefreshListView refreshListView;
    /**
     * Backing list shared with allClassAdapter; getClassList clears or extends it in place, and
     * the item click handler reads it by position.
     */
    private List<CourseBean> beans; // 所有的课程
    private AllClassAdapter allClassAdapter;
    /**
     * Keeps the empty view from being inflated again on every empty response; reset once the list
     * has rows.
     */
    private boolean isSetEmpty = false; // 是否已经设置内容为空
    private MyReceiver receiver; // 广播接收者
    private TextView message_count_text; // 消息提示框
    private FrameLayout msg_count_layout; // 显示消息条数
    /**
     * Unread count shown in the badge: loaded from MessageUtil in onResume, then raised by one for
     * each message broadcast.
     */
    private int count = 0; // 通知消息数目
    private RelativeLayout right_btn; // 右边的按钮
    private ResideMenu resideMenu;
    private ZProgressHUD progress; // 加载框
    private CourseCategoryBean categoryBean; // 课程类别表

    /**
     * 1-based number of the last page loaded. Pull-up raises it. Pull-down and onResume keep it
     * and request size * start rows from start 1, which reloads everything shown. A category pick
     * resets it to 1.
     */
    private int start = 1;
    private int size = 10;

    /**
     * Category id of the last menu pick, -1 before any; used to scroll back to the top only when
     * the category changes.
     */
    private int last_catid = -1;

    private String course_list_url = "/course/course_list";

    @Override
    protected String setTitle() {
        return "全部课程";
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_all_class;
    }

    @Override
    protected void findView() {
        // Registered here and unregistered only in onDestroy, so the connectivity receiver lives
        // as long as the fragment, while MyReceiver follows onResume and onPause.
        registerNetworkReceiver();
        msg_count_layout = (FrameLayout) rootView.findViewById(R.id.msg_count_layout);
        message_count_text = (TextView) rootView.findViewById(R.id.message_count_textt);
        right_btn = (RelativeLayout) rootView.findViewById(R.id.right_btns);
        progress = new ZProgressHUD(context);

        titleTV = (TextView) rootView.findViewById(R.id.title);

        menu = (CourseCategoriesMenu) rootView.findViewById(R.id.menu);
        all_category_img = (ImageButton) rootView.findViewById(R.id.all_category_img);

        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down to reload and pull-up to load the next page.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads all loaded pages in one replacing request: after two pull-ups start is
                // 3, so this asks for start 1 with size 30.
                getClassList(false, 1, size * start, course_list_url);
            }

            // 上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The field is raised before the request, so the next page is asked for with the
                // normal page size and its rows are appended.
                start = start + 1;
                getClassList(true, start, size, course_list_url);
            }
        });

    }

    @Override
    protected void initView() {
        // The adapter holds this list instance, so later code clears and fills it in place instead
        // of assigning a new list.
        beans = new ArrayList<CourseBean>();
        allClassAdapter = new AllClassAdapter(context, beans);
        refreshListView.setAdapter(allClassAdapter);
        setHideTitle(true);
        // Categories are fetched once per view creation; the course list itself waits for
        // onResume.
        getCourseCategory();
    }

    @Override
    protected void initData() {
        // onResume loads the list
    }

    @Override
    protected void setListener() {
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginKeeper.getInstance().isLogin()) {
                    Intent intent = new Intent(context, MessageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                }
            }
        });
        rootView.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens or closes only when some network is available; otherwise a toast
                // asks the user to check the connection.
                if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
                    if (menu.isShow()) {
                        menu.hide();
                    } else {
                        menu.show();
                    }
                } else {
                    UIToast.showCentral(context, "请检查网络连接");
                }
            }
        });
        // Same toggle as the title, on the arrow image.
        rootView.findViewById(R.id.all_category_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
                    if (menu.isShow()) {
                        menu.hide();
                    } else {
                        menu.show();
                    }
                } else {
                    UIToast.showCentral(context, "请检查网络连接");
                }
            }
        });
        rootView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ClassDetailsActivity.class);
                // Positions from the refreshable list are one ahead of beans, so position 1 maps
                // to index 0.
                intent.putExtra("course", beans.get(position - 1));
                intent.putExtra("come_from", Constant.ALLCLASS);
                // The join state is passed as the text currently shown in the row's tag1 view, not
                // taken from the bean.
                intent.putExtra("isJoin", ((TextView) view.findViewById(R.id.tag1)).getText().toString());
                Map<String, String> map = new HashMap<String, String>();
                map.put("course_name", beans.get(position - 1).getCrs_name());
                // Reports the clicked course name to analytics as an event attribute.
                MobclickAgent.onEvent(context, "course_click_name_test", map);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SearchActivity.class);
                startActivity(intent);
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        menu.setOnItemClickListener(new CourseCategoriesMenu.OnItemClickListener() {
            @Override
            public void onItemClick(CourseCategoryBean bean) {
                categoryBean = bean;
                // A new pick starts paging over, with start 1 and 10 rows, replacing the list.
                start = 1;
                size = 10;
                getClassList(false, start, size, course_list_url);
                titleTV.setText(categoryBean.getCat_name());
                // Only a change of category scrolls to the top; picking the same category again
                // reloads without moving the list.
                if (last_catid != categoryBean.getCat_id()) {
                    refreshListView.getRefreshableView().setSelection(0);
                }
                last_catid = categoryBean.getCat_id();
            }
        });
        menu.setOnShowListener(new CourseCategoriesMenu.OnShowListener() {
            @Override
            public void onShow() {
                Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_a);
                // fillAfter keeps the arrow at its end rotation, so it stays turned until onHide
                // plays rotate_b.
                operatingAnim.setFillAfter(true);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                all_category_img.startAnimation(operatingAnim);
            }

            @Override
            public void onHide() {
                Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_b);
                operatingAnim.setFillAfter(true);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                all_category_img.startAnimation(operatingAnim);
            }
        });

    }

    /**
     * 加载课程list
     */
    private void getClassList(final boolean isdown, int start, int size, String url) {
        // The start parameter shadows the field, so callers pass the page explicitly; only the
        // pull-up handler advances the field.
        Map<String, String> map = new HashMap<String, String>();
        map.put("start", String.valueOf(start));
        map.put("size", String.valueOf(size));
        // No catId is sent before any category is picked or when the picked id is 0 or less.
        if (categoryBean != null && categoryBean.getCat_id() > 0) {
            map.put("catId", String.valueOf(categoryBean.getCat_id()));
        }
        new YLRequest(getActivity()) {
            @Override
            public void onFinish(String result) {
                // isdown true means append (pull-up); false means replace.
                if (!isdown) {
                    // The list is cleared before the response is parsed, so a replacing request
                    // with an error code or bad JSON leaves the list empty; the list view is told.
                    beans.clear();
                    allClassAdapter.notifyDataSetChanged();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Any other code leaves beans as they were after the clear above.
                    if (code == 1) {
                        JSONObject object = jsonObject.optJSONObject("result");
                        String strList = object.getString("resultList");

                        List<CourseBean> list = new Gson().fromJson(strList, new TypeToken<List<CourseBean>>() {
                        }.getType());
                        // Rows are appended after the existing ones; for a replacing request the
                        // list was emptied first.
                        beans.addAll(list);

                        refreshListView.onRefreshComplete();

                        allClassAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs for success, a code other than 1 and a JSON error
                    // alike, so the refresh indicator stops and the empty view is brought in line
                    // with the list.
                    refreshListView.onRefreshComplete();
                    // An empty list gets the no-network layout as its empty view; it is inflated
                    // once and not again until rows have arrived.
                    if (beans.size() == 0) {
                        if (!isSetEmpty) {
                            refreshListView.setEmptyView(View.inflate(context, R.layout.layout_none_network, null));
                            isSetEmpty = true;
                        }
                    } else {
                        refreshListView.setEmptyView(null);
                        isSetEmpty = false;
                    }
                }

            }
        }.postNoDialog(url, map);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
        // Closes the menu so it is not still open when the page returns.
        if (menu.isShow()) {
            menu.hide();
        }
        // MyReceiver is dropped on pause and the field nulled, so onResume registers a fresh one;
        // exceptions from unregistering are ignored.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {

        }
    }

    public void getCourseCategory() {
        new YLRequest(context) {

            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObjects = new JSONObject(result);
                    // Only code 1 fills the menu; otherwise the menu keeps the data it had.
                    if (jsonObjects.optInt("code") == 1) {
                        String resultList = jsonObjects.optJSONObject("result").optString("resultList");
                        List<CourseCategoryBean> listCategory = new Gson().fromJson(resultList,
                                new TypeToken<List<CourseCategoryBean>>() {
                                }.getType());
                        menu.setData(listCategory);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/course/course_category", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in findView.
        unRegisterNetworkReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen");
        // On each resume, including the ones the connectivity receiver triggers, the progress
        // dialog is dismissed and every loaded page is reloaded in one replacing request.
        progress.dismiss();
        /**
         * 加载网络数据
         */
        getClassList(false, 1, size * start, course_list_url);
        // Registers only when no receiver is held, so repeated onResume calls from the
        // connectivity receiver do not stack receivers.
        if (receiver == null) {
            try {
                IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
                receiver = new MyReceiver();
                context.registerReceiver(receiver, filter);
            } catch (Exception e) {

            }
        }
        // The badge shows the stored count, or is hidden when it is 0.
        count = MessageUtil.getMsgCount(context);
        if (count != 0) {
            msg_count_layout.setVisibility(View.VISIBLE);
            message_count_text.setText("" + count);
        } else {
            msg_count_layout.setVisibility(View.GONE);
        }
        // 如果没有登录，在登录前，需要将消息数清空
        if (!LoginKeeper.getInstance().isLogin()) {
            // The badge keeps the stored number, but later broadcasts count up from zero.
            count = 0;
        }
    }

    // 广播接收者
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast adds one to the badge; the count stored by MessageUtil is not changed
            // here.
            count = count + 1;
            if (count != 0) {
                msg_count_layout.setVisibility(View.VISIBLE);
                message_count_text.setText("" + count);
            }
        }
    }

    /**
     * Built with the fragment, so registration and unregistration use the same instance.
     */
    private NewWorkReceiver networkBroadcast = new NewWorkReceiver();

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkBroadcast, filter);
    }

    private void unRegisterNetworkReceiver() {
        try {
            // Unregistering a receiver that is not registered throws, and that exception is
            // ignored here.
            context.unregisterReceiver(networkBroadcast);
        } catch (Exception e) {
        }
    }

    public class NewWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // A device without a mobile radio has no mobile network info.
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobileState = mobile == null ? null : mobile.getState();

            // First case: mobile data is connected while Wi-Fi is not. On devices without mobile
            // network info mobileState is null, so this case is skipped.
            if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED == mobileState) {
                // Calling onResume directly reloads the list and registers MyReceiver if none is
                // held, as a real resume does.
                onResume();
            } else if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE && wifiState != null
                    && NetworkInfo.State.CONNECTED == wifiState) {
                // Second case: Wi-Fi is connected and NetworkAvailable reports some network.
                onResume();
            }

        }
    }
}
