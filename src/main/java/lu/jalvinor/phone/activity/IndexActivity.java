/*
 * Hosts the app's main screen, where the left menu view sits inside the ResideMenu and every
 * content switch goes through changeFragment. changeFragment replaces the fragment in
 * main_fragment and then closes the menu. Menu taps switch content directly, while broadcasts
 * become delayed Handler messages that switch the fragment and also mark the matching menu entry.
 * Each onResume refreshes the menu and its user header and asks the server whether an update is
 * required. Opening my classes while logged out goes through LoginActivity and returns through
 * onActivityResult.
 */
package lu.jalvinor.phone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.special.ResideMenu.ResideMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.download.DownLoadServer;
import lu.jalvinor.phone.fragment.AllClassFragment;
import lu.jalvinor.phone.fragment.CacheVideoFragment;
import lu.jalvinor.phone.fragment.MyClassFragment;
import lu.jalvinor.phone.fragment.SettingFragment;
import lu.jalvinor.phone.view.LeftMenuView;
import lu.jalvinor.phone.view.UIDialog;
import lu.jalvinor.phone.view.UIUpdateDialog;

import org.json.JSONObject;

/**
 * Main screen. A ResideMenu hosts the four content fragments, and the content can be switched from
 * menu taps or from a "lu.jalvinor.index.menu" broadcast.
 */
public class IndexActivity extends BaseFragmentActivity {

    /**
     * These are Handler message codes, not menu indexes: JUMP_TO_MYCLASS is 4 but selects menu
     * entry 1, and H_CLOSE_MENU only closes the menu.
     */
    private static final int JUMP_TO_AllCLASS = 0;
    private static final int H_CLOSE_MENU = 1;
    private static final int JUMP_TO_DOWNLOAD = 2;
    private static final int JUMP_TO_SETTING = 3;
    private static final int JUMP_TO_MYCLASS = 4;

    private ResideMenu resideMenu;
    private MenuReceiver receiver;
    private LeftMenuView leftMenu;
    private UIUpdateDialog.Builder builder;
    private Dialog dialog;


    /**
     * Set on the first download-progress callback, so the progress dialog is created and shown
     * only once.
     */
    private boolean isShow = false;

    /**
     * Each JUMP message builds a new fragment and highlights its left-menu entry by index.
     * Returning false lets Handler's own handleMessage run after this callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case JUMP_TO_AllCLASS:
                    changeFragment(new AllClassFragment());
                    leftMenu.setFragmentShow(0);
                    break;
                case H_CLOSE_MENU:
                    resideMenu.closeMenu();
                    break;
                case JUMP_TO_DOWNLOAD:
                    changeFragment(new CacheVideoFragment());
                    leftMenu.setFragmentShow(2);
                    break;
                case JUMP_TO_SETTING:
                    changeFragment(new SettingFragment());
                    leftMenu.setFragmentShow(3);
                    break;
                case JUMP_TO_MYCLASS:
                    changeFragment(new MyClassFragment());
                    leftMenu.setFragmentShow(1);
                    break;
            }
            return false;
        }
    });
    private Button name_btn;
    /**
     * This instance is kept and reused for MENU_ALL_CLASS taps, while the first screen and the
     * broadcast path create fresh instances.
     */
    private AllClassFragment allClassFragment = new AllClassFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. setUpMenu afterwards needs leftMenu and
        // resideMenu, which are assigned in initView, so both must already exist when it runs.
        setContentView(R.layout.activity_index);
        super.onCreate(savedInstanceState);

