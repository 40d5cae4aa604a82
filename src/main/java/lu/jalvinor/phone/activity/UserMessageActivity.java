/*
 * Shows and edits the logged-in user's profile: avatar, nickname, signature, gender, birthday,
 * phone and email. Each onResume posts to the profile endpoint. analytical then parses the reply
 * into a MemberBean and stores it through LoginKeeper, and putUserInfo fills the views, masking
 * the phone and email. Gender and birthday are edited here through dialogs and posted directly.
 * Avatar, nickname, signature, phone and email are edited in other screens started for a result
 * and written back in onActivityResult. The year, month and day fields are shared by the date
 * picker, updateDate and the displayed date text.
 */
package lu.jalvinor.phone.activity;

import android.content.DialogInterface;
import lu.jalvinor.lib.util.Constant;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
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
import lu.jalvinor.phone.view.UIDateDialog;
import lu.jalvinor.phone.view.UIListDialog;
import lu.jalvinor.phone.view.date.ScreenInfo;
import lu.jalvinor.phone.view.date.WheelMain;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageActivity extends BaseActivity {
    private ImageView headIV;//用户头像
    private TextView text_nick_name;//用户昵称
    private TextView text_signal;//用户个性签名
    private TextView text_gender;//用户性别
    private TextView text_date;//用户生日
    private TextView text_user_phone;//手机号
    private TextView text_user_email;//邮箱
    /**
     * Seeded with today's date in initView, then overwritten by the birthday chosen in the picker;
     * hour and min only seed the picker.
     */
    private int year, month, day;
    private int hour, min;
    private WheelMain wheelMain;
    private ImageLoader imageLoader;
    private String fromFragment;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each must
     * stay distinct.
     */
    private final int CODE_GET_PHOTO = 1;
    private final int CODE_NICK_NAME = 2;
    private final int CODE_SIGNAL = 3;
    private final int CODE_PHONE = 4;
    private final int CODE_EMAIL = 5;
    private MemberBean memberBean;
    private ZProgressHUD progress;
    private boolean realExe = false;

    @Override
    protected int setContentView() {
        return R.layout.activity_setting_user;
    }

    @Override
    protected String setTitle() {
        return "用户信息";
    }

    @Override
    protected void findView() {
        headIV = (ImageView) findViewById(R.id.img_header);
        text_nick_name = (TextView) findViewById(R.id.text_nick_name);
        text_signal = (TextView) findViewById(R.id.text_signal);
        text_gender = (TextView) findViewById(R.id.text_gender);
        text_date = (TextView) findViewById(R.id.text_date);
        text_user_phone = (TextView) findViewById(R.id.text_user_phone);
        text_user_email = (TextView) findViewById(R.id.text_user_email);
    }

    @Override
    protected void initView() {
        // Names the screen that opened this one; the logout path compares it to decide whether to
        // broadcast a menu reset.
        fromFragment = getIntent().getStringExtra("fragment");
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; month holds it 1-based, as picked and sent. These values
        // only seed the wheel picker.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        // Refetches the profile each time the screen returns, so edits made in other screens show
        // up.
        getUserInfo();
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.exit:
                // Logout runs only with a network connection. The logout reply is ignored and the
                // local login is removed at once, without waiting for the server.
                if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
                    exit();
                    LoginKeeper.getInstance().remove();
                    // A missing or empty extra is replaced by a placeholder, so the equals call
                    // below never runs on null.
                    if (TextUtils.isEmpty(fromFragment)) {
                        fromFragment = "fragment";
                    }
                    if (fromFragment.equals("myclassfragment")) {
                        // When this screen was opened from the class fragment, a broadcast asks
                        // the index screen to switch its menu to item 0.
                        Intent intents = new Intent("lu.jalvinor.index.menu");
                        intents.putExtra("menu", 0);
                        sendBroadcast(intents);
                    }
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                } else {
                    UIToast.showCentral(context, "请检查网络连接");
                }

                break;
            case R.id.setting_head_btn:// 跳到选择头像
                Intent intent = new Intent(context, PhotoSelectActivity.class);
                startActivityForResult(intent, CODE_GET_PHOTO);
                break;
            case R.id.user_phone:// 手机绑定
                // The shown text may already be the masked form, for example 138****5678, and that
                // is what the binding screen receives.
                String phone = text_user_phone.getText().toString();
                intent = new Intent();
                intent.putExtra("phone", phone);
                intent.setClass(this, BoundPhoneActivity.class);
                startActivityForResult(intent, CODE_PHONE);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.user_email:// 邮箱绑定
                String email = text_user_email.getText().toString();
                intent = new Intent();
                intent.putExtra("email", email);
                intent.setClass(this, BoundEmailActivity.class);
                startActivityForResult(intent, CODE_EMAIL);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.user_nick_name:// 修改昵称
                intent = new Intent();
                intent.putExtra("nickname", text_nick_name.getText().toString());
                intent.setClass(context, UserNickNameActivity.class);
                startActivityForResult(intent, CODE_NICK_NAME);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.user_date:
                View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
                ScreenInfo screenInfo = new ScreenInfo(this);
                wheelMain = new WheelMain(timepickerview, 1);
                wheelMain.screenheight = screenInfo.getHeight();
                // month is 1-based here, so one is subtracted to give the picker a zero-based
                // month.
                wheelMain.initDateTimePicker(year, month - 1, day, hour, min);    // 初始化时间

                UIDateDialog.Builder builder = new UIDateDialog.Builder(context);
                builder.setTitle("生日");
                builder.setDateView(timepickerview);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker text is split on dashes into year, month and day, in that
                        // order; for example 1990-5-12 gives 1990, 5 and 12, which updateDate then
                        // posts.
                        String time = wheelMain.getTime();
                        String[] strarr = time.split("-");
                        year = Integer.valueOf(strarr[0]);
                        month = Integer.valueOf(strarr[1]);
                        day = Integer.valueOf(strarr[2]);
                        updateDate();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.user_gender:
                setListDialog();
                break;
            case R.id.user_signal:// 修改个性签名
                intent = new Intent();
                intent.putExtra("signal", text_signal.getText().toString());
                intent.setClass(context,
                        UserSignalActivity.class);
                startActivityForResult(intent, CODE_SIGNAL);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results are applied; a cancelled child screen leaves the views as they
        // were.
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_GET_PHOTO) {
                // The photo screen returns a file path in the uri extra. If that file cannot be
                // decoded, nothing is shown and nothing is uploaded.
                Bitmap bitmap = BitmapFactory.decodeFile(data
                        .getStringExtra("uri"));
                if (bitmap == null) {
                    return;
                }
                headIV.setImageBitmap(bitmap);
                uploadHeader(data.getStringExtra("uri"));
            }
            if (requestCode == CODE_NICK_NAME) {
                text_nick_name.setText(data.getStringExtra("nickname"));
            }
            if (requestCode == CODE_SIGNAL) {
                text_signal.setText(data.getStringExtra("signal"));
            }
            if (requestCode == CODE_PHONE) {
                text_user_phone.setText(data.getStringExtra("phone"));
            }
            if (requestCode == CODE_EMAIL) {
                text_user_email.setText(data.getStringExtra("email"));
            }
        }
    }

    private void setListDialog() {
        UIListDialog.Builder builder = new UIListDialog.Builder(context);
        builder.setTitle("性别");
        // The list index is posted as the gender code, so the item order must match putUserInfo:
        // index 0 is 男 and index 1 is 女.
        builder.setItems(new String[]{"男", "女"});
        builder.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                updateGender(which);
            }
        });
        builder.create().show();
    }

    //上传生日
    private void updateDate() {
        // Posts the chosen date. The label changes only when the request finishes, in the form
        // year-month-day, for example 1990-5-12.
        Map<String, String> map = new HashMap<String, String>();
        map.put("year", String.valueOf(year));
        map.put("month", String.valueOf(month));
        map.put("day", String.valueOf(day));
        new YLRequest(this) {

            @Override
            public void onFinish(String result) {
                text_date.setText(year + "-" + month + "-" + day);
            }
        }.postNoDialog("/userApp/edit_user_birthday", map);
    }

    @Override
    public void onBackPressed() {        // 系统自带的返回事件
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    private void getUserInfo() {
        Map<String, String> map = new HashMap<String, String>();
        new YLRequest(this) {

            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a code of 1 counts as success; its result object is passed on as JSON
                    // text for Gson to parse. Other codes leave the views unchanged.
                    if (jsonObject.getInt("code") == 1) {
                        JSONObject userInfo = jsonObject.optJSONObject("result");
                        analytical(userInfo.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/userApp/user_profile", map);
    }

    protected void putUserInfo() {
        String nickname = memberBean.getNick_name();
        String signal = memberBean.getIntroducation();
        String gender = memberBean.getGender();
        String date = memberBean.getDay();
        String phone = memberBean.getPhone();
        String email = memberBean.getEmail();
        // Empty fields are skipped, so each view keeps whatever it showed before.
        if (!TextUtils.isEmpty(nickname)) {
            text_nick_name.setText(nickname);
        }
        if (!TextUtils.isEmpty(signal)) {
            text_signal.setText(signal);
        }
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("0")) {
                text_gender.setText("男");
            }
            if (gender.equals("1")) {
                text_gender.setText("女");
            }
        }
        // Whether the day is present decides if a date is shown; the text is built from the
        // separate year, month and day fields.
        if (!TextUtils.isEmpty(date)) {
            text_date.setText(memberBean.getYear() + "-" + memberBean.getMonth() + "-" +
                    memberBean.getDay());
        }
        if (!TextUtils.isEmpty(phone)) {
            // Positions 3 to 6 become asterisks, so 13812345678 becomes 138****5678.
            // StringBuilder.replace clamps the end to the length, so a shorter number such as
            // 12345 becomes 123****.
            StringBuilder sb = new StringBuilder(phone);
            String maskedPhone = sb.replace(3, 7, "****").toString();
            text_user_phone.setText(maskedPhone);
        }
        if (!TextUtils.isEmpty(email)) {
            // The part before @ is masked by its length: a single character becomes *, a
            // two-character name keeps its first character, and a longer name keeps its first two.
            String[] emails = email.split("@");
            String before = emails[0];
            String after = emails[1];
            if (before.length() == 1) {
                text_user_email.setText("*@" + after);
            } else if (before.length() == 2) {
                StringBuilder sb = new StringBuilder(before);
                String maskedName = sb.replace(1, 2, "*").toString();
                text_user_email.setText(maskedName + "@" + after);
            } else {
                StringBuilder sb = new StringBuilder(before);
                String star = "";
                for (int i = 0; i < before.length() - 2; i++) {
                    star = star + "*";
                }
                String maskedName = sb.replace(2, before.length(), star).toString();
                text_user_email.setText(maskedName + "@" + after);
            }
        }
        imageLoader = ImageLoader.getInstance();
        // The avatar is read from the member stored in LoginKeeper, which analytical sets just
        // before calling this method.
        imageLoader.displayImage(LoginKeeper.getMember().getAvatar_url(), headIV);
    }

    //上传性别
    protected void updateGender(final int which) {
        // The spinner closes in onFinish, and the label is set from the chosen index, not from the
        // server reply.
        progress = new ZProgressHUD(context);
        progress.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("gender", String.valueOf(which));
        new YLRequest(this) {

            @Override
            public void onFinish(String result) {
                progress.dismiss();
                if (which == 0) {
                    text_gender.setText("男");
                }
                if (which == 1) {
                    text_gender.setText("女");
                }
            }
        }.postNoDialog("/userApp/edit_user_gender", map);
    }

    private void uploadHeader(final String filePath) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("avatar_url", filePath);
        // Without a network connection nothing is posted, and the header keeps the newly decoded
        // image that onActivityResult already set.
        if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
            progress = new ZProgressHUD(context);
            progress.show();
            new YLRequest(context) {
                @Override
                public void onFinish(String result) {
                    try {
                        // A reply with code 1 counts as success. The finally block closes the
                        // spinner even when parsing fails.
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("code") == 1) {
                                UIToast.show(context, "上传成功");
                                // Calling onResume again refetches the profile, so the stored
                                // member and the views pick up the new avatar; it also repeats the
                                // MobclickAgent resume call.
                                onResume();
                            } else {
                                UIToast.show(context, "服务器数据错误");
                            }
                        } else {
                            UIToast.show(context, "上传失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        UIToast.show(context, "解析错误");
                    } finally {
                        progress.dismiss();
                    }
                }
            }.postFile("/userApp/edit_user_avatar_url", null, map);
        } else {
            UIToast.showCentral(context, "网络错误");
        }
    }

    private void exit() {
        new YLRequest(context) {

            @Override
            public void onFinish(String result) {
            }
        }.postNoDialog("/userApp/user_logout", null);
    }

    private void analytical(String result) {
        Gson gson = new Gson();
        memberBean = gson.fromJson(result, MemberBean.class);
        // Paths that do not start with http are prefixed with Constant.MEDIA_URL, so a/b.png
        // becomes MEDIA_URL followed by a/b.png; full http addresses are kept.
        if (!TextUtils.isEmpty(memberBean.getAvatar_url())) {
            if (memberBean.getAvatar_url().startsWith("http")) {
                memberBean.setAvatar_url(memberBean.getAvatar_url());
            } else {
                memberBean.setAvatar_url(Constant.MEDIA_URL + memberBean.getAvatar_url());
            }
        } else {
            memberBean.setAvatar_url(Constant.MEDIA_URL + memberBean.getAvatar_url());
        }

        // The member is stored and written before putUserInfo runs, because putUserInfo loads the
        // avatar from LoginKeeper, not from memberBean.
        LoginKeeper.setMember(memberBean);
        LoginKeeper.getInstance().write();
        putUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call made in onResume.
        MobclickAgent.onPause(context);
    }
}
