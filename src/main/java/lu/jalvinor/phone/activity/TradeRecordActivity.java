/*
 * Shows trade records as a two-page swipe view with two tab buttons, plus a pop-up message menu
 * and an unread-count badge. The pager adapter supplies the pages. MyOnPageChangeListener restyles
 * the tab buttons whenever the selected page changes. The count field is shared: onResume reloads
 * it from MessageUtil, MyReceiver adds one per broadcast, and creatPop copies it into each newly
 * built pop-up. The receiver is registered in onResume and unregistered in onPause, so the badge
 * updates live only while the screen is in front.
 */
package lu.jalvinor.phone.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.TradeRecordPagerAdapter;
import lu.jalvinor.phone.util.MessageUtil;

public class TradeRecordActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    /**
     * Index 0 is the proxy-account tab and index 1 the cash-account tab; this order matches the
     * pager positions used in onClick and onPageSelected.
     */
    private Button[] button = new Button[2];
    private RelativeLayout relativeLayout;
    private TradeRecordPagerAdapter tradeRecordPagerAdapter;
    /**
     * Null until the right button is first pressed; creatPop replaces it with a new instance each
     * time the menu is opened.
     */
    private PopupWindow popupWindow;
    private FrameLayout my_apply_circle, msg_count_circle;//消息提示圆点
    private TextView pop_msg_text, message_count_text;
    /**
     * Unread message count shown in both the toolbar badge and the pop-up; zero hides the badge in
     * both places.
     */
    private int count = 0;
    private MyReceiver receiver;//消息数量广播接收

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate, so its views already exist when the
        // base-class setup runs.
        setContentView(R.layout.activity_trade_record);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        return "交易记录";
    }

    @Override
    protected void findView() {
        button[0] = (Button) findViewById(R.id.proxy_account_btn);
        button[1] = (Button) findViewById(R.id.cash_account_btn);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        relativeLayout = (RelativeLayout) findViewById(R.id.right_btn);
        msg_count_circle = (FrameLayout) findViewById(R.id.msg_count_circle);//消息数量红点提示
        message_count_text = (TextView) findViewById(R.id.message_count_text);//消息数量数字提示
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void initView() {
        // The pager starts on page 0, so the first tab is styled as selected here; onPageSelected
        // restyles only on later page changes.
        button[0].setTextColor(Color.parseColor("#FFFFFF"));
        Drawable drawable = getResources().getDrawable(
                R.drawable.btn_trade_left);
        button[0].setBackground(drawable);
        initViewPager();
    }

    @Override
    protected void setListener() {
        // Only the right toolbar button gets the shared listener here; the pop-up's items get it
        // in creatPop.
        relativeLayout.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.proxy_account_btn:// 跳到页面 第一个 0
                viewPager.setCurrentItem(0);
                break;
            case R.id.cash_account_btn:
                viewPager.setCurrentItem(1);// 跳到页面 第二个 1
                break;
            default:
                break;
        }
    }

    /**
     * Handles the toolbar right button and the two pop-up items; the pop-up item cases act only
     * while the menu is still showing.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.left_btn:
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    break;
                case R.id.my_apply_layout:
                    if (popupWindow.isShowing()) {
                        // A logged-in user goes to the message screen and this screen closes;
                        // otherwise the login screen opens on top, and this screen stays behind it
                        // to return to.
                        if (LoginKeeper.getInstance().isLogin()) {
                            Intent intent = new Intent(context,
                                    MessageActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(context,
                                    LoginActivity.class);
                            startActivity(intent);
                        }
                        popupWindow.dismiss();
                    }
                    break;
                case R.id.right_btn:
                    // The button toggles the menu. A visible menu is dismissed. Otherwise a fresh
                    // pop-up is built, so its badge reflects the current count, and it is anchored
                    // to the top right of the message button. KitKat and later use a y-offset of
                    // 150 instead of 110.
                    if (popupWindow != null) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        } else {
                            creatPop();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                popupWindow.showAtLocation(findViewById(R.id.message_btn), Gravity.TOP | Gravity.RIGHT, 25, 150);
                            } else {
                                popupWindow.showAtLocation(findViewById(R.id.message_btn), Gravity.TOP | Gravity.RIGHT, 25, 110);
                            }
                        }
                    } else {
                        creatPop();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            popupWindow.showAtLocation(findViewById(R.id.message_btn), Gravity.TOP | Gravity.RIGHT, 25, 150);
                        } else {
                            popupWindow.showAtLocation(findViewById(R.id.message_btn), Gravity.TOP | Gravity.RIGHT, 25, 110);
                        }

                    }
                    break;
                case R.id.index_btn:
                    // Opens the second index screen, closes this one, then dismisses the menu.
                    if (popupWindow.isShowing()) {
                        Intent intent = new Intent(context,
                                SecondIndexActivity.class);
                        startActivity(intent);
                        finish();
                        popupWindow.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }

    };


    /**
     * Builds a new pop-up from popwindow_list on each call and points its two items at the shared
     * listener. For example, with count 3 the pop-up's dot is visible and reads 3; with count 0
     * the dot is gone.
     */
    private void creatPop() {
        View popupWindow_view = context.getLayoutInflater().inflate(
                R.layout.popwindow_list, null, false);
        RelativeLayout r_message = (RelativeLayout) popupWindow_view
                .findViewById(R.id.my_apply_layout);
        TextView t_index = (TextView) popupWindow_view
                .findViewById(R.id.index_btn);
        my_apply_circle = (FrameLayout) popupWindow_view.findViewById(R.id.my_apply_circle);
        pop_msg_text = (TextView) popupWindow_view.findViewById(R.id.pop_msg_text);//pop消息数量
        //刚进页面的时候判断是否有红点提示
        if (count != 0) {
            my_apply_circle.setVisibility(View.VISIBLE);
            pop_msg_text.setText(count + "");
        } else {
            my_apply_circle.setVisibility(View.GONE);
        }
        r_message.setOnClickListener(listener);
        t_index.setOnClickListener(listener);

        // 弹出一个隐藏布局
        popupWindow = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set because older Android versions dismiss a PopupWindow on
        // outside touches only when it has one. With focus and outside-touchable also set, tapping
        // outside or pressing back closes the menu.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow_view.setFocusableInTouchMode(true);
    }


    private void initViewPager() {
        tradeRecordPagerAdapter = new TradeRecordPagerAdapter(
                getSupportFragmentManager());
        viewPager.setAdapter(tradeRecordPagerAdapter);
        viewPager.setCurrentItem(0);
        // Keeps the tab buttons in step with swipes, not only with button clicks.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onPageSelected(int position) {
            Drawable drawable_left = getResources().getDrawable(
                    R.drawable.btn_trade_left);
            Drawable drawable_left_empty = getResources().getDrawable(
                    R.drawable.btn_trade_left_empty);
            Drawable drawable_right = getResources().getDrawable(
                    R.drawable.btn_trade_right);
            Drawable drawable_right_empty = getResources().getDrawable(
                    R.drawable.btn_trade_right_empty);
            switch (position) { // 当页面切换后，改变tab布局样式
                case 0:
                    button[0].setTextColor(Color.parseColor("#FFFFFF"));
                    button[0].setBackground(drawable_left);
                    button[1].setTextColor(Color.parseColor("#ce3a46"));
                    button[1].setBackground(drawable_right_empty);
                    break;
                case 1:
                    button[1].setTextColor(Color.parseColor("#FFFFFF"));
                    button[1].setBackground(drawable_right);
                    button[0].setTextColor(Color.parseColor("#ce3a46"));
                    button[0].setBackground(drawable_left_empty);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //进入后，若果有消息则显示红点提示
        count = MessageUtil.getMsgCount(context);

        if (count != 0) {
            msg_count_circle.setVisibility(View.VISIBLE);
            message_count_text.setText(count + "");
        } else {
            msg_count_circle.setVisibility(View.GONE);
        }

        // A new receiver is made on each resume and unregistered in onPause, so registrations stay
        // paired one to one.
        IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
        receiver = new MyReceiver();
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }

    }

    @Override
    public void onBackPressed() {        // 系统自带的返回事件
        super.onBackPressed();
        // Closes with the same slide-right animation used by the other exit paths.
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }


    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast adds one without reading the intent, so after a reload of 2 and one
            // broadcast the badge shows 3.
            count++;
            if (count != 0) {
                msg_count_circle.setVisibility(View.VISIBLE);
                message_count_text.setText(count + "");
            }
        }
    }
}
