/*
 * Lets the user edit their nickname and save it to the server. The caller's "nickname" extra
 * pre-fills the editor, and a text watcher keeps a remaining-characters counter in step with
 * typing. Saving validates the name locally, posts it only if it changed, and on success stores
 * the returned member record and hands the new name back with RESULT_OK. Cancel, back and an
 * unchanged save just close the screen with the same slide-out animation.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIEditText;

public class UserNickNameActivity extends BaseActivity {
    private Button left_button;
    private Button right_button;
    private UIEditText edit_nick_name;
    private ZProgressHUD progress;
    private TextView input_count;
    /**
     * The caller's name. On save it is compared with the edited text, so an unchanged name closes
     * the screen without a request.
     */
    private String oldNickname;

    @Override
    protected int setContentView() {
        return R.layout.activity_user_nick_name;
    }

    @Override
    protected String setTitle() {
        return "昵称";
    }

    @Override
    protected void findView() {
        this.left_button = (Button) findViewById(R.id.left_button);
        this.right_button = (Button) findViewById(R.id.right_button);
        this.edit_nick_name = (UIEditText) findViewById(R.id.edit_nick_name);
        this.input_count = (TextView) findViewById(R.id.input_count);
    }

    @Override
    protected void initView() {
        this.left_button.setText("取消");
        this.right_button.setText("保存");
        Intent intent = getIntent();
        this.oldNickname = intent.getExtras().getString("nickname");
        // The placeholder '未填写' is not copied into the editor, so the editor stays empty.
        // Otherwise the counter shows 18 minus the name's length, e.g. a 5-character name shows
        // 13.
        if (!oldNickname.equals("未填写")) {
            this.edit_nick_name.setText(oldNickname);
            int had_count = oldNickname.length();
            int remain_count = 18 - had_count;
            input_count.setText(remain_count + "");
        }
        this.progress = new ZProgressHUD(context);
    }

    @Override
    protected void setListener() {
        edit_nick_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the editor's whole text rather than only the changed range, so pastes and
                // deletions are counted too; 'abc' shows 15.
                String nickname = edit_nick_name.getText().toString();
                int had_count = nickname.length();
                int remain_count = 18 - had_count;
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
                String newNickname = edit_nick_name.getText().toString();
                // Checks run in this order: empty, then format, then unchanged. The first two show
                // a toast and keep the screen open.
                if (TextUtils.isEmpty(newNickname)) {
                    UIToast.showCentral(context, "昵称不能为空！");
                    break;
                }
                // Two to 18 characters, each an underscore, comma, exclamation mark, newline,
                // ASCII letter or digit (\w), or a CJK ideograph from U+4E00 to U+9FA5. 'ab'
                // passes, while 'a' (too short) and 'a b' (space) fail.
                String nicknameRegex = "^[_,!\\n\\w\\u4e00-\\u9fa5]{2,18}$";
                Pattern pa = Pattern.compile(nicknameRegex);
                Matcher matcher = pa.matcher(newNickname);
                if (!matcher.matches()) {
                    UIToast.showCentral(context, "昵称为2-18位中英文、数字及下划线");
                    break;
                }
                // No result is set here, so the caller gets the default RESULT_CANCELED.
                if (oldNickname.equals(newNickname)) {
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                }
                updateNickName(newNickname);
                break;
            default:
                break;
        }
    }

    protected void updateNickName(final String nickname) {
        Map<String, String> map = new HashMap<>();
        map.put("nickname", nickname);
        // With no connection, only a toast is shown and no request is made.
        if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
            progress.show();
            new YLRequest(this) {
                @Override
                public void onFinish(String result) {
                    // A null from analyticalData is reported as the name being taken. The HUD is
                    // dismissed in either case.
                    String s = analyticalData(result);
                    if (s == null) {
                        progress.dismiss();
                        UIToast.showCentral(context, "昵称已占用");
                    } else {
                        progress.dismiss();
                        MemberBean memberBean = new Gson().fromJson(s, MemberBean.class);
                        // The parsed member replaces LoginKeeper's copy, and write() persists it.
                        LoginKeeper.setMember(memberBean);
                        LoginKeeper.getInstance().write();
                        Intent intent = new Intent();
                        intent.putExtra("nickname", nickname);
                        // setResult comes before finish so the caller receives the new name in the
                        // "nickname" extra.
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                }
            }.postNoDialog("/userApp/edit_user_nickname", map);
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
        // Paired with the onPause call below, so analytics sessions open and close with this
        // screen.
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
}
