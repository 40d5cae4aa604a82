/*
 * Lets the user sign in either with a username and password or through QQ, and stores the member
 * profile the server returns. A shared text watcher enables the login button only when both fields
 * hold text and the password is 6 to 16 characters long. The password path posts the trimmed
 * credentials to /userApp/user_login. The QQ path takes the access token from the Tencent login,
 * fetches the QQ user info, and then posts the token to /thirdController/thirdLogin. Both paths
 * end the same way when the server returns code 1: they parse "result" into a MemberBean, save it
 * through LoginKeeper, may upload the push channel id, set RESULT_OK and finish. The back button
 * sends a menu broadcast chosen by the "fragment" extra before closing.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import lu.jalvinor.lib.util.Constant;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.db.PushKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.JsonObjectPostRequest;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private UIEditText userNameET, passwordET;
    private Button login_btn;
    /**
     * Request code for the register screen, matched again in onActivityResult.
     */
    private final int REGISTCODE = 1;
    /**
     * Holds the "fragment" extra, which may be null; the back button uses it to pick which menu
     * index to broadcast.
     */
    private String fromFragment;


    /**
     * 腾讯需要
     */
    private String mAppid;

    /**
     * QQ登录接口
     */
    private Tencent mTencent;

    /**
     * These are the "loginUser" preferences; the editor is used only in testNetWork to save the
     * Cookie from the response.
     */
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Shown while a password login is in flight and dismissed on every outcome of its onFinish.
     */
    private ZProgressHUD progress;

    @Override
    protected int setContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected String setTitle() {
        return "登录";
    }

    @Override
    protected void findView() {
        userNameET = (UIEditText) findViewById(R.id.username_uet);
        passwordET = (UIEditText) findViewById(R.id.password_uet);
        login_btn = (Button) findViewById(R.id.login_btn);

    }

    @Override
    protected void initView() {
        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences = getSharedPreferences("loginUser", 0);
        editor = mSharedPreferences.edit();

        progress = new ZProgressHUD(context);
        fromFragment = getIntent().getStringExtra("fragment");
    }

    @Override
    protected void setListener() {
        userNameET.addTextChangedListener(textWatcher);
        passwordET.addTextChangedListener(textWatcher);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                // A missing extra becomes "fragment", which matches no case below, so the screen
                // just finishes without a broadcast.
                if (TextUtils.isEmpty(fromFragment))
                    fromFragment = "fragment";
                // Maps the calling screen to a menu index: settingfragment sends 3,
                // cachevideofragment 2, allclassfragment 0 and myclassfragment 4.
                if (fromFragment.equals("settingfragment")) {
                    Intent intents = new Intent("lu.jalvinor.index.menu");
                    intents.putExtra("menu", 3);
                    sendBroadcast(intents);
                }
                if (fromFragment.equals("cachevideofragment")) {
                    Intent intents = new Intent("lu.jalvinor.index.menu");
                    intents.putExtra("menu", 2);
                    sendBroadcast(intents);
                }
                if (fromFragment.equals("allclassfragment")) {
                    Intent intents = new Intent("lu.jalvinor.index.menu");
                    intents.putExtra("menu", 0);
                    sendBroadcast(intents);
                }
                if (fromFragment.equals("myclassfragment")) {
                    Intent intents = new Intent("lu.jalvinor.index.menu");
                    intents.putExtra("menu", 4);
                    sendBroadcast(intents);
                }
                finish();
                break;
            case R.id.right_button:
                // Clearing both fields fires the text watcher, so the login button is disabled
                // when the user returns from registering.
                userNameET.setText("");
                passwordET.setText("");
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivityForResult(intent, REGISTCODE);

                context.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.re_password:
                Intent intent1 = new Intent(context, ResetPasswordActivity.class);
                startActivity(intent1);
                context.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.login_btn:
                if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
                    if (LoginKeeper.getInstance().getCookie() != null) {
                        LoginKeeper.getInstance().remove();
                    }
                    loginNetWork();
                } else {
                    UIToast.showCentral(context, "请检查网络连接");
                }
                break;
            case R.id.login_qq:
                mAppid = "YOUR_QQ_APP_ID";
                // The instance is kept in mTencent because BaseUiListener reads its QQToken once
                // the login completes.
                mTencent = Tencent.createInstance(mAppid, context);
                // The result of the "all" scope login arrives in BaseUiListener.
                mTencent.login(context, "all", new BaseUiListener());
                break;
        }
    }

    /**
     * Posts the credentials with Volley instead of YLRequest, saves the Cookie from the response
     * into "loginUser", and sends back any Cookie already saved.
     */
    private void testNetWork() {
        String userNameStr = userNameET.getText().toString().trim();
        String passwordStr = passwordET.getText().toString().trim();
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("username", userNameStr);
        mMap.put("password", passwordStr);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(Constant.BASE_URL + "/userApp/user_login", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    editor.putString("Cookie", jsonObject.getString("Cookie"));
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    (jsonObject.get("status")).equals("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, mMap);

        // The default "" means no cookie has been saved, so none is attached.
        String localCookieStr = mSharedPreferences.getString("Cookie", "");
        if (!localCookieStr.equals(""))
            jsonObjectPostRequest.setSendCookie(localCookieStr);
        mQueue.add(jsonObjectPostRequest);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the out_from_bottom exit animation on every finish, including after a successful
        // login.
        overridePendingTransition(0, R.anim.out_from_bottom);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RegisterActivity logs the new user in, so its RESULT_OK ends the login as a login does.
        if (requestCode == REGISTCODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Checks the username before the password, so when both are empty only the username toast
     * appears.
     */
    private void loginNetWork() {
        String userNameStr = userNameET.getText().toString().trim();
        String passwordStr = passwordET.getText().toString().trim();
        if (TextUtils.isEmpty(userNameStr)) {
            UIToast.show(context, "邮箱不能为空");
        } else if (TextUtils.isEmpty(passwordStr)) {
            UIToast.show(context, "密码不能为空");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("username", userNameStr);
            map.put("password", passwordStr);
            progress.show();
            new YLRequest(this) {
                @Override
                public void onFinish(String result) {
                    // An empty response is treated as an unknown user; the progress is dismissed
                    // here because this return skips the try/finally below.
                    if (TextUtils.isEmpty(result)) {
                        progress.dismiss();
                        UIToast.showCentral(context, "用户不存在");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 1 means success; any other code shows the wrong-credentials toast.
                        // A missing "code" key throws JSONException, which is printed, and the
                        // screen stays open.
                        if (jsonObject.getInt("code") == 1) {
                            Map<String, String> map = new HashMap<>();
                            map.put("login_event", "LOGIN");
                            MobclickAgent.onEvent(context, "login_event", map);
                            UIToast.showCentral(context, "登录成功");
                            JSONObject resultJson = jsonObject.optJSONObject("result");
                            Gson gson = new Gson();
                            final MemberBean memberBean = gson.fromJson(resultJson.toString(), MemberBean.class);
                            // Always prefixes MEDIA_URL here; for example "/a.png" becomes
                            // MEDIA_URL + "/a.png". The QQ path instead leaves null or absolute
                            // values unchanged.
                            memberBean.setAvatar_url(Constant.MEDIA_URL + memberBean.getAvatar_url());
                            LoginKeeper.setMember(memberBean);
                            // setMember puts the profile in LoginKeeper and write() saves it, so
                            // other screens can see the logged-in member.
                            LoginKeeper.getInstance().write();

                            // The result is set before finish() so the caller receives RESULT_OK.
                            setResult(RESULT_OK);
                            /**提交pushId**/
                            if (PushKeeper.getMember() == PushKeeper.NO_SETTING
                                    || PushKeeper.getMember() == PushKeeper.JUST_PUSH) {
                                saveChannelId();
                            }
                            finish();
                        } else {
                            UIToast.showCentral(context, "账号或密码错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Dismisses the progress after success, after wrong credentials and after
                        // a parse failure.
                        progress.dismiss();
                    }
                }
            }.postNoDialog("/userApp/user_login", map);
        }
    }

    /**
     * Shared by both fields; on every change it re-reads both texts without trimming. For example,
     * a password of "12345" disables the button and "123456" enables it. Six spaces also enable
     * it, but loginNetWork trims them away and then shows the empty-password toast.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String username = userNameET.getText().toString();
            String password = passwordET.getText().toString();
            if (username.equals("") || username == null || password.equals("") || password == null || password.length() < 6 || password.length() > 16) {
                login_btn.setEnabled(false);
            } else {
                login_btn.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 上传百度推送的channelId
     */
    private void saveChannelId() {

        SharedPreferences sp = getSharedPreferences("baidupush", 0);
        String channelId = sp.getString("channelId", "");
        Map<String, String> map = new HashMap<>();
        map.put("channelId", channelId);
        map.put("deviceType", "3");
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
            }
        }.postNoDialog("/userApp/setDeviceInfo", map);
    }

    /**
     * Runs three steps in a chain: the QQ login result gives the access token, the token's
     * user-info call shows a progress HUD, and completing that call posts the token to the
     * third-party login endpoint. The user-info payload itself is not sent; only the token is.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            try {
                // If access_token is missing, the JSONException is caught at the end before any
                // HUD is shown.
                final String token = ((JSONObject) o).getString("access_token");
                QQToken mQQToken = mTencent.getQQToken();
                UserInfo mUserInfo = new UserInfo(context, mQQToken);
                // A HUD local to this chain, separate from the password-login progress; every
                // callback branch below dismisses it.
                final ZProgressHUD progressHUD = new ZProgressHUD(context);
                progressHUD.show();
                mUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("token", token);
                        new YLRequest(context) {
                            @Override
                            public void onFinish(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getInt("code") == 1) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("login_event", "LOGIN");
                                        MobclickAgent.onEvent(context, "login_event", map);
                                        JSONObject resultJson = jsonObject.optJSONObject("result");
                                        Gson gson = new Gson();
                                        final MemberBean memberBean = gson.fromJson(resultJson.toString(), MemberBean.class);
                                        // Null or absolute "http…" avatars are kept as they are; a
                                        // relative path such as "/a.png" gets the MEDIA_URL
                                        // prefix.
                                        if (memberBean.getAvatar_url() == null || memberBean.getAvatar_url().startsWith("http")) {
                                            memberBean.setAvatar_url(memberBean.getAvatar_url());
                                        } else {
                                            memberBean.setAvatar_url(Constant.MEDIA_URL + memberBean.getAvatar_url());
                                        }
                                        LoginKeeper.setMember(memberBean);
                                        LoginKeeper.getInstance().write();

                                        // RESULT_OK is set before the HUD is dismissed and the
                                        // screen finishes, so the caller sees a successful login.
                                        setResult(RESULT_OK);
                                        progressHUD.dismiss();
                                        UIToast.show(context, "登录成功");
                                        /**提交pushId**/
                                        if (PushKeeper.getMember() == PushKeeper.NO_SETTING
                                                || PushKeeper.getMember() == PushKeeper.JUST_PUSH) {
                                            saveChannelId();
                                        }
                                        finish();
                                    } else {
                                        progressHUD.dismiss();
                                        UIToast.showCentral(context, "登录失败");
                                    }
                                } catch (JSONException e) {
                                    progressHUD.dismiss();
                                    e.printStackTrace();
                                }
                            }
                        }.postNoDialog("/thirdController/thirdLogin", map);
                    }

                    @Override
                    public void onError(UiError uiError) {
                        progressHUD.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        progressHUD.dismiss();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * QQ login errors and cancels are ignored, so the login screen simply stays as it was.
         */
        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be called in pairs.
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
}
