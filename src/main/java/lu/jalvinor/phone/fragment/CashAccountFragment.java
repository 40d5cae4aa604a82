/*
 * Shows the account balance and a paged list of trade records fetched from
 * /tutorTeacher/tradeRecord. findView sets up a list that can be pulled in both directions, and
 * initView binds an adapter to the shared all_list. Each fetch (on resume, on pull-down or on
 * pull-up) posts the page counter start with size 10. onFinish then rewrites the balance text and
 * either refills or extends all_list. Each handled reply path ends with onRefreshComplete, so the
 * pull indicator stops.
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

public class CashAccountFragment extends BaseFragment {

    private List<TradeMessageBean> all_list;
    private PullToRefreshListView pull_refresh_list;

    private TradeRecordAdapter myAdapter;
    private TextView residue_money_text;
    /**
     * start is a 1-based page number. Pull-down and onResume reset it to 1, and pull-up advances
     * it before the request, so the server sees pages 1, 2, 3 and so on, with size records per
     * page.
     */
    private int start = 1;
    private int size = 10;

    public static CashAccountFragment newInstance() {
        CashAccountFragment fragment = new CashAccountFragment();
        return fragment;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_cash_account;
    }

    @Override
    protected void findView() {
        residue_money_text = (TextView) rootView.findViewById(R.id.residue_money_text);
        pull_refresh_list = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page; the listener below maps them to isDown 0 and 1.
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

    @Override
    protected void initView() {
        setHideTitle(true);
        setHideTitle(true);
        all_list = new ArrayList<TradeMessageBean>();
        // all_list is shared with the adapter, so onFinish mutates this same list and calls
        // notifyDataSetChanged instead of building a new adapter.
        myAdapter = new TradeRecordAdapter(context, all_list, 1);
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
        // Resuming resets to page 1 with isDown 0, so pages appended by earlier pull-ups are
        // cleared and only the first page is shown again.
        start = 1;
        getTrageMessage(0);
    }

    /**
     * isDown 0 replaces the list contents with the reply and 1 appends them; it also decides
     * whether a malformed reply rolls start back.
     */
    private void getTrageMessage(final int isDown) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("start", "" + start);
        map.put("size", "" + size);
        map.put("type", "2");
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");

                    if (code == 1) {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        int money = resultObj.getInt("current_remain");
                        // current_remain is an integer count of fen that is split into digits:
                        // 1205 gives yuan 12, jiao 0 and fen 5, shown as "12.05元". The divisions
                        // are integer divisions, so floor only ever receives whole numbers.
                        int yuan = (int) Math.floor(money / 100);
                        int jiao = (int) Math.floor((money - yuan * 100) / 10);
                        int fen = (int) Math.floor(money - yuan * 100 - jiao * 10);
                        residue_money_text.setText(yuan + "." + jiao + fen + "元");

                        String resultStr = resultObj.getString("resultList");
                        Gson gson = new Gson();
                        List<TradeMessageBean> list = gson.fromJson(resultStr, new TypeToken<List<TradeMessageBean>>() {
                        }.getType());
                        // The list is cleared only after the reply parsed, so the old rows stay on
                        // screen when a reload fails before this point.
                        if (isDown == 0) {
                            all_list.clear();
                        }
                        all_list.addAll(list);
                        pull_refresh_list.onRefreshComplete();
                        myAdapter.notifyDataSetChanged();
                    } else {
                        // A code other than 1 ends the pull without touching the list or start.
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
