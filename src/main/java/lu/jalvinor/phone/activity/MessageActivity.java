/*
 * Shows the user's messages in a pull-to-refresh list that loads pages of ten. A pull down resets
 * to page 1 and replaces the list; a pull up moves to the next page and appends it. Tapping a
 * message opens a student, teacher or trade-record screen depending on its type. Opening the
 * screen loads the first page and also posts a request to mark the messages as read.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.MessageAdapter;
import lu.jalvinor.phone.bean.MessageBean;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

    private RelativeLayout right_btn;
    private PullToRefreshListView refreshListView;
    private List<MessageBean> all_list;
    private MessageAdapter myAdapter;
    /**
     * start counts pages from 1 and is sent as "start"; size stays at 10. For example, after two
     * pull-ups the request asks for start=3 and size=10.
     */
    private int start = 1, size = 10;

    @Override
    protected int setContentView() {
        return R.layout.activity_message;
    }

    @Override
    protected String setTitle() {
        return "消息列表";
    }

    @Override
    protected void findView() {
        right_btn = (RelativeLayout) findViewById(R.id.right_btn);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pulling from the top to refresh and from the bottom to load more.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setEmptyView(View.inflate(context, R.layout.layout_empty_view, null));
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start = 1;
                getMessageList(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                start += 1;
                getMessageList(1);
            }
        });

    }


    @Override
    protected void initView() {
        right_btn.setVisibility(View.GONE);

        all_list = new ArrayList<>();
        myAdapter = new MessageAdapter(context, all_list);
        refreshListView.setAdapter(myAdapter);
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The refreshable ListView counts the pull-to-refresh header as position 0, so
                // item positions are shifted back by one.
                MessageBean mb = all_list.get(position - 1);
                // Types 1, 3, 6 and 10 open the student screen with apply_id; types 2, 4, 5, 7 and
                // 9 open the teacher screen; types 11 to 13 open trade records. Any other type,
                // such as 8, does nothing.
                switch (mb.getType()) {
                    case 1:
                    case 3:
                    case 6:
                    case 10:
                        Intent intent = new Intent(MessageActivity.this, StudentMessageActivity.class);
                        intent.putExtra("apply_id", mb.getApplyId());
                        intent.putExtra("type", Constant.FRAGMENT_STUDENTAPPLY);
                        startActivity(intent);
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 7:
                    case 9:
                        Intent intent2 = new Intent(MessageActivity.this, TeacherMessageActivity.class);
                        intent2.putExtra("tutorId", mb.getTutor_id());
                        try {
                            intent2.putExtra("applyId", mb.getApplyId());
                        } catch (Exception e) {
                        }
                        startActivity(intent2);
                        break;
                    case 11:
                    case 12:
                    case 13:
                        Intent intent3 = new Intent(MessageActivity.this, TradeRecordActivity.class);
                        startActivity(intent3);
                        break;
                }
            }
        });
        // Loads page 1 in replace mode; the read-marking request that follows runs on its own,
        // independent of this one.
        getMessageList(0);
        makeReaded();
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }


    /**
     * isDown 0 replaces the list and 1 appends to it. The method parses result.resultList into
     * MessageBeans and, for both code 1 and any other code, ends the refresh spinner and refreshes
     * the adapter.
     */
    public void getMessageList(final int isDown) {
        Map<String, String> map = new HashMap<>();
        map.put("start", "" + start);
        map.put("size", "" + size);
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        String resultStr = jsonObject.getJSONObject("result").getString("resultList");
                        Gson gson = new Gson();
                        List<MessageBean> list = gson.fromJson(resultStr, new TypeToken<List<MessageBean>>() {
                        }.getType());
                        // Clearing only on a pull-down lets pull-up pages accumulate after the
                        // earlier ones.
                        if (isDown == 0) {
                            all_list.clear();

                        }
                        all_list.addAll(list);
                        refreshListView.onRefreshComplete();
                        myAdapter.notifyDataSetChanged();

                    } else {
                        refreshListView.onRefreshComplete();
                        myAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/personal/msglist", map);

    }

    /**
     * Posts an empty map to /personal/read and ignores the response.
     */
    public void makeReaded() {
        Map<String, String> map = new HashMap<>();
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
            }
        }.postNoDialog("/personal/read", map);

    }
}