        setUpMenu();
        // Runs only on a fresh start; after recreation the fragment manager restores the previous
        // content fragment.
        if (savedInstanceState == null)
            changeFragment(new AllClassFragment());
        builder = new UIUpdateDialog.Builder(context);
        // Placeholder dialog that checkUpdate's download listener replaces with one built from
        // builder.
        dialog = new Dialog(context);
    }

    @Override
    protected String setTitle() {
        return "";
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void initView() {
        String launch = getIntent().getStringExtra("launch");
        // Only a start that carries a non-empty "launch" extra makes this update call. onResume
        // runs checkUpdate on every resume regardless of the extra.
        if (!TextUtils.isEmpty(launch)) {
            UmengUpdateAgent.update(context);
        }
        leftMenu = new LeftMenuView(context);
        resideMenu = new ResideMenu(this);
        receiver = new MenuReceiver();
        // The receiver listens for this action, and onReceive reads its int "menu" extra.
        IntentFilter filter = new IntentFilter("lu.jalvinor.index.menu");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void setListener() {
        leftMenu.setOnItemClickListener(new LeftMenuView.OnItemClickListener() {
            @Override
            public void onClick(
                    lu.jalvinor.phone.view.LeftMenuView.LeftMenuItemType type) {

                FragmentManager fm = getSupportFragmentManager();
                // Used only to work out which content fragment is showing; the result goes to the
                // next screen as the "fragment" extra.
                List<Fragment> fragments = fm.getFragments();
                String fromFragment = "fragment";
                switch (type) {
                    case MENU_ALL_CLASS:
                        changeFragment(allClassFragment);
                        break;
                    case MENU_MY_CLASS:
                        // The last matching fragment in the list wins. If none match, the default
                        // value "fragment" is sent.
                        for (Fragment f : fragments) {
                            if (f instanceof SettingFragment)
                                fromFragment = "settingfragment";
                            if (f instanceof CacheVideoFragment)
                                fromFragment = "cachevideofragment";
                            if (f instanceof AllClassFragment)
                                fromFragment = "allclassfragment";
                        }
                        // Logged-in users switch at once. Others go to LoginActivity for a
                        // REQUEST_LOGIN result, and H_CLOSE_MENU closes the menu 300 ms later.
                        if (LoginKeeper.getInstance().isLogin()) {
                            changeFragment(new MyClassFragment());
                        } else {
                            Intent intent = new Intent(context,
                                    LoginActivity.class);
                            intent.putExtra("fragment", fromFragment);
                            // The REQUEST_LOGIN result is handled in onActivityResult, which switches
                            // to my classes on RESULT_OK.
                            startActivityForResult(intent, REQUEST_LOGIN);
                            overridePendingTransition(R.anim.in_from_bottom,
                                    R.anim.not_move);
                            handler.sendEmptyMessageDelayed(H_CLOSE_MENU, 300);
                        }
                        break;
                    case MENU_DOWNLOAD:
                        changeFragment(new CacheVideoFragment());
                        break;
                    case MENU_SETTING:
                        changeFragment(new SettingFragment());
                        break;
                    case LOGIN:
                        // Only MyClassFragment is detected here, so any other visible fragment
                        // leaves the default value "fragment".
                        for (Fragment f : fragments) {
                            if (f instanceof MyClassFragment)
                                fromFragment = "myclassfragment";
                        }

                        Button nickname = (Button) LeftMenuView.findView().get("nickname");
                        // When logged out, the nickname button shows the placeholder text set by
                        // getUserMessage, so that text decides between the login screen and the
                        // profile screen.
                        if (nickname.getText().toString().equals("点我登录")) {
                            Intent intent = new Intent(context,
                                    LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_bottom,
                                    R.anim.not_move);
                            handler.sendEmptyMessageDelayed(H_CLOSE_MENU, 300);
                        } else {
                            Intent intent = new Intent(context,
                                    UserMessageActivity.class);
                            intent.putExtra("fragment", fromFragment);
                            // Request code 1 is not REQUEST_LOGIN, so onActivityResult here does
                            // not switch fragments for this result.
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.in_from_bottom,
                                    R.anim.not_move);
                            handler.sendEmptyMessageDelayed(H_CLOSE_MENU, 300);
                        }

                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        leftMenu.onResume();
        // These calls run on every resume. Returning from the login or profile screens therefore
        // redraws the menu header and sends the update check again.
        checkUpdate();
        getUserMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
    }

    private void setUpMenu() {

        WindowManager wm = getWindowManager();
        // The menu panel takes three quarters of the screen width, for example 810 px on a 1080 px
        // display.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (wm.getDefaultDisplay().getWidth() * 0.75),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        leftMenu.setLayoutParams(params);
        resideMenu.setBackground(R.drawable.bg_index);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        // Disabling right-direction swipes leaves only the left menu reachable by gesture.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setScaleValue(0.75f);
        resideMenu.setMenuView(leftMenu);
    }

    /**
     * 修改显示的内容为指定Fragment
     *
     * @param targetFragment
     */
    private void changeFragment(Fragment targetFragment) {
        // 要在替换之前执行
        resideMenu.clearIgnoredViewList();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
        // Closing after the commit means a choice made from the open menu lands straight on the
        // new content.
        resideMenu.closeMenu();
    }

    // 菜单打开关闭的监听
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {

        }

        @Override
        public void closeMenu() {

        }
    };

    private class MenuReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Values 0 to 3 map to all classes, my classes, downloads and settings. Any other
            // value, including -1 for a missing extra, is ignored. Each switch is posted to the
            // handler with a 100 ms delay rather than done inside onReceive.
            switch (intent.getIntExtra("menu", -1)) {
                case 0:
                    handler.sendEmptyMessageDelayed(JUMP_TO_AllCLASS, 100);
                    break;

                case 1:
                    handler.sendEmptyMessageDelayed(JUMP_TO_MYCLASS, 100);
                    break;
                case 2:
                    handler.sendEmptyMessageDelayed(JUMP_TO_DOWNLOAD, 100);
                    break;
                case 3:
                    handler.sendEmptyMessageDelayed(JUMP_TO_SETTING, 100);
                    break;
            }
        }
    }

    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    protected void getUserMessage() {
        MemberBean memberBean = LoginKeeper.getMember();
        Map<String, String> map = new HashMap<String, String>();
        String img_url = LoginKeeper.getMember().getAvatar_url();
        // When logged out, the header gets a placeholder nickname and signature and no avatar.
        // When logged in, it gets the member's nickname and avatar, plus the introduction or a
        // default line if the introduction is empty.
        if (!LoginKeeper.getInstance().isLogin()) {
            map.put("nickname", "点我登录");
            map.put("signal", "个性签名");
            map.put("img_url", null);
        } else {
            if (TextUtils.isEmpty(memberBean.getIntroducation())) {
                map.put("signal", "这位童鞋很懒什么也没留下哦~~");
            } else {
                map.put("signal", memberBean.getIntroducation());
            }
            map.put("nickname", memberBean.getNick_name());
            map.put("img_url", img_url);
        }
        // setUserMessage is called on the class rather than on leftMenu, so the header is updated
        // through static state.
        LeftMenuView.setUserMessage(map);
    }

    public void checkUpdate() {
        Map<String, String> map = new HashMap<String, String>();
        // app_type is sent as the string "1". The reply is read as JSON with the fields code,
        // result.version and result.is_update.
        map.put("app_type", "1");
        new YLRequest(IndexActivity.this) {
            @Override
            public void onFinish(String result) {
                {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // 1.查自身应用的版本号
                        PackageManager manager = getPackageManager();
                        PackageInfo info = manager.getPackageInfo(
                                getPackageName(), 0);
                        String version = info.versionName;

                        // 2.判断是否需要更新
                        if (jsonObject.getInt("code") == 1) {
                            // Reached only when code is 1. Other codes do nothing, while bad JSON
                            // or missing fields throw into the catch and are only logged.
                            JSONObject obj = jsonObject.optJSONObject("result");
                            String get_version = obj.getString("version");
                            int get_isUpdate = obj.getInt("is_update");
                            // An update needs is_update to be exactly 1. With local "1.2", server
                            // "1.3" and is_update 0, this test passes but the inner check starts
                            // no update. With is_update 1, an update is forced even when the
                            // versions match.
                            if (!get_version.equals(version)
                                    || get_isUpdate != 0) {
                                if (get_isUpdate == 1) {
                                    UmengUpdateAgent.forceUpdate(context);
                                    UmengUpdateAgent
                                            .setDownloadListener(new UmengDownloadListener() {
                                                @Override
                                                public void OnDownloadStart() {

                                                }

                                                @Override
                                                public void OnDownloadUpdate(
                                                        int progress) {
                                                    // Progress goes into the dialog title. Because of
                                                    // isShow, the dialog is built and shown only on the
                                                    // first callback.
                                                    builder.setTitle(progress + "");
                                                    if (!isShow) {
                                                        dialog = builder
                                                                .create();
                                                        dialog.show();
                                                        isShow = true;
                                                    }
                                                }

                                                @Override
                                                public void OnDownloadEnd(
                                                        int status, String file) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    UmengUpdateAgent
                                            .setDialogListener(new UmengDialogButtonListener() {
                                                @Override
                                                public void onClick(int status) {
                                                    switch (status) {
                                                        // A status of 6 from the update dialog ends the
                                                        // whole process through System.exit.
                                                        case 6:
                                                            System.exit(0);
                                                            break;
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.postNoDialog("/userApp/checkUpdate", map);
    }

    private long lastBackTime = 0;

    @Override
    public void onBackPressed() {

        // Back first closes an open menu; only when the menu is already closed does it ask for
        // confirmation before leaving.
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else {

            UIDialog.Builder builder = new UIDialog.Builder(context);
            builder.setTitle("确定要退出云路？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // The download service is stopped by its explicit class name before the
                    // activity closes.
                    Intent service = new Intent();
                    service.setClassName(context.getPackageName(),
                            DownLoadServer.class.getName());
                    stopService(service);

                    try {
                        // Any failure while pausing videos is swallowed, and the finally block
                        // still finishes the activity.
                        VideoDao.pauseAllVideo();
                    } catch (Exception e) {
                    } finally {
                        finish();
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Request code shared by the my-classes branch that starts LoginActivity and by
     * onActivityResult.
     */
    private static final int REQUEST_LOGIN = 17;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK login switches the content to my classes; a cancel leaves the current
        // fragment in place.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            changeFragment(new MyClassFragment());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

}
