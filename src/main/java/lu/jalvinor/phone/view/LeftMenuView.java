/*
 * Side menu with a user header (avatar, nickname, signature) and four navigation buttons, of which
 * exactly one is marked selected. The header views and the most recently built instance are kept
 * in static fields, so the static setUserMessage and findView, and setFragmentShow, act on
 * whichever menu was constructed last. Taps go to one OnItemClickListener as a LeftMenuItemType.
 * Navigation taps also move the selection, while header taps only report LOGIN.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.phone.R;

public class LeftMenuView extends LinearLayout {

    /**
     * Static, so every construction overwrites these three; the static methods below throw a
     * NullPointerException if no menu has been built yet.
     */
    private static ImageView headerIV;
    private static TextView signatureTV;
    private static Button nickName;
    private Button menuAllClass;
    private Button menuMyClass;
    private Button menuDownLoad;
    private Button menuSetting;
    /**
     * Makes initData apply the default all-classes selection once per instance; after that,
     * initData, and so onResume, leaves the selection alone.
     */
    private boolean firstInit = true;

    private OnItemClickListener listener;

    private static ImageLoader imageLoader;

    public enum LeftMenuItemType {
        LOGIN,
        MENU_ALL_CLASS,
        MENU_MY_CLASS,
        MENU_DOWNLOAD,
        MENU_SETTING
    }

    /**
     * Both constructors set this. setFragmentShow works through this field, not through the
     * receiver, so it acts on the most recently built menu.
     */
    private static LeftMenuView leftMenuView=null;// 唯一实例

    public LeftMenuView(Context context) {
        super(context);
        leftMenuView=this;
        initViews(context);
    }

    public LeftMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftMenuView=this;
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating into this view attaches the layout's children, which the findViewById calls
        // below then find.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_left_menu, this);
        headerIV = (ImageView) findViewById(R.id.img_header);
        signatureTV = (TextView) findViewById(R.id.signature_tv);
        nickName = (Button) findViewById(R.id.name_btn);
        menuAllClass = (Button) findViewById(R.id.menu_all_c_btn);
        menuMyClass = (Button) findViewById(R.id.menu_my_c_btn);
        menuDownLoad = (Button) findViewById(R.id.menu_download_btn);
        menuSetting = (Button) findViewById(R.id.menu_setting_btn);
        // initData must come after the buttons are found, because setSelectedItem dereferences all
        // four.
        initData();
        setListener();
    }

    private void initData() {
        if (firstInit) {
            setSelectedItem(LeftMenuItemType.MENU_ALL_CLASS);
            firstInit = false;
        }
    }

    private void setListener() {
        // listener is used without a null check, so setOnItemClickListener must run before the
        // user can tap any entry.
        nickName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(LeftMenuItemType.LOGIN);
            }
        });
        headerIV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(LeftMenuItemType.LOGIN);
            }
        });

        menuAllClass.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is told first and the button is marked afterwards, so during the
                // callback the buttons still show the previous selection.
                listener.onClick(LeftMenuItemType.MENU_ALL_CLASS);
                setSelectedItem(LeftMenuItemType.MENU_ALL_CLASS);
            }
        });
        menuMyClass.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(LeftMenuItemType.MENU_MY_CLASS);
                setSelectedItem(LeftMenuItemType.MENU_MY_CLASS);
            }
        });
        menuDownLoad.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(LeftMenuItemType.MENU_DOWNLOAD);
                setSelectedItem(LeftMenuItemType.MENU_DOWNLOAD);
            }
        });
        menuSetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(LeftMenuItemType.MENU_SETTING);
                setSelectedItem(LeftMenuItemType.MENU_SETTING);
            }
        });
    }

    /**
     * Exactly one button is selected for a navigation type; passing LOGIN clears all four, since
     * it matches none of them.
     */
    private void setSelectedItem(LeftMenuItemType type) {
        menuAllClass.setSelected(type == LeftMenuItemType.MENU_ALL_CLASS);
        menuMyClass.setSelected(type == LeftMenuItemType.MENU_MY_CLASS);
        menuDownLoad.setSelected(type == LeftMenuItemType.MENU_DOWNLOAD);
        menuSetting.setSelected(type == LeftMenuItemType.MENU_SETTING);
    }

    public void onResume() {
        initData();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the keys nickname, signal and img_url. Example: a null or empty img_url shows the
     * default head drawable; otherwise the shared ImageLoader loads that URL into the header view.
     */
    public static void setUserMessage(Map<String, String> map) {
        nickName.setText(map.get("nickname"));
        signatureTV.setText(map.get("signal"));
        if (!TextUtils.isEmpty(map.get("img_url"))) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(map.get("img_url"), headerIV);
        } else {
            headerIV.setImageResource(R.drawable.icon_default_head);
        }
    }

    /**
     * Returns the static nickname Button under key nickname and the header ImageView under key
     * headerIV; both are null until a menu has been built.
     */
    public static Map<String, Object> findView() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("nickname", nickName);
        map.put("headerIV", headerIV);
        return map;
    }

    public interface OnItemClickListener {
        void onClick(LeftMenuItemType type);
    }

    /**
     * 设置Fragment显示情况
     *根据显示的Fragment选中相应的按钮
     * @param position  当前显示的fragment
     */

    public void setFragmentShow(int position){
        // Positions 0 to 3 map to all classes, my classes, download and setting; any other
        // position leaves the selection unchanged.
        switch (position){
            case 0:
                leftMenuView.setSelectedItem(LeftMenuItemType.MENU_ALL_CLASS);
                break;
            case 1:
                leftMenuView.setSelectedItem(LeftMenuItemType.MENU_MY_CLASS);
                break;
            case 2:
                leftMenuView.setSelectedItem(LeftMenuItemType.MENU_DOWNLOAD);
                break;
            case 3:
                leftMenuView.setSelectedItem(LeftMenuItemType.MENU_SETTING);
                break;
        }
    }
}
