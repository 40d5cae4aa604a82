/*
 * Shows an account balance and a paged list of trade records in a pull-to-refresh list. findView
 * binds the balance label and the list and installs the pull handlers. initView must come after
 * findView, because it attaches an adapter over all_list to the list found there. Each resume or
 * pull-down resets start to page 1 and replaces the list, and each pull-up advances start and
 * appends. Every path goes through getTrageMessage, whose reply both sets the balance text and
 * fills all_list.
 */
package lu.jalvinor.phone.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import lu.jalvinor.phone.adapter.TradeRecordAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.TradeMessageBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ProxyAccountFragment extends BaseFragment {

    private TextView residue_money_text;// 金额
    /**
     * Backing list shared with myAdapter; getTrageMessage changes it in place and then notifies
     * the adapter, so it must not be swapped for a new list object.
     */
    private List<TradeMessageBean> all_list;
    private PullToRefreshListView pull_refresh_list;// 刷新listview
    private TradeRecordAdapter myAdapter;
    /**
     * 1-based page number sent as start; size is the page length, so each request asks for 10
     * records.
     */
    private int start = 1;

    private int size = 10;

    public static ProxyAccountFragment newInstance() {
        ProxyAccountFragment fragment = new ProxyAccountFragment();
        return fragment;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_proxy_account;
    }

    @Override
    protected void findView() {
        residue_money_text();
        pull_refresh_list();
    }

    // 刷新
    private void pull_refresh_list() {
        pull_refresh_list = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // BOTH enables the pull-down and the pull-up gestures, which go to the two callbacks
        // below.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_list.setEmptyView(View.inflate(context, R.layout.layout_empty_view, null));
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 1;
                getTrageMessage(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                start++;
                getTrageMessage(1);
            }
        });
    }

    // 金额
    private void residue_money_text() {
        residue_money_text = (TextView) rootView.findViewById(R.id.residue_money_text);
    }

    @Override
    protected void initView() {
        setHideTitle(true);
        all_list = new ArrayList<TradeMessageBean>();
        myAdapter = new TradeRecordAdapter(context, all_list, 0);
        pull_refresh_list.setAdapter(myAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes 0, so the shown list is replaced by the first page again.
        start = 1;
        getTrageMessage(0);
    }

    // 刷新交易信息
    private void getTrageMessage(final int isDown) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("start", start + "");
        map.put("size", size + "");
        map.put("type", "1");

        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 1 updates the screen; any other code just ends the pull, leaving
                    // the list and the balance as they were.
                    if (jsonObject.getInt("code") == 1) {
                        // 很顶上信息刷新结果
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        int money = resultObj.getInt("current_remain");
                        // current_remain is split as cents into yuan, jiao and fen: 12345 gives
                        // yuan 123, jiao (12345-12300)/10 = 4 and fen 5, shown as 123.45元. Integer
                        // division already truncates, so floor leaves the value unchanged.
                        int yuan = (int) Math.floor(money / 100);
                        int jiao = (int) Math.floor((money - yuan * 100) / 10);
                        int fen = (int) Math.floor(money - yuan * 100 - jiao * 10);
                        residue_money_text.setText(yuan + "." + jiao + fen + "元");

                        // 下面信息刷新结果
                        String resultStr = resultObj.getString("resultList");
                        Gson gson = new Gson();
                        // Gson parses the resultList text into beans; the anonymous TypeToken
                        // keeps the generic element type that a plain class literal would lose.
                        List<TradeMessageBean> list = gson.fromJson(resultStr,
                                new TypeToken<List<TradeMessageBean>>() {
                                }.getType());
                        if (isDown == 0) {
                            all_list.clear();
                        }
                        all_list.addAll(list);
                        // Ends the pull indicator, then redraws the list from the merged all_list.
                        pull_refresh_list.onRefreshComplete();
                        myAdapter.notifyDataSetChanged();
                    } else {
                        pull_refresh_list.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply ends the pull too, and a pull-up asks for the same page again.
                    if (isDown == 1) {
                        start--;
                    }
                    pull_refresh_list.onRefreshComplete();
                }
            }
        }.postNoDialog("/tutorTeacher/tradeRecord", map);

    }

}
