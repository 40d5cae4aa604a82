/*
 * Shows a dimmed overlay holding a white two-column panel: the left list has the top-level careers
 * from setData, and the right list has the sub-directions of the highlighted career, headed by a
 * "全部" row that stands for that career. Clicking a career with no sub-directions, or any
 * right-hand row, goes through choose, which records the id, passes the id and name to
 * TeacherListActivity.setCareerId, calls getTeacherList(0) and hides the menu. Clicking a career
 * that has sub-directions only moves the highlight through showChildren. Both adapters read the
 * shared mData, children, parentPosition and chosenId, so each change to these is followed by
 * notifyDataSetChanged.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lu.jalvinor.phone.activity.TeacherListActivity;
import lu.jalvinor.phone.bean.RegionBean;

/**
 * 导师职业分类菜单：左边一级职业，右边所选职业的二级方向。
 * 选中没有下级的职业或某个方向后，导师列表按它重新加载，菜单收起。
 */
public class TeacherCategoriseMenu extends RelativeLayout {

    private static final int COLOR_CHOSEN = Color.parseColor("#ce3a46");
    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_PARENT_BG = Color.parseColor("#F2F2F2");

    /** 0 隐藏，1 显示 */
    private int isShow = 0;
    /**
     * Each map holds the career under key "1" and an optional list of its sub-directions under
     * "2"; setData copies the entries in, and the caller's list itself is not kept.
     */
    private final List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    /** The parent row whose children are listed on the right. */
    private int parentPosition = 0;
    /** Career id last picked; 0 is "全部职业". */
    private int chosenId = 0;
    /**
     * Right-hand rows: a made-up "全部" entry at index 0, then the sub-directions of the career at
     * parentPosition. The list is empty when that career has none.
     */
    private final List<RegionBean> children = new ArrayList<RegionBean>();
    private ItemAdapter parentAdapter;
    private ItemAdapter childAdapter;
    private ListView childList;

    public TeacherCategoriseMenu(Context context) {
        super(context);
        initView(context);
    }

    public TeacherCategoriseMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TeacherCategoriseMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.parseColor("#80000000"));
        setVisibility(GONE);
        // A tap on the dimmed area below the lists closes the menu.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setBackgroundColor(Color.WHITE);
        // Being clickable, the panel takes taps itself, so they do not reach the backdrop listener
        // that hides the menu.
        panel.setClickable(true);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ListView parentList = new ListView(context);
        parentList.setBackgroundColor(COLOR_PARENT_BG);
        parentAdapter = new ItemAdapter(true);
        parentList.setAdapter(parentAdapter);
        // Both columns have width 0 and weight 1, so they split the width evenly.
        panel.addView(parentList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        childList = new ListView(context);
        childAdapter = new ItemAdapter(false);
        childList.setAdapter(childAdapter);
        panel.addView(childList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        parentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RegionBean bean = getParentBean(position);
                List<RegionBean> list = getChildBeans(position);
                // A career without sub-directions is chosen at once; otherwise the click only
                // opens its sub-directions on the right.
                if (list.isEmpty()) {
                    choose(bean.getId(), bean.getName());
                } else {
                    showChildren(position);
                }
            }
        });
        childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // "全部" picks the parent career itself.
                    RegionBean bean = getParentBean(parentPosition);
                    choose(bean.getId(), bean.getName());
                } else {
                    // The position maps straight into children, because the "全部" row also sits at
                    // index 0 there.
                    RegionBean bean = children.get(position);
                    choose(bean.getId(), bean.getName());
                }
            }
        });
    }

    /**
     * A plain flag. hide resets it to 0, and only setIsShow sets other values; this class never
     * makes itself visible.
     */
    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    /**
     * 设置数据：每项 "1" 为一级职业（RegionBean），"2" 为其下级方向（List&lt;RegionBean&gt;）
     */
    public void setData(List<Map<String, Object>> list) {
        // Replaces the rows and moves the highlight back to the first career. With an empty list,
        // showChildren(0) leaves the right column invisible.
        mData.clear();
        mData.addAll(list);
        showChildren(0);
    }

    private RegionBean getParentBean(int position) {
        return (RegionBean) mData.get(position).get("1");
    }

    @SuppressWarnings("unchecked")
    private List<RegionBean> getChildBeans(int position) {
        Object list = mData.get(position).get("2");
        // A missing "2" entry reads as an empty list, so a career without sub-directions needs no
        // such key.
        return list == null ? new ArrayList<RegionBean>() : (List<RegionBean>) list;
    }

    private void showChildren(int position) {
        parentPosition = position;
        children.clear();
        // The size check keeps an empty mData from failing at position 0.
        if (position < mData.size() && !getChildBeans(position).isEmpty()) {
            // The "全部" row reuses the parent's id, so choosing it filters by the whole career.
            RegionBean all = new RegionBean();
            all.setId(getParentBean(position).getId());
            all.setName("全部");
            children.add(all);
            children.addAll(getChildBeans(position));
        }
        // INVISIBLE rather than GONE keeps this column's half of the width, so the left list does
        // not stretch across the panel.
        childList.setVisibility(children.isEmpty() ? INVISIBLE : VISIBLE);
        parentAdapter.notifyDataSetChanged();
        childAdapter.notifyDataSetChanged();
    }

    private void choose(int id, String name) {
        // chosenId decides which right-hand row is drawn highlighted.
        chosenId = id;
        parentAdapter.notifyDataSetChanged();
        childAdapter.notifyDataSetChanged();
        // The id and name are stored in TeacherListActivity before the reload, so
        // getTeacherList(0) runs with the new career.
        TeacherListActivity.setCareerId(id, name);
        TeacherListActivity.getTeacherList(0);
        hide();
    }

    private void hide() {
        setVisibility(GONE);
        setIsShow(0);
    }

    /**
     * One adapter class serves both columns: isParent picks mData or children as the row source
     * and decides which highlight rule applies.
     */
    private class ItemAdapter extends BaseAdapter {
        private final boolean isParent;

        ItemAdapter(boolean isParent) {
            this.isParent = isParent;
        }

        @Override
        public int getCount() {
            return isParent ? mData.size() : children.size();
        }

        @Override
        public Object getItem(int position) {
            return isParent ? getParentBean(position) : children.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are bare TextViews, so a recycled convertView is reused as it is, and only its
            // text and colours are set again below.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(getContext());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                // The left padding is 1.5 times the rest: with 12 dp that is 18 dp on the left and
                // 12 dp elsewhere.
                tv.setPadding(pad + pad / 2, pad, pad, pad);
                tv.setSingleLine(true);
            }
            RegionBean bean = (RegionBean) getItem(position);
            tv.setText(bean.getName());
            boolean chosen;
            if (isParent) {
                // A parent row is highlighted for being the open one, not by chosenId, so the left
                // column shows which career the right column belongs to.
                chosen = position == parentPosition;
                tv.setBackgroundColor(chosen ? Color.WHITE : COLOR_PARENT_BG);
            } else {
                // Row 0 ("全部") carries the parent's id, so it lights up when the parent itself
                // was picked.
                chosen = bean.getId() == chosenId;
            }
            tv.setTextColor(chosen ? COLOR_CHOSEN : COLOR_TEXT);
            return tv;
        }
    }
}
