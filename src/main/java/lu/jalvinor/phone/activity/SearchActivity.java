/*
 * A course search screen: the user enters a term and runs it with the search button or the Enter
 * key, or taps an earlier term in the stored search history. The history is read and written
 * through SearchHistory, with the newest term placed first. Each search posts the term with a page
 * number and page size to the course list endpoint and shows the parsed courses in a
 * pull-to-refresh list. The handlers share search_msg, start, size and list_all, so refreshes and
 * onResume can reload the current term. The progress HUD is created in onResume before any search
 * handler can show it.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.bean.SearchHistoryBean;
import lu.jalvinor.lib.db.SearchHistory;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.AllClassAdapter;
import lu.jalvinor.phone.adapter.SearchHistoryAdapter;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:搜索页面
 */
public class SearchActivity extends BaseActivity {

    private Button search_btn, clear_search_btn;
    private UIEditText search_uet;
    private ListView listView;
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * History entries as last read from SearchHistory by a search; a new term is inserted at index
     * 0 before the list is written back.
     */
    private List<SearchHistoryBean> list_bean = new ArrayList<SearchHistoryBean>();
    /**
     * The term of the current result list; pull-to-refresh and onResume reuse it to reload without
     * reading the text field.
     */
    private String search_msg;
    private PopupWindow popupWindow;
    private ZProgressHUD progress;
    private AllClassAdapter allClassAdapter;
    private PullToRefreshListView result_listView;
    /**
     * Empty-state view, shown only when an error reply arrives while list_all holds no courses.
     */
    public LinearLayout search_none;

    /**
     * Backing list of every loaded course row; the result adapter is built over this same list, so
     * it must be changed in place and never replaced.
     */
    private List<CourseBean> list_all = new ArrayList<CourseBean>();
    /**
     * start is the 1-based page counter and size the page size; after three pull-ups start is 3,
     * so 30 rows are on screen.
     */
    private int start = 1, size = 10;
    private LinearLayout head_title;
    /**
     * Term of the most recent request, compared in getCourseBySearch to decide whether the old
     * results are cleared early.
     */
    private String lastSearch = "";

