/*
 * Shows a two-tab pager whose tab labels, adapter content and tab-bar visibility depend on the
 * view_type extra. A red underline slides under the active tab, and a top-right button opens a
 * popup menu with a message-count badge. findView must bind the views before initView runs,
 * because initView reads them and then builds the text bar and pager. setListener wires the
 * top-right button to the shared listener that also serves the popup's rows. The unread count is
 * reloaded in onResume, bumped by a receiver registered there and removed in onPause, and copied
 * into the popup each time creatPop builds it.
 */
package lu.jalvinor.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.InformationPagerAdapter;
import lu.jalvinor.phone.util.MessageUtil;
import lu.jalvinor.phone.view.UIDialog;

public class InformationActivity extends BaseFragmentActivity {

    private RelativeLayout top_right_layout;
    private InformationPagerAdapter informationPagerAdapter;
    private ViewPager viewPager;
    private PopupWindow popupWindow;
    private View line;
    private View line1;
    private TextView message_count_text;
    private FrameLayout msg_count_circle;
    private int screenWidth;
    private String title;
    private LinearLayout viewpage_top_bar;
    /**
     * Index of the selected page, 0 or 1; set in onPageSelected and used both to pick the
     * highlighted tab button and as the base position for the underline offset.
     */
    private int currIndex;
    /**
     * Tab buttons whose index matches the pager page, so button[i] is highlighted when page i is
     * selected and clicks on viewPage_a and viewPage_b map to pages 0 and 1.
     */
    private Button[] button = new Button[2];
    /**
     * Read from the launching intent; it selects the tab labels here and is handed to
     * InformationPagerAdapter.
     */
    private int view_type = 0;
    private MyReceiver receiver;
    /**
     * Unread message count shown on both the title-bar badge and the popup badge; reloaded from
     * MessageUtil in onResume and raised by one per received broadcast.
     */
    private int count = 0;
    /**
     * Defaults to 1; a value of 0 from the intent triggers the disabled-tutor dialog, and the
     * value is also passed to the pager adapter.
     */
    private int tutor_status = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_information);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected String setTitle() {
        // Returns the title extra stored by initView, which is null before initView has run or
        // when the intent carries no title.
        return title;
    }

    @Override
    protected void findView() {
        top_right_layout = (RelativeLayout) findViewById(R.id.right_btn);
        msg_count_circle = (FrameLayout) findViewById(R.id.msg_count_circle);
        message_count_text = (TextView) findViewById(R.id.message_count_text);
        viewpage_top_bar = (LinearLayout) findViewById(R.id.viewpage_top_bar);
        button[0] = (Button) findViewById(R.id.viewPage_a);
        button[1] = (Button) findViewById(R.id.viewPage_b);
        line = findViewById(R.id.line_red);
        line1 = findViewById(R.id.line_black);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initView() {
        // Page 0 is selected at start, so its tab begins in the same highlight colour that
        // onPageSelected applies later.
        button[0].setTextColor(Color.parseColor("#ce3a46"));
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        view_type = intent.getIntExtra("view_type", 0);
        // Each case sets the two tab labels; a view_type matching no case keeps the labels from
        // the layout.
        switch (view_type) {
        case Constant.VIEW_TYPE_TACHERMESSAGE:
            button[0].setText("招徒设置");
            button[1].setText("基本资料");
            top_right_layout.setVisibility(View.INVISIBLE);
            // The tab bar and both underlines stay visible only for role "2"; an empty role or any
            // other role hides the bar and both lines, leaving just the pager.
            if (TextUtils.isEmpty(LoginKeeper.getMember().getRole())) {
                viewpage_top_bar.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            } else {
                if (LoginKeeper.getMember().getRole().equals("2")) {
                    viewpage_top_bar.setVisibility(View.VISIBLE);
                } else {
                    viewpage_top_bar.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                }
            }
            break;
        case Constant.VIEW_TYPE_MYSTUDENT:
            // 辅导中
            button[0].setText("辅导中");
            button[1].setText("辅导完成");
            break;
        case Constant.VIEW_TYPE_STUDENTAPPLY:
            button[0].setText("待处理");
            button[1].setText("全部申请");
            break;
        case Constant.VIEW_TYPE_MYAPPLY:
            // 待处理
            button[0].setText("待处理");
            button[1].setText("全部申请");
            break;
        case Constant.VIEW_TYPE_MYTEACHER:
            // 辅导管理
            button[0].setText("辅导中");
            button[1].setText("辅导完成");
            break;
        }
        // A missing extra reads as 1, so the dialog appears only when the caller passed 0; any
        // exception while building or showing it is swallowed so setup continues.
        try {
            tutor_status = intent.getIntExtra("tutor_status", 1);
            if (tutor_status == 0) {
                UIDialog.Builder builder = new UIDialog.Builder(context);
                builder.setMessage("您的导师功能已被禁用，\n请尽快联系我们。");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        } catch (Exception e) {
        }
        // These run last because initViewPager passes the view_type and tutor_status just read to
        // the adapter.
        initTextBar();
        initViewPager();
    }

    @Override
    protected void setListener() {
        top_right_layout.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes with the slide-right animation; the tab buttons move the pager to
        // page 0 or 1, which fires onPageSelected to recolour the tabs when the page changes.
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            break;
        case R.id.viewPage_a:
            viewPager.setCurrentItem(0);
            break;
        case R.id.viewPage_b:
            viewPager.setCurrentItem(1);
            break;
        default:
            break;
        }
    }

    /**
     * Shared by the top-right button and the two rows inside the popup, so it tells them apart by
     * view id.
     */
    OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
            case R.id.right_btn:
                // A showing popup is dismissed; otherwise a fresh one is built so its badge
                // reflects the current count, then anchored top right with a y offset of 150 on
                // KitKat and later and 110 below.
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        creatPop();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            popupWindow.showAtLocation(
                                    findViewById(R.id.message_btn),
                                    Gravity.TOP | Gravity.RIGHT, 25, 150);
                        } else {
                            popupWindow.showAtLocation(
                                    findViewById(R.id.message_btn),
                                    Gravity.TOP | Gravity.RIGHT, 25, 110);
                        }
                    }
                } else {
                    creatPop();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        popupWindow.showAtLocation(
                                findViewById(R.id.message_btn),
                                Gravity.TOP | Gravity.RIGHT, 25, 150);
                    } else {
                        popupWindow.showAtLocation(
                                findViewById(R.id.message_btn),
                                Gravity.TOP | Gravity.RIGHT, 25, 110);
                    }
                }
                break;
            // Popup rows act only while the popup is showing: each opens its target screen,
            // finishes this one, then closes the popup.
            case R.id.my_apply_layout:
                if (popupWindow.isShowing()) {
                    intent = new Intent(context, MessageActivity.class);
                    startActivity(intent);
                    finish();
                    popupWindow.dismiss();
                }
                break;
            case R.id.index_btn:
                if (popupWindow.isShowing()) {
                    intent = new Intent(context, SecondIndexActivity.class);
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
     * Builds a new popup from popwindow_list, fills its badge from count, hiding it when zero, and
     * hooks both rows to the shared listener. The window is focusable and outside-touchable with a
     * non-null background, so a tap outside dismisses it.
     */
    private void creatPop() {
        View popupWindow_view = context.getLayoutInflater().inflate(
                R.layout.popwindow_list, null, false);
        RelativeLayout r_message = (RelativeLayout) popupWindow_view
                .findViewById(R.id.my_apply_layout);
        TextView t_index = (TextView) popupWindow_view
                .findViewById(R.id.index_btn);
        FrameLayout my_apply_circle = (FrameLayout) popupWindow_view
                .findViewById(R.id.my_apply_circle);
        TextView pop_msg_text = (TextView) popupWindow_view
                .findViewById(R.id.pop_msg_text);
        if (count != 0) {
            my_apply_circle.setVisibility(View.VISIBLE);
            pop_msg_text.setText(count + "");
        } else {
            my_apply_circle.setVisibility(View.GONE);
        }
        r_message.setOnClickListener(listener);
        t_index.setOnClickListener(listener);

        popupWindow = new PopupWindow(popupWindow_view,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow_view.setFocusableInTouchMode(true);

    }

    /**
     * Sizes the red underline to half the screen width, one tab's width, so onPageScrolled can
     * shift it by whole widths; on a 1080-pixel screen it is 540 pixels.
     */
    private void initTextBar() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        int tabLineLength = metrics.widthPixels / 2;
        LayoutParams lp = (LayoutParams) line.getLayoutParams();
        lp.width = tabLineLength;
        line.setLayoutParams(lp);
    }

    /**
     * Looks the pager up again, binds an adapter built from view_type and tutor_status, starts on
     * page 0 and installs the listener that drives the underline and tab colours.
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        informationPagerAdapter = new InformationPagerAdapter(
                getSupportFragmentManager(), view_type, tutor_status);
        viewPager.setAdapter(informationPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class MyOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        /**
         * Moves the underline by its left margin in step with the swipe. Dragging forward from the
         * current page adds the fraction: with currIndex 0, arg1 0.5 and a 540-pixel line the
         * margin is 270. Dragging back from page 1 (arg0 0) subtracts what remains: arg1 0.25
         * gives 540 - 0.75 * 540 = 135. When arg0 is above currIndex the margin is left unchanged.
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            LayoutParams ll = (LayoutParams) line.getLayoutParams();
            if (currIndex == arg0) {
                ll.leftMargin = (int) (((currIndex) * line.getWidth()) + line
                        .getWidth() * arg1);
            } else if (currIndex > arg0) {
                ll.leftMargin = (int) (((currIndex) * line.getWidth()) - (1 - arg1)
                        * line.getWidth());
            }
            line.setLayoutParams(ll);
        }

        @Override
        public void onPageSelected(int arg0) {
            currIndex = arg0;
            for (int k = 0; k < 2; k++) {
                button[k].setTextColor(Color.parseColor("#333333"));
            }
            button[currIndex].setTextColor(Color.parseColor("#ce3a46"));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume replaces count with MessageUtil's value and registers a fresh receiver;
        // onPause unregisters it, so broadcasts bump the badge only while this screen is in the
        // foreground.
        count = MessageUtil.getMsgCount(context);
        if (count != 0) {
            msg_count_circle.setVisibility(View.VISIBLE);
            message_count_text.setText(count + "");
        } else {
            msg_count_circle.setVisibility(View.GONE);
        }
        IntentFilter filter = new IntentFilter(
                "baidu.lu.yun.messsage.count");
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

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast adds one to the in-memory count and shows the title-bar badge; the
            // popup shows the new value only when creatPop next rebuilds it.
            count += 1;
            if (count != 0) {
                msg_count_circle.setVisibility(View.VISIBLE);
                message_count_text.setText(count + "");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses the same slide-right exit animation as the back arrow.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
