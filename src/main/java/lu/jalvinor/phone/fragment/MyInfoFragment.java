/*
 * Builds the personal-info screen: findView binds the views, setListener sends every click to one
 * shared listener, and onResume refreshes the screen each time it is shown. onResume reads the
 * unread message count from MessageUtil and registers MyReceiver, which adds one to that count per
 * broadcast. It also shows or hides the tutor-only sections from the stored member role and login
 * state. When the user is logged in it calls getTutor, which posts to "/personal/catalog", saves
 * the returned tutor_id into the stored member, loads the avatar and fills the balance and apply
 * badges. tutor_status from that response is passed on to the profile screen.
 */
package lu.jalvinor.phone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseFragment;
import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.ApplyToTeacherActivity;
import lu.jalvinor.phone.activity.CatchVideoActivity;
import lu.jalvinor.phone.activity.InformationActivity;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.MessageActivity;
import lu.jalvinor.phone.activity.MyClassActivity;
import lu.jalvinor.phone.activity.SettingActivity;
import lu.jalvinor.phone.activity.TradeRecordActivity;
import lu.jalvinor.phone.util.MessageUtil;
import lu.jalvinor.phone.view.CircleImageView;
import lu.jalvinor.phone.view.UIHelpView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息
 */
public class MyInfoFragment extends BaseFragment {
    /**
     * Text targets for the badge counts, balance and name. Each stays null until findView assigns
     * it, so setListener and onResume depend on findView having run first.
     */
    private TextView message_count_text, un_apply_num, my_apply_num, my_apply_text,
            user_balance_text, user_name_text;
    /**
     * Badge containers and the rows that onResume and getTutor show or hide by role and login
     * state.
     */
    private FrameLayout msg_count_layout, student_apply_circle,
            my_apply_circle, my_student_btn_layout;
    private CircleImageView user_head_img;
    private Button user_student_btn, cache_video_btn, user_teacher_btn,
            apply_to_teacher_btn, setting_btn, user_information_btn,my_course_btn,account_balance_btn;
    private RelativeLayout student_apply_layout, my_apply_Rlayout;
    private LinearLayout user_balance_layout;
    private ImageLoader imageLoader;
    private LinearLayout apply_layout;
    /**
     * Plain factory; it puts no arguments on the new fragment.
     */
    public static MyInfoFragment newInstance() {
        MyInfoFragment fragment = new MyInfoFragment();
        return fragment;
    }

