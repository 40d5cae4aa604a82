/*
 * Builds a themed dialog around a PickerView that lists region names fetched from
 * /region/getRegions, and keeps the picked region in a static map read through Builder.getMessage.
 * create inflates the layout, hides the title or any button whose text is empty, wires up the
 * buttons and starts the request; the picker is filled only when onFinish runs. Each pick in the
 * picker, and the middle region chosen when the data arrives, goes through select, which
 * overwrites the shared map. The result therefore belongs to whichever picker changed it last.
 */
package lu.jalvinor.phone.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.RegionBean;

/**
 * 地区选择框：地区列表取自 /region/getRegions，用 view_picker_dialog 中的 PickerView 选择。
 */
public class UIPickerRegionDialog extends Dialog {

    public UIPickerRegionDialog(Context context) {
        super(context);
    }

    public UIPickerRegionDialog(Context context, int theme) {
        super(context, theme);
    }

    protected UIPickerRegionDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Context context;
        private CharSequence title;
        private String positiveText;
        private String negativeText;
        private OnClickListener pListener;
        private OnClickListener nListener;
        private PickerView pickerView;
        /**
         * Holds the regions from the latest response. It stays empty until one arrives, and the
         * button check in setButton tests exactly that.
         */
        private final List<RegionBean> regions = new ArrayList<RegionBean>();
        /**
         * Static like UIPickerDialog's result: "city_id" (decimal string) and "city_name" of the
         * region shown in the middle of the latest picker. Set as soon as the regions arrive.
         */
        private static final Map<String, String> message = new HashMap<String, String>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.pListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.nListener = listener;
            return this;
        }

        public UIPickerRegionDialog create() {
            final UIPickerRegionDialog dialog = new UIPickerRegionDialog(context, R.style.Dialog);
            View contentView = View.inflate(context, R.layout.view_picker_dialog, null);
            TextView titleTV = (TextView) contentView.findViewById(R.id.title_tv);
            if (!TextUtils.isEmpty(title)) {
                titleTV.setText(title);
            } else {
                titleTV.setVisibility(View.GONE);
                contentView.findViewById(R.id.tag1).setVisibility(View.GONE);
            }
            pickerView = (PickerView) contentView.findViewById(R.id.picker_choose);
            // The picker holds an empty list until onFinish supplies the names.
            pickerView.setData(new ArrayList<String>());
            pickerView.setOnSelectListener(new PickerView.onSelectListener() {
                @Override
                public void onSelect(String text) {
                    // Names are matched back to beans by text, so when two regions share a name
                    // the first one wins.
                    for (RegionBean bean : regions) {
                        if (bean.getName().equals(text)) {
                            select(bean);
                            break;
                        }
                    }
                }
            });
            // Only the negative button waits for regions (needsRegion true); the positive one acts
            // at once.
            setButton(dialog, (Button) contentView.findViewById(R.id.positiveButton), positiveText, pListener,
                    DialogInterface.BUTTON_POSITIVE, false);
            setButton(dialog, (Button) contentView.findViewById(R.id.negativeButton), negativeText, nListener,
                    DialogInterface.BUTTON_NEGATIVE, true);
            // The divider tag2 is kept only when both buttons are shown.
            if (TextUtils.isEmpty(positiveText) || TextUtils.isEmpty(negativeText)) {
                contentView.findViewById(R.id.tag2).setVisibility(View.GONE);
            }
            dialog.setContentView(contentView);
            // The request starts before the dialog is shown; its callback fills this Builder's
            // picker whenever it returns.
            getRegions();
            return dialog;
        }

        /**
         * The negative slot confirms (callers put "完成" there); it waits until the regions have
         * loaded so that a region is always selected when its listener runs.
         */
        private void setButton(final UIPickerRegionDialog dialog, Button button, String text,
                               final OnClickListener listener, final int which, final boolean needsRegion) {
            // An empty text hides the button and leaves it with no click listener.
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While no regions have loaded, the click only shows a toast and the dialog
                    // stays open.
                    if (needsRegion && regions.isEmpty()) {
                        UIToast.show(context, "正在加载地区，请稍候");
                    } else if (listener == null) {
                        dialog.dismiss();
                    } else {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }

        /**
         * Static because it writes the static map. The id is stored as decimal text: id 12 gives
         * "12".
         */
        private static void select(RegionBean bean) {
            message.put("city_id", String.valueOf(bean.getId()));
            message.put("city_name", bean.getName());
        }

        /**
         * The context must be an Activity, since it is cast for YLRequest; any other Context
         * throws a ClassCastException here.
         */
        private void getRegions() {
            Map<String, String> map = new HashMap<String, String>();
            new YLRequest((Activity) context) {
                @Override
                public void onFinish(String result) {
                    List<RegionBean> list = new ArrayList<RegionBean>();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A code other than 1, a parse error or an empty result array all leave
                        // list empty and end in the toast below.
                        if (jsonObject.getInt("code") == 1) {
                            JSONArray resultArr = jsonObject.getJSONArray("result");
                            for (int i = 0; i < resultArr.length(); i++) {
                                JSONObject obj = resultArr.getJSONObject(i);
                                RegionBean bean = new RegionBean();
                                bean.setId(obj.getInt("id"));
                                bean.setName(obj.getString("name"));
                                list.add(bean);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (list.isEmpty()) {
                        UIToast.show(context, "哎呦，网络不够顺畅哦~~");
                        return;
                    }
                    // When a response brings nothing, the earlier regions stay in place, because
                    // the early return comes before this clear.
                    regions.clear();
                    regions.addAll(list);
                    List<String> names = new ArrayList<String>();
                    for (RegionBean bean : regions) {
                        names.add(bean.getName());
                    }
                    // PickerView starts on the middle item; the default selection matches it.
                    pickerView.setData(names);
                    // With 5 names, index 2 is selected; with 4 names, index 2 as well.
                    select(regions.get(names.size() / 2));
                }
            }.postNoDialog("/region/getRegions", map);
        }

        /**
         * @return 选中的地区："city_id"（十进制字符串）、"city_name"
         */
        public static Map<String, String> getMessage() {
            // Returns the shared map itself, so later picks change what a caller already holds. It
            // is empty until the first select.
            return message;
        }
    }
}