    @Override
    protected int setContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void findView() {

        search_uet = (UIEditText) findViewById(R.id.search_uet);
        search_btn = (Button) findViewById(R.id.search_btn);
        clear_search_btn = (Button) findViewById(R.id.clear_search_btn);

        listView = (ListView) findViewById(R.id.search_history_list);

        search_none = (LinearLayout) findViewById(R.id.search_none);

        result_listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pulling stays off until the first successful reply switches the list to both directions,
        // so no refresh can run before a search.
        result_listView.setMode(PullToRefreshBase.Mode.DISABLED);
        result_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads every loaded page as one request from page 1; with start 3 it
                // asks for page 1 with size 30, replacing list_all.
                getCourseBySearch(search_msg, false, 1, size * start, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter is raised before the request, so the next page is fetched and its
                // rows are appended to list_all.
                start++;
                getCourseBySearch(search_msg, true, start, size, false);
            }

        });
        result_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ClassDetailsActivity.class);
                // The click position is taken as one more than the row's index in list_all, so
                // position 1 opens list_all.get(0).
                intent.putExtra("course", list_all.get(position - 1));
                intent.putExtra("come_from", 3);
                // The joined flag is read from the row's tag1 text as displayed, not from the
                // course bean.
                String isJoin = ((TextView) view.findViewById(R.id.tag1)).getText().toString();
                intent.putExtra("isJoin", isJoin);
                startActivity(intent);
            }
        });

        head_title = (LinearLayout) findViewById(R.id.head_title);
    }

    @Override
    protected void setListener() {
        search_uet.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the content has been deleted
                if (TextUtils.isEmpty(search_uet.getText().toString())) {
                    List<SearchHistoryBean> list = SearchHistory
                            .getMember();
                    if (list.size() != 0) {
                        // The history adapter is built on the first emptying and reused
                        // afterwards, which also attaches the history click listener once.
                        if (searchHistoryAdapter == null) {
                            searchHistoryAdapter = new SearchHistoryAdapter(
                                    context, list);
                            listView.setAdapter(searchHistoryAdapter);
                            listView.setOnItemClickListener(listener);
                        }
                        searchHistoryAdapter.notifyDataSetChanged();

                        listView.setVisibility(View.VISIBLE);
                        clear_search_btn.setVisibility(View.VISIBLE);

                        result_listView.setVisibility(View.GONE);
                        search_none.setVisibility(View.GONE);
                    } else {
                        // With no stored history every list is hidden, leaving a blank screen
                        // until a search runs.
                        listView.setVisibility(View.GONE);
                        clear_search_btn.setVisibility(View.GONE);

                        result_listView.setVisibility(View.GONE);
                        search_none.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;

            case R.id.clear_search_btn:
                clear_search_btn.setVisibility(View.GONE);
                // Stored history is removed first, then reread, so the rebuilt adapter shows
                // whatever SearchHistory holds after removal.
                SearchHistory.getInstance().remove();
                List<SearchHistoryBean> list1 = SearchHistory.getMember();
                searchHistoryAdapter = new SearchHistoryAdapter(context, list1);
                listView.setAdapter(searchHistoryAdapter);
                break;
            case R.id.search_btn:
                if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("search_event", search_msg);
                    MobclickAgent.onEvent(context, "search_event", map);
                    list_bean = SearchHistory.getMember();
                    // Determine if you have this entry
                    String c_name = search_uet.getText().toString();
                    // The duplicate check is an exact, case-sensitive string match against every
                    // stored entry.
                    boolean isExist = false;
                    for (int i = 0; i < list_bean.size(); i++) {
                        if (c_name.equals(list_bean.get(i).getCourse_name())) {
                            isExist = true;
                        }
                    }

                    if (!isExist) { // If it doesn't exist, write it
                        SearchHistoryBean bean = new SearchHistoryBean();
                        // An empty term is never stored, but the search below still runs with it.
                        if (!TextUtils.isEmpty(c_name)) {
                            bean.setCourse_name(c_name);
                            list_bean.add(0, bean);

                            SearchHistory.setMember(list_bean);
                            SearchHistory.getInstance().write();
                        }
                    }

                    if (!progress.isShowing()) {
                        progress.show();
                    }

                    search_msg = c_name;
                    listView.setVisibility(View.GONE);
                    clear_search_btn.setVisibility(View.GONE);
                    result_listView.setVisibility(View.VISIBLE);
                    // A new search always restarts at page 1, and isShow true attaches a fresh
                    // adapter over list_all.
                    start = 1;
                    getCourseBySearch(search_msg, false, start, size, true);
                } else {
                    UIToast.showCentral(context, "请检查网络连接！");
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Enter runs the same search as the search button, once, on its key-up, and the event is
        // still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            // These steps are the same as the search button's; a change to one path should be made
            // to both.
            if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("search_event", search_msg);
                MobclickAgent.onEvent(context, "search_event", map);
                list_bean = SearchHistory.getMember();
                // Determine if you have this entry
                String c_name = search_uet.getText().toString();
                boolean isExist = false;
                for (int i = 0; i < list_bean.size(); i++) {
                    if (c_name.equals(list_bean.get(i).getCourse_name())) {
                        isExist = true;
                    }
                }

                if (!isExist) { // If it doesn't exist, write it
                    SearchHistoryBean bean = new SearchHistoryBean();
                    if (!TextUtils.isEmpty(c_name)) {
                        bean.setCourse_name(c_name);
                        list_bean.add(0, bean);

                        SearchHistory.setMember(list_bean);
                        SearchHistory.getInstance().write();
                    }
                }

                if (!progress.isShowing()) {
                    progress.show();
                }

                search_msg = c_name;
                listView.setVisibility(View.GONE);
                clear_search_btn.setVisibility(View.GONE);
                result_listView.setVisibility(View.VISIBLE);
                start = 1;
                getCourseBySearch(search_msg, false, start, size, true);
            } else {
                UIToast.showCentral(context, "请检查网络连接！");
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The HUD is created on the first resume, so it exists before any search handler calls
        // progress.show(), and a HUD still showing after a pause is the one the reply dismisses.
        if (progress == null) {
            progress = new ZProgressHUD(context);
        }
        MobclickAgent.onResume(context);
        // Results are shown and the empty state hidden on every resume; the history list's own
        // visibility is not set here.
        result_listView.setVisibility(View.VISIBLE);
        search_none.setVisibility(View.GONE);

        List<SearchHistoryBean> list = SearchHistory.getMember();
        // History is offered only while no results are loaded, so returning from a course detail
        // keeps the result list.
        if (list.size() != 0 && list_all.size() == 0) {
            clear_search_btn.setVisibility(View.VISIBLE);
            searchHistoryAdapter = new SearchHistoryAdapter(context, list);
            listView.setAdapter(searchHistoryAdapter);
            listView.setOnItemClickListener(listener);
        } else {
            listView.setVisibility(View.GONE);
            clear_search_btn.setVisibility(View.GONE);
        }
        if (list_all.size() != 0) {
            // Returning with results reloads all loaded pages at once; with start 2 it requests
            // page 1 with size 20 and rebuilds the adapter.
            getCourseBySearch(search_msg, false, 1, size * start, true);
        }
    }

    /**
     * History tap: fills the field and searches that term at page 1, without updating history or
     * sending the analytics event.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
                TextView tv = (TextView) view.findViewById(R.id.item_search);
                // setText triggers afterTextChanged, but the text is not empty, so the views are
                // left alone.
                search_uet.setText(tv.getText().toString());
                if (!progress.isShowing()) {
                    progress.show();
                }
                search_msg = tv.getText().toString();
                listView.setVisibility(View.GONE);
                clear_search_btn.setVisibility(View.GONE);
                result_listView.setVisibility(View.VISIBLE);
                start = 1;
                getCourseBySearch(search_msg, false, start, size, true);
            } else {
                UIToast.showCentral(context, "请检查网络连接！");
            }
        }
    };

    /**
     * Posts one page request and applies the reply to list_all; isdown appends rather than
     * replaces, and isShow attaches a new adapter.
     */
    public void getCourseBySearch(final String search, final boolean isdown,
                                  final int start, final int size, final boolean isShow) {
        Map<String, String> map = new HashMap<String, String>();
        // The request sends start as a page index and size as rows per page, both as decimal
        // strings.
        map.put("start", String.valueOf(start));
        map.put("size", String.valueOf(size));
        map.put("inputText", search);
        // The list is cleared before the reply arrives, when the term differs from the previous
        // request, and the list view is told. Repeating the same term keeps the list until the
        // response replaces or extends it.
        if (!lastSearch.equals(search)) {
            lastSearch = search;
            list_all.clear();
            if (allClassAdapter != null) {
                allClassAdapter.notifyDataSetChanged();
            }
        }
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a code of 1 counts as success; any other code takes the error branch
                    // without reading the result object.
                    if (jsonObject.getInt("code") == 1) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                        String strlist = jsonObject1.getString("resultList");

                        List<CourseBean> list = new Gson().fromJson(strlist, new TypeToken<List<CourseBean>>() {
                        }.getType());
                        // Pull-up appends the new page; every other caller replaces list_all with
                        // the reply, so a reload never duplicates rows.
                        if (isdown) {  //Show more
                            list_all.addAll(list);
                        } else {     //Refresh
                            list_all.clear();
                            list_all.addAll(list);
                        }
                        // Enables pull-down and pull-up from the first successful reply on.
                        result_listView.setMode(PullToRefreshBase.Mode.BOTH);
                        search_none.setVisibility(View.GONE);
                        if (isShow) {
                            allClassAdapter = new AllClassAdapter(context, list_all);
                            result_listView.setAdapter(allClassAdapter);
                        }
                        progress.dismiss();
                        // Guarantees an adapter exists for the notify call below when no earlier
                        // call passed isShow.
                        if (allClassAdapter == null) {
                            allClassAdapter = new AllClassAdapter(context, list_all);
                        }
                        // Ends any running pull animation whichever way the request was started.
                        result_listView.onRefreshComplete();
                        allClassAdapter.notifyDataSetChanged();
                    } else { // error
                        progress.dismiss();
                        result_listView.onRefreshComplete();
                        // An error reply shows the empty state only when nothing is loaded;
                        // existing results stay visible otherwise.
                        if (list_all.size() == 0) {
                            result_listView.setVisibility(View.GONE);
                            search_none.setVisibility(View.VISIBLE);
                        } else {
                            result_listView.setVisibility(View.VISIBLE);
                            search_none.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    // A malformed reply leaves list_all unchanged and only stops the HUD and the
                    // pull animation.
                    e.printStackTrace();
                    progress.dismiss();
                    result_listView.onRefreshComplete();
                }
            }
        }.postNoDialog("/course/course_list", map);
    }

    @Override
    public void onBackPressed() {
        // Same exit and slide animation as the left button.
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(context);
    }
}