    /**
     * Replaced by a new instance on every onResume and unregistered in onPause. It is null only
     * until the first onResume.
     */
    private MyReceiver receiver;
    /**
     * tutor_status starts at 1 and is overwritten by each successful getTutor response; it becomes
     * the "tutor_status" extra on the profile intents. count is the unread badge number: onResume
     * resets it from MessageUtil and MyReceiver adds one per broadcast.
     */
    private int tutor_status = 1,count=0;
    /**
     * Bound to R.id.right_btn; the click switch sends it to the message screen, or to login when
     * logged out.
     */
    private RelativeLayout relativeLayout;
    private FrameLayout apply_to_teacher_layout,account_balance_layout;
    private View apply_to_teacher_line, my_student_line_view,v_line,account_balance_line ;
    private ImageView yundou_help;
    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        // Layout whose views findView looks up through rootView.
        return R.layout.fragment_my_info;
    }

    @Override
    protected void findView() {
        // Each cast must match the view type in fragment_my_info; a mismatch throws
        // ClassCastException here, before any listener is set.
        message_count_text = (TextView) rootView.findViewById(R.id.message_count_text);
        msg_count_layout = (FrameLayout) rootView
                .findViewById(R.id.msg_count_layout);
        un_apply_num = (TextView) rootView.findViewById(R.id.un_apply_num);
        my_apply_num = (TextView) rootView.findViewById(R.id.my_apply_num);
        user_balance_text = (TextView) rootView.findViewById(R.id.user_balance_text);
        setting_btn= (Button) rootView.findViewById(R.id.setting_btn);
        user_teacher_btn= (Button) rootView.findViewById(R.id.user_teacher_btn);
        user_name_text= (TextView) rootView.findViewById(R.id.user_name_text);
        user_balance_layout= (LinearLayout) rootView.findViewById(R.id.user_balance_layout);
        student_apply_layout= (RelativeLayout) rootView.findViewById(R.id.student_apply_layout);
        my_student_btn_layout= (FrameLayout) rootView.findViewById(R.id.my_student_btn_layout);
        my_student_line_view=rootView.findViewById(R.id.my_student_line_view);
        apply_layout= (LinearLayout) rootView.findViewById(R.id.apply_layout);
        user_head_img= (CircleImageView) rootView.findViewById(R.id.user_head_img);
        user_student_btn= (Button) rootView.findViewById(R.id.user_student_btn);
        apply_to_teacher_layout= (FrameLayout) rootView.findViewById(R.id.apply_to_teacher_layout);
        apply_to_teacher_line=rootView.findViewById(R.id.apply_to_teacher_line);
        v_line=rootView.findViewById(R.id.v_line);
        account_balance_layout= (FrameLayout) rootView.findViewById(R.id.account_balance_layout);
        account_balance_line=rootView.findViewById(R.id.account_balance_line);
        account_balance_btn= (Button) rootView.findViewById(R.id.account_balance_btn);
        user_information_btn= (Button) rootView.findViewById(R.id.user_information_btn);
        student_apply_circle = (FrameLayout) rootView.findViewById(R.id.student_apply_circle);
        my_apply_circle = (FrameLayout) rootView.findViewById(R.id.my_apply_circle);
        my_course_btn= (Button) rootView.findViewById(R.id.my_course_btn);
        // right_btn is a RelativeLayout rather than a Button, so it is held in a RelativeLayout
        // field.
        relativeLayout= (RelativeLayout) rootView.findViewById(R.id.right_btn);
        my_apply_Rlayout= (RelativeLayout) rootView.findViewById(R.id.my_apply_Rlayout);
        apply_to_teacher_btn= (Button) rootView.findViewById(R.id.apply_to_teacher_btn);
        cache_video_btn= (Button) rootView.findViewById(R.id.cache_video_btn);
        yundou_help= (ImageView) rootView.findViewById(R.id.yundou_help);
    }


    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registerReceiver call in onResume, so each resume registers exactly one
        // receiver and each pause removes it; the null check covers a pause with no earlier
        // resume.
        if (receiver != null)
            context.unregisterReceiver(receiver);
    }

    @Override
    protected void setListener() {
        // Every clickable view shares one listener, which tells them apart by view id.
        setting_btn.setOnClickListener(listener);
        user_name_text.setOnClickListener(listener);
        user_student_btn.setOnClickListener(listener);
        student_apply_layout.setOnClickListener(listener);
        account_balance_btn.setOnClickListener(listener);
        user_information_btn.setOnClickListener(listener);
        my_course_btn.setOnClickListener(listener);
        relativeLayout.setOnClickListener(listener);
        my_apply_Rlayout.setOnClickListener(listener);
        apply_to_teacher_btn.setOnClickListener(listener);
        user_teacher_btn.setOnClickListener(listener);
        cache_video_btn.setOnClickListener(listener);
        user_head_img.setOnClickListener(listener);
        yundou_help.setOnClickListener(listener);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Takes the stored unread count: for example, 3 shows the badge with "3", and 0 hides the
        // badge.
        count = MessageUtil.getMsgCount(context);
        if (count != 0) {
            msg_count_layout.setVisibility(View.VISIBLE);
            message_count_text.setText(count + "");
        } else {
            msg_count_layout.setVisibility(View.GONE);
        }
        // Runs after the badge is drawn, so a logged-out user still sees the stored number. Only
        // later broadcasts count from zero: stored 3 shows "3", then the first broadcast shows
        // "1".
        if(!LoginKeeper.getInstance().isLogin()){
            count =0;
        }
        // The action string must match the one the sender broadcasts, or MyReceiver never fires.
        IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
        receiver = new MyReceiver();
        context.registerReceiver(receiver, filter);
        // Relies on LoginKeeper.getMember() returning a member object even when nobody is logged
        // in, because getRole is called on it directly.
        String role=LoginKeeper.getMember().getRole();
        // A null or empty role skips both branches, so these rows keep whatever visibility they
        // had before.
        if(!TextUtils.isEmpty(role)){
            // Role "2" is the tutor case: the student-apply, my-students and account-balance rows
            // are shown and apply-to-teacher is hidden. Any other non-empty role gets the reverse.
            if(LoginKeeper.getMember().getRole().equals("2")){
                apply_to_teacher_layout.setVisibility(View.GONE);
                apply_to_teacher_line.setVisibility(View.GONE);
                student_apply_layout.setVisibility(View.VISIBLE);
                my_student_btn_layout.setVisibility(View.VISIBLE);
                my_student_line_view.setVisibility(View.VISIBLE);
                account_balance_layout.setVisibility(View.VISIBLE);
                account_balance_line.setVisibility(View.VISIBLE);
                v_line.setVisibility(View.VISIBLE);
                apply_layout.setVisibility(View.VISIBLE);
                user_balance_layout.setVisibility(View.VISIBLE);
            }else{
                apply_to_teacher_layout.setVisibility(View.VISIBLE);
                apply_to_teacher_line.setVisibility(View.VISIBLE);
                student_apply_layout.setVisibility(View.GONE);
                my_student_btn_layout.setVisibility(View.GONE);
                my_student_line_view.setVisibility(View.GONE);
                v_line.setVisibility(View.GONE);
                account_balance_layout.setVisibility(View.GONE);
                account_balance_line.setVisibility(View.GONE);
                apply_layout.setVisibility(View.VISIBLE);
                user_balance_layout.setVisibility(View.VISIBLE);
            }
        }

        // Login state is applied after role, so the logged-out branch overrides whatever the role
        // branch set. getTutor fills the counts and balance later, when its response arrives.
        if(LoginKeeper.getInstance().isLogin()){
            String nickname= LoginKeeper.getMember().getNick_name();
            user_name_text.setText(nickname);
            getTutor();
            user_balance_layout.setVisibility(View.VISIBLE);
            apply_layout.setVisibility(View.VISIBLE);
        }else{
            // This exact text also acts as a marker: the user_name_text click compares against it
            // to decide between login and profile.
            user_name_text.setText("点击登录");
            user_head_img.setImageResource(R.drawable.icon_default_head);
            apply_to_teacher_layout.setVisibility(View.VISIBLE);
            apply_to_teacher_line.setVisibility(View.VISIBLE);
            student_apply_layout.setVisibility(View.GONE);
            my_student_btn_layout.setVisibility(View.GONE);
            my_student_line_view.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
            account_balance_layout.setVisibility(View.GONE);
            account_balance_line.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so these rows keep their space in the layout while
            // logged out.
            apply_layout.setVisibility(View.INVISIBLE);
            user_balance_layout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 点击事件
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids not listed here do nothing. Entries that check login open LoginActivity with a
            // bottom-up animation when logged out, and otherwise slide in their target screen.
            switch (v.getId()) {
                case R.id.right_btn:
                    if(LoginKeeper.getInstance().isLogin()){
                        Intent intent = new Intent(context, MessageActivity.class);
                        startActivity(intent);
                        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }else{
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }
                    break;
                case R.id.apply_to_teacher_btn:
                    // Opens without a login check, unlike the profile and tutor entries.
                    Intent intent = new Intent(context, ApplyToTeacherActivity.class);
                    startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    break;
                case R.id.user_head_img: //个人资料
                    if(LoginKeeper.getInstance().isLogin()){
                        Intent profileIntent = new Intent(context, InformationActivity.class);
                        profileIntent.putExtra("title", "个人资料");
                        profileIntent.putExtra("view_type", Constant.VIEW_TYPE_TACHERMESSAGE);
                        // Carries the last tutor_status from getTutor, or the initial 1 if no
                        // response has succeeded yet.
                        profileIntent.putExtra("tutor_status", tutor_status);
                        startActivity(profileIntent);
                        context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }else{
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        startActivity(loginIntent);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }
                    break;
                // No login check here; onResume makes this row visible only for role "2" while
                // logged in.
                case R.id.student_apply_layout://学员申请
                    Intent studentApplyIntent = new Intent(context, InformationActivity.class);
                    studentApplyIntent.putExtra("title", "学员申请");
                    studentApplyIntent.putExtra("view_type", Constant.VIEW_TYPE_STUDENTAPPLY);
                    startActivity(studentApplyIntent);
                    context.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case R.id.my_apply_Rlayout: //我的申请
                    Intent myApplyIntent = new Intent(context, InformationActivity.class);
                    myApplyIntent.putExtra("title", "我的申请");
                    myApplyIntent.putExtra("view_type", Constant.VIEW_TYPE_MYAPPLY);
                    startActivity(myApplyIntent);
                    context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    break;
                case R.id.user_name_text:
                    // Decides by the shown text instead of asking LoginKeeper. This works because
                    // onResume writes exactly this text in the logged-out branch.
                    if(user_name_text.getText().toString().equals("点击登录")){
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        startActivity(loginIntent);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }else{
                        Intent profileIntent = new Intent(context, InformationActivity.class);
                        profileIntent.putExtra("title", "个人资料");
                        profileIntent.putExtra("view_type", Constant.VIEW_TYPE_TACHERMESSAGE);
                        profileIntent.putExtra("tutor_status", tutor_status);
                        startActivity(profileIntent);
                        context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }
                    break;
                case R.id.yundou_help:
                    // Help dialog with a title and a button handler that only dismisses it.
                    UIHelpView.Builder builder = new UIHelpView.Builder(
                            context);
                    builder.setTitle("关于云豆");
                    builder.setOnClickListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
                // Reachable only when onResume has made my_student_btn_layout visible, which needs
                // role "2" and a login.
                case R.id.user_student_btn: //我的学员
                    Intent myStudentsIntent= new Intent(context, InformationActivity.class);
                    myStudentsIntent.putExtra("title", "我的学员");
                    myStudentsIntent.putExtra("view_type", Constant.VIEW_TYPE_MYSTUDENT);
                    startActivity(myStudentsIntent);
                    context.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case R.id.user_teacher_btn: //我的导师
                    if(LoginKeeper.getInstance().isLogin()){
                        Intent myTutorIntent= new Intent(context, InformationActivity.class);
                        myTutorIntent.putExtra("title", "我的导师");
                        myTutorIntent.putExtra("view_type", Constant.VIEW_TYPE_MYTEACHER);
                        startActivity(myTutorIntent);
                        context.overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }else{
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        startActivity(loginIntent);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);

                    }

                    break;
                // Opens without a login check; its row is visible only for role "2" while logged
                // in.
                case R.id.account_balance_btn:
                    Intent tradeRecordIntent = new Intent(context, TradeRecordActivity.class);
                    startActivity(tradeRecordIntent);
                    context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    break;
                case R.id.user_information_btn: //个人资料
                    if(LoginKeeper.getInstance().isLogin()){
                        Intent profileIntent = new Intent(context, InformationActivity.class);
                        profileIntent.putExtra("title", "个人资料");
                        profileIntent.putExtra("view_type", Constant.VIEW_TYPE_TACHERMESSAGE);
                        profileIntent.putExtra("tutor_status", tutor_status);
                        startActivity(profileIntent);
                        context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }else{
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        startActivity(loginIntent);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }

                    break;
                // After MyClassActivity starts, the host activity is finished, so Back does not
                // return to this screen.
                case R.id.my_course_btn:
                    if(LoginKeeper.getInstance().isLogin()){
                        Intent myCourseIntent = new Intent(context, MyClassActivity.class);
                        startActivity(myCourseIntent);
                        context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                        getActivity().finish();
                    }else{
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        startActivity(loginIntent);
                        context.overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }

                    break;
                // Like the course entry, this finishes the host activity, but it does not check
                // login first.
                case R.id.cache_video_btn:
                    Intent cacheVideoIntent = new Intent(context, CatchVideoActivity.class);
                    startActivity(cacheVideoIntent);
                    context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    getActivity().finish();
                    break;
                case R.id.setting_btn:
                    Intent settingIntent = new Intent(context, SettingActivity.class);
                    startActivity(settingIntent);
                    context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    break;
            }
        }
    };

    /**
     * 获取导师信息
     */
    private void getTutor() {
        // Posts with an empty parameter map and no dialog. All response handling happens in
        // onFinish on the raw result string.
        Map<String, String> map = new HashMap<String, String>();
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 1 is handled; any other code leaves the views as onResume set
                    // them. A missing "code" or "result" key throws JSONException, which is caught
                    // below.
                    int returnCode = jsonObject.getInt("code");
                    if (returnCode == 1) {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        int tutor = 0;
                        String role=LoginKeeper.getMember().getRole();
                        // The tutor branch follows the stored role, not the response. Role "2"
                        // counts as tutor here just as in onResume; a missing role does not.
                        if("2".equals(role)){
                            tutor=1;
                        }
                        // 申请审核中数量
                        String apply_num_str = resultObj.getString("unprocessed_apply_num");
                        int apply_num = 0;
                        int tutor_id = resultObj.getInt("tutor_id");
                        // Overwrites the field that the profile intents forward as "tutor_status".
                        tutor_status = resultObj.getInt("tutor_status");
                        // Stores tutor_id as a string on the member object and calls write, so the
                        // saved login record carries it.
                        MemberBean memberBean= LoginKeeper.getMember();
                        memberBean.setTutor_id(tutor_id+"");
                        LoginKeeper.setMember(memberBean);
                        LoginKeeper.getInstance().write();
                        // The image is requested by URL without a target view, so the listener
                        // sets the bitmap itself. Memory and disk caching avoid a new download on
                        // every resume, and RGB_565 uses 2 bytes per pixel instead of ARGB_8888's
                        // 4.
                        imageLoader= ImageLoader.getInstance();
                        DisplayImageOptions options= new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                        imageLoader.loadImage(LoginKeeper.getMember().getAvatar_url(),options,new SimpleImageLoadingListener(){
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                user_head_img.setImageBitmap(loadedImage);
                            }

                        });
                        // For example, "5" becomes 5 and shows "5" in the tutor badge; "" stays 0
                        // and hides it. A value that is not a number throws NumberFormatException,
                        // which the JSONException handler does not catch.
                        if (!TextUtils.isEmpty(apply_num_str)) {
                            apply_num = Integer.parseInt(apply_num_str);
                        }
                        //申请数量
                        int applyNo=resultObj.getInt("applyNo");
                        // Shows the raw "beans" string with the suffix appended: "120" becomes
                        // "120云豆".
                        user_balance_text.setText(resultObj.getString("beans")+"云豆");
                        // Tutors get both badges. Everyone else gets only the my-apply badge, and
                        // the tutor rows are hidden again, as onResume does for non-"2" roles.
                        if (tutor == 1) {
                            apply_to_teacher_layout.setVisibility(View.GONE);
                            apply_to_teacher_line.setVisibility(View.GONE);
                            if (apply_num != 0) {
                                un_apply_num.setText(apply_num + "");
                                student_apply_circle.setVisibility(View.VISIBLE);
                            } else {
                                student_apply_circle.setVisibility(View.GONE);
                            }
                            if (applyNo != 0) {
                                my_apply_num.setText(applyNo + "");
                                my_apply_circle.setVisibility(View.VISIBLE);
                            } else {
                                my_apply_circle.setVisibility(View.GONE);
                            }
                        } else {
                            if (applyNo != 0) {
                                my_apply_num.setText(applyNo + "");
                                my_apply_circle.setVisibility(View.VISIBLE);
                            } else {
                                my_apply_circle.setVisibility(View.GONE);
                            }
                            student_apply_layout.setVisibility(View.GONE);
                            my_student_btn_layout.setVisibility(View.GONE);
                            my_student_line_view.setVisibility(View.GONE);
                            v_line.setVisibility(View.GONE);
                            account_balance_layout.setVisibility(View.GONE);
                            account_balance_line.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/personal/catalog", map);

    }
    /**
     * Inner class, so it updates the fragment's count and badge views directly. It ignores the
     * intent's contents and treats every broadcast as one new message.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            count = count + 1;
            // From a non-negative count this always passes: 2 becomes 3 and the badge shows "3".
            // The badge is never hidden here; only onResume hides it.
            if (count != 0) {
                msg_count_layout.setVisibility(View.VISIBLE);
                message_count_text.setText(count + "");
            }

        }

    }
}
