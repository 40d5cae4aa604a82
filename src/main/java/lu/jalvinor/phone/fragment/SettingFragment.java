/*
 * Settings screen reached from a side menu: it shows and saves the wifi-only and push switches,
 * shows and clears cached data, starts update checks, links to the app market and opens the
 * feedback, about, login or profile screens. findView must run before the other hooks, since
 * initView, setListener and onResume use the views it binds. The two switches write WifiKeeper and
 * PushKeeper whenever they report a change. onResume redraws the login state each time the screen
 * returns, and the name button's text doubles as the login flag that the click listener reads.
 */
package lu.jalvinor.phone.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.special.ResideMenu.ResideMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.db.PushKeeper;
import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.AboutMeActivity;
import lu.jalvinor.phone.activity.FaceBackActivity;
import lu.jalvinor.phone.activity.LoginActivity;
import lu.jalvinor.phone.activity.UserMessageActivity;
import lu.jalvinor.phone.base.BaseMenuFragment;
import lu.jalvinor.phone.download.FileUtils;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.CircleImageView;
import lu.jalvinor.phone.view.SwitchButton;
import lu.jalvinor.phone.view.UIDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseMenuFragment {
    /**
     * Side menu taken from the hosting controller in initView; the left button opens it from the
     * left side.
     */
    private ResideMenu resideMenu;
    private TextView setting_wifi;
    private TextView setting_accept;
    private SwitchButton switchbutton_wifi;
    private SwitchButton switchbutton_accept;
    private TextView cacheSize;
    private TextView settingClearCache;
    private TextView setting_check_update;
    private TextView version_tv;
    private Button setting_user_name;
    private Button setting_face_back;
    private Button about_yunlu;
    private ImageLoader imageLoader;
    private CircleImageView headIV;

    @Override
    protected String setTitle() {
        return "设置";
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_setting;
    }

    @Override
    public void setLeftButtonResource(int resId) {
        super.setLeftButtonResource(resId);
    }

    @Override
    protected void findView() {
        setting_wifi = (TextView) rootView.findViewById(R.id.text_setting_wifi);
        setting_accept = (TextView) rootView.findViewById(R.id.text_setting_accept);

        cacheSize = (TextView) rootView.findViewById(R.id.setting_clear_cache_size);
        settingClearCache = (TextView) rootView.findViewById(R.id.setting_clear_cache);

        setting_check_update = (TextView) rootView.findViewById(R.id.setting_check_update);
        setting_user_name = (Button) rootView.findViewById(R.id.setting_user_name);
        setting_face_back = (Button) rootView.findViewById(R.id.setting_face_back);
        about_yunlu = (Button) rootView.findViewById(R.id.about_yunlu);
        headIV = (CircleImageView) rootView.findViewById(R.id.img_header);
        switchbutton_wifi = (SwitchButton) rootView.findViewById(R.id.switch_wifi);
        switchbutton_accept = (SwitchButton) rootView.findViewById(R.id.switch_accept);
        version_tv = (TextView) rootView.findViewById(R.id.version_tv);
    }

    @Override
    protected void initView() {
        setLeftButtonResource(R.drawable.icon_menu_n);
        resideMenu = getViewController().getResideMenu();
        (rootView.findViewById(R.id.left_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });

        // 判断switch开关 是开还是关
        if (WifiKeeper.getMember() == WifiKeeper.NO_SETTING) {
            WifiKeeper.setMember(WifiKeeper.JUST_WIFI);
            WifiKeeper.getInstance().write();
        }
        if (PushKeeper.getMember() == PushKeeper.NO_SETTING) {
            PushKeeper.setMember(PushKeeper.JUST_PUSH);
            PushKeeper.getInstance().write();
        }
        switchbutton_wifi.setChecked((WifiKeeper.getMember() == WifiKeeper.JUST_WIFI));
        switchbutton_accept.setChecked(PushKeeper.getMember() == PushKeeper.JUST_PUSH);
        // 显示版本信息
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The versionName of this app's own package is shown here, and checkUpdate later reads it
        // back from this label as the version it sends.
        String version = info.versionName;
        version_tv.setText(version);
    }

    @Override
    protected void initData() {
        setCacheSize();
    }

    @Override
    protected void setListener() {
        // All clickable rows share the one listener, which picks its action by view id.
        settingClearCache.setOnClickListener(listener);
        setting_check_update.setOnClickListener(listener);
        setting_wifi.setOnClickListener(listener);
        setting_accept.setOnClickListener(listener);
        setting_user_name.setOnClickListener(listener);
        setting_face_back.setOnClickListener(listener);
        (rootView.findViewById(R.id.to_market_ll)).setOnClickListener(listener);
        about_yunlu.setOnClickListener(listener);
        headIV.setOnClickListener(listener);
        // Each change the switch reports is written at once: checked maps to JUST_WIFI, unchecked
        // to NO_WIFI; the push switch below follows the same pattern.
        switchbutton_wifi
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            WifiKeeper.setMember(WifiKeeper.JUST_WIFI);
                        } else {
                            WifiKeeper.setMember(WifiKeeper.NO_WIFI);
                        }
                        WifiKeeper.getInstance().write();
                    }
                });
        switchbutton_accept
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            PushKeeper.setMember(PushKeeper.JUST_PUSH);
                        } else {
                            PushKeeper.setMember(PushKeeper.NO_PUSH);
                        }
                        PushKeeper.getInstance().write();
                    }
                });
    }

    /**
     * Created along with the fragment, so it exists before setListener attaches it. A fresh empty
     * Intent is made on each click and filled in only by the cases that open a screen.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.setting_clear_cache:

                    // Clearing runs only from the confirm button; the cancel button just closes
                    // the dialog.
                    UIDialog.Builder builder = new UIDialog.Builder(context);
                    builder.setTitle("确定要清除应用缓存吗？\n（该操作会删除所有缓存课程）");
                    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            clearCache();
                        }
                    });
                    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        // 取消按钮
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
                case R.id.text_setting_wifi:
                    // The state is read before toggle(), so the stored value is the new state:
                    // unchecked before means checked now, stored as JUST_WIFI. This matches what
                    // the switch listener writes for the same new state.
                    boolean isChecked = switchbutton_wifi.isChecked();
                    switchbutton_wifi.toggle();

                    // 允许非wifi网络下加载视频
                    if (isChecked == false) {
                        WifiKeeper.setMember(WifiKeeper.JUST_WIFI);
                    } else {
                        WifiKeeper.setMember(WifiKeeper.NO_WIFI);
                    }
                    WifiKeeper.getInstance().write();
                    break;

                case R.id.text_setting_accept:
                    // The push row only flips the switch; saving is left to the switch's change
                    // listener.
                    switchbutton_accept.toggle();
                    break;

                case R.id.setting_check_update:
                    // A result of 0 is treated as no connection; otherwise Umeng's update agent
                    // runs its own check instead of checkUpdate below.
                    if ((NetworkAvailable.isNetworkAvailable(context)) == 0) {
                        UIToast.showCentral(context, "请检查网络连接！");
                    } else {
                        UmengUpdateAgent.forceUpdate(context);
                    }
                    break;

                case R.id.to_market_ll:
                    // judgeMarket returns true when nothing can open the link, so !noMarket means
                    // a handler exists. The try still catches a failed start and shows the same
                    // toast.
                    Intent marketIntent = getMarketIntent(context);
                    boolean noMarket = judgeMarket(context, marketIntent);

                    if (!noMarket) {
                        try {
                            startActivity(marketIntent);
                        } catch (Exception e) {
                            UIToast.show(context, "您的手机未安装应用市场!");
                        }
                    } else {
                        UIToast.show(context, "您的手机未安装应用市场!");
                    }

                    break;

                case R.id.setting_face_back:
                    intent.setClass(context, FaceBackActivity.class);
                    startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case R.id.about_yunlu:
                    intent.setClass(context, AboutMeActivity.class);
                    startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;

                case R.id.setting_user_name:
                    // 设置显示动态或点击登陆
                    if (setting_user_name.getText().toString().equals("点击登录")) {
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                        context.overridePendingTransition(
                                R.anim.in_from_bottom,
                                R.anim.not_move);
                    } else {
                        intent.setClass(context, UserMessageActivity.class);
                        startActivity(intent);
                        context.overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                    break;

                case R.id.img_header:
                    // 设置显示动态或点击登陆
                    if (setting_user_name.getText().toString().equals("点击登录")) {
                        intent.setClass(context, LoginActivity.class);
                        startActivity(intent);
                        context.overridePendingTransition(
                                R.anim.in_from_bottom, R.anim.not_move);
                    } else {
                        intent.setClass(context, UserMessageActivity.class);
                        startActivity(intent);
                        context.overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                    break;
            }
        }
    };

    /**
     * Posts the shown version to /userApp/check_version when a network is present. Code "2" opens
     * a dialog with the server's msg, any other code toasts that the app is current, and a JSON
     * error is only logged. It reads version_tv, so it needs initView to have run.
     */
    public void checkUpdate() {
        final String version = version_tv.getText().toString();
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "1");
        map.put("version", version);

        if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
            new YLRequest(context) {

                @Override
                public void onFinish(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        if (code.equals("2")) {
                            UIDialog.Builder builders = new UIDialog.Builder(SettingFragment.this.context);
                            builders.setTitle("发现新版本");
                            builders.setMessage(jsonObject.getString("msg"));

                            // The positive button (以后再说) only closes the dialog; the negative one
                            // (现在更新) closes it and opens the market when a handler exists.
                            builders.setPositiveButton("以后再说",
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            builders.setNegativeButton("现在更新",
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent marketIntent = getMarketIntent(SettingFragment.this.context);
                                            boolean noMarket = judgeMarket(SettingFragment.this.context, marketIntent);

                                            if (!noMarket) {
                                                startActivity(marketIntent);
                                            } else {
                                                UIToast.show(SettingFragment.this.context, "您的手机未安装应用市场!");
                                            }
                                        }
                                    });

                            builders.create().show();
                        } else {
                            UIToast.showCentral(SettingFragment.this.context, "已是最新版本");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.postNoDialog("/userApp/check_version", map);
        } else {
            UIToast.showCentral(context, "网络错误");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts Umeng page timing; it pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("MainScreen");
        // Redrawn on every resume, so coming back from login or logout updates the row. Logged out
        // shows 点击登录 in grey, right-aligned, with the default head. Logged in loads the avatar URL
        // through the image loader and shows the nickname in dark grey.
        if (!LoginKeeper.getInstance().isLogin()) {
            // 设置未登录模式
            setting_user_name.setText("点击登录");
            setting_user_name.setTextColor(Color.parseColor("#999999"));
            setting_user_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            headIV.setImageResource(R.drawable.icon_default_head);
        } else {
            imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(LoginKeeper.getMember().getAvatar_url(), headIV);

            setting_user_name.setText(LoginKeeper.getMember().getNick_name());
            setting_user_name.setTextColor(Color.parseColor("#333333"));
            setting_user_name.setGravity(Gravity.CENTER_VERTICAL);

        }
    }

    // 获取缓存大小
    private void setCacheSize() {

        // getTotalSpace gives the byte count shown; zero is written as 0B directly, and anything
        // else goes through formatDataSize.
        long size = FileUtils.getTotalSpace();
        if (size == 0) {
            cacheSize.setText("0B");
        } else {
            cacheSize.setText(lu.jalvinor.lib.util.Math.formatDataSize(size));
        }
    }

    // 清除所有缓存
    private void clearCache() {
        // Deletes the internal cache directory, then the external one, then the video.db database
        // file and whatever FileUtils.clearCache removes. It then recomputes the size label so it
        // shows the cleared state.
        File file = getActivity().getCacheDir();
        if (file != null) {
            // File.delete removes only empty directories, so the contents go first.
            FileUtils.deleteFile(file);
            if (file.delete()) {
                file.deleteOnExit();
            }
        }
        // getExternalCacheDir returns null when external storage is not available, hence the
        // check.
        file = getActivity().getExternalCacheDir();
        if (file != null) {
            FileUtils.deleteFile(file);
            if (file.delete()) {
                file.deleteOnExit();
            }
        }
        // video.db is a single file, so it is deleted without the deleteFile pass that the
        // directories need.
        file = getActivity().getDatabasePath("video.db");
        if (file != null) {
            if (file.delete()) {
                file.deleteOnExit();
            }
        }
        FileUtils.clearCache();
        setCacheSize();
        UIToast.show(context, "清除成功");
    }

    /**
     * 打开应用市场方法
     *
     * @param context 当前activity
     * @return intent市场跳转Intent
     */
    public static Intent getMarketIntent(Context context) {
        String packageName = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * 判断是否有应用市场
     *
     * @param context context 当前activity
     * @param intent  intent市场跳转Intent
     * @return boolean true为没有，false为有
     */
    public static boolean judgeMarket(Context context, Intent intent) {
        // Only the number of matching activities matters here. The result is inverted: true means
        // no activity can handle the intent, false means at least one can.
        List<ResolveInfo> infos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (infos == null || infos.size() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * 启动应用市场
     *
     * @param mContext  context 当前activity
     * @param marketUrl 市场url
     */
    public static void startMarket(Context mContext, String marketUrl) {
        Uri uri = Uri.parse(marketUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the market open from any Context, not only from an activity; marketUrl is
        // parsed exactly as given.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the page timing opened in onResume under the same name.
        MobclickAgent.onPageEnd("MainScreen");
    }

}
