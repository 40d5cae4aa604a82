/*
 * Drives three WheelViews as a year, month and day picker, with years running from 1900 to the
 * current year. The constructor collects the wheels depth-first from the given view and adds new
 * ones to it when fewer than three are found. initDateTimePicker must run before getTime, because
 * it installs the adapters and current items. Wheel indexes are offsets: the year index is the
 * year minus 1900, the month index is the 0-based month, and the day index is the day minus 1. A
 * listener on the year and month wheels rebuilds the day adapter whenever the month length
 * changes.
 */
package lu.jalvinor.phone.view.date;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lu.jalvinor.phone.view.widget.OnWheelChangedListener;
import lu.jalvinor.phone.view.widget.WheelAdapter;
import lu.jalvinor.phone.view.widget.WheelView;

/**
 * 年、月、日三个滚轮组成的日期选择（生日）。
 * 使用 timepicker 布局里的三个 WheelView（按顺序为年、月、日）；布局里没有时在其中按此顺序添加。
 */
public class WheelMain {

    private static final int START_YEAR = 1900;

    /** 屏幕高度（px），用来决定滚轮文字大小；为 0 时使用默认字号 */
    public int screenheight;

    private final View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    /**
     * Read once, when the object is built; the year wheel ends at this value.
     */
    private final int endYear = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * @param view 由 R.layout.timepicker 生成的 View
     * @param type 1 = 只选日期（年-月-日）
     */
    public WheelMain(View view, int type) {
        this.view = view;
        List<WheelView> wheels = new ArrayList<WheelView>();
        // Depth-first order means the first three WheelViews in layout order become year, month
        // and day.
        findWheels(view, wheels);
        // New wheels go into the root view itself, so that view must be a ViewGroup; each gets an
        // equal share of the width.
        while (wheels.size() < 3 && view instanceof ViewGroup) {
            WheelView wheel = new WheelView(view.getContext());
            ((ViewGroup) view).addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            wheels.add(wheel);
        }
        // This is reached only when the view is not a ViewGroup and holds fewer than three wheels,
        // for example a lone WheelView.
        if (wheels.size() < 3) {
            throw new IllegalArgumentException("timepicker view needs room for three wheels");
        }
        wv_year = wheels.get(0);
        wv_month = wheels.get(1);
        wv_day = wheels.get(2);
    }

    private static void findWheels(View v, List<WheelView> out) {
        if (v instanceof WheelView) {
            out.add((WheelView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                findWheels(group.getChildAt(i), out);
            }
        }
    }

    public View getView() {
        return view;
    }

    /**
     * 初始化滚轮
     *
     * @param year  年
     * @param month 月，从 0 开始（同 Calendar.MONTH），超出 0-11 时取边界值
     * @param day   日，超出当月天数时取边界值
     * @param h     时（日期模式下不用）
     * @param m     分（日期模式下不用）
     */
    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        // The year and month are clamped first so that daysIn gets valid values: (2023, 1, 31)
        // becomes 28 February 2023, day index 27.
        year = Math.max(START_YEAR, Math.min(endYear, year));
        month = Math.max(0, Math.min(11, month));
        day = Math.max(1, Math.min(daysIn(year, month), day));

        if (screenheight > 0) {
            // The integer division happens first: a height of 1920 gives 19 * 3 = 57.
            float textSize = (screenheight / 100) * 3;
            wv_year.setTextSize(textSize);
            wv_month.setTextSize(textSize);
            wv_day.setTextSize(textSize);
        }

        wv_year.setAdapter(new NumberAdapter(START_YEAR, endYear, "年"));
        // The year wheel stops at its ends, while the month and day wheels wrap around.
        wv_year.setCyclic(false);
        wv_year.setCurrentItem(year - START_YEAR);

        wv_month.setAdapter(new NumberAdapter(1, 12, "月"));
        wv_month.setCyclic(true);
        wv_month.setCurrentItem(month);

        wv_day.setAdapter(new NumberAdapter(1, daysIn(year, month), "日"));
        wv_day.setCyclic(true);
        wv_day.setCurrentItem(day - 1);

        // The day wheel follows the length of the chosen month (leap years included).
        OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Both wheels are read on every change, so it does not matter which one moved.
                int days = daysIn(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem());
                if (wv_day.getAdapter().getItemsCount() != days) {
                    int dayIndex = wv_day.getCurrentItem();
                    wv_day.setAdapter(new NumberAdapter(1, days, "日"));
                    // The day stays where it was when it still fits, or else moves to the last
                    // day. Going from 31 January to February 2021 gives min(30, 27) = 27, which is
                    // the 28th.
                    wv_day.setCurrentItem(Math.min(dayIndex, days - 1));
                }
            }
        };
        wv_year.addChangingListener(dayUpdater);
        wv_month.addChangingListener(dayUpdater);
    }

    private static int daysIn(int year, int month0) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current date's fields so that only the given year and month count;
        // month0 is 0-based, as in Calendar.
        c.clear();
        c.set(year, month0, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return 选中的日期，格式 "年-月-日"，月份从 1 开始，例如 "1990-3-15"
     */
    public String getTime() {
        StringBuilder sb = new StringBuilder();
        sb.append(wv_year.getCurrentItem() + START_YEAR).append("-")
                .append(wv_month.getCurrentItem() + 1).append("-")
                .append(wv_day.getCurrentItem() + 1);
        return sb.toString();
    }

    /** min..max 的数字，显示时带单位 */
    private static class NumberAdapter implements WheelAdapter {
        private final int min;
        private final int max;
        private final String unit;

        NumberAdapter(int min, int max, String unit) {
            this.min = min;
            this.max = max;
            this.unit = unit;
        }

        @Override
        public String getItem(int index) {
            return (min + index) + unit;
        }

        @Override
        public int getItemsCount() {
            // The count includes both ends: 1..31 gives 31 items.
            return max - min + 1;
        }

        @Override
        public int getMaximumLength() {
            // This is the digits of max plus the unit's length: max 31 with "日" gives 3.
            return String.valueOf(max).length() + unit.length();
        }
    }
}
