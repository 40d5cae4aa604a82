/*
 * Lets the user edit their signature and save it to the server. The caller's "signal" extra
 * pre-fills the editor, and a text watcher keeps a count of the 100 characters left. Saving
 * rejects only empty text and otherwise always posts, even an unchanged signature. On success the
 * returned member record is stored and the text goes back to the caller with RESULT_OK. Cancel and
 * back just close the screen with the slide-out animation.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIEditText;

public class UserSignalActivity extends BaseActivity {
    private Button left_button;
    private Button right_button;
    private UIEditText edit_signal;
    private TextView input_count;
    private ZProgressHUD progress;

    @Override
    protected int setContentView() {
        return R.layout.activity_user_signal;
    }

    @Override
    protected String setTitle() {
        return "签名";
    }

    @Override
    protected void findView() {
        // initView and setListener dereference these fields, so this lookup must run before them.
        this.left_button = (Button) findViewById(R.id.left_button);
        this.right_button = (Button) findViewById(R.id.right_button);
        this.edit_signal = (UIEditText) findViewById(R.id.edit_signal);
        this.input_count = (TextView) findViewById(R.id.input_count);
    }

    @Override
    protected void initView() {
        this.left_button.setText("取消");
        this.right_button.setText("保存");
        Intent intent = getIntent();
        String signal = intent.getExtras().getString("signal");
        // The default placeholder signature is kept out of the editor. Otherwise the counter shows
        // 100 minus the length, e.g. a 40-character signature shows 60.
        if (!signal.equals("这位童鞋很懒，什么也没留下哦~")) {
            this.edit_signal.setText(signal);
            int had_count = signal.length();
            int remain_count = 100 - had_count;
            input_count.setText(remain_count + "");
        }
        progress = new ZProgressHUD(context);
    }

    @Override
    protected void setListener() {
        edit_signal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the editor's whole text, not just the changed range; 'hello' shows 95.
                String signal = edit_signal.getText().toString();
                int had_count = signal.length();
                int remain_count = 100 - had_count;
                input_count.setText(remain_count + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.right_button:
                String signal = edit_signal.getText().toString();
                // Unlike the nickname screen there is no format or unchanged check, so any
                // non-empty text, including newlines, is posted.
                if (TextUtils.isEmpty(signal)) {
                    UIToast.showCentral(context, "签名不能为空！");
                    break;
                }
                updateSignal(signal);
                break;
            default:
                break;
        }
    }

    protected void updateSignal(final String signal) {
        Map<String, String> map = new HashMap<>();
        // The server field is named "introducation", while the text goes back to the caller under
        // "signal".
        map.put("introducation", signal);
        // With no connection, only a toast is shown.
        if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
            progress.show();
            new YLRequest(this) {
                @Override
                public void onFinish(String result) {
                    String s = analyticalData(result);
                    // A null from analyticalData shows a generic failure toast. The HUD is
                    // dismissed in both branches.
                    if (s == null) {
                        progress.dismiss();
                        UIToast.showCentral(context, "修改失败");
                    } else {
                        progress.dismiss();
                        MemberBean memberBean = new Gson().fromJson(s, MemberBean.class);
                        // The parsed member replaces LoginKeeper's copy, and write() persists it
                        // before the screen closes.
                        LoginKeeper.setMember(memberBean);
                        LoginKeeper.getInstance().write();
                        Intent intent = new Intent();
                        intent.putExtra("signal", signal);
                        // Set before finish so the caller receives the result.
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                }
            }.postNoDialog("/userApp/edit_user_introducation", map);
        } else {
            UIToast.showCentral(context, "请检查网络连接");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call, so analytics sessions follow this screen.
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
}
