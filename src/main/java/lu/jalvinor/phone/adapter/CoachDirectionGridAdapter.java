/*
 * Shows one region group's tags as a grid of toggle buttons. The chosen tags go into a static list
 * shared by every grid instance, so choices from all groups end up in one result. setTagBg stores
 * an earlier selection and arms a flag; the next getView of any grid copies that selection into
 * the result list. Each cell is then drawn red and marked clicked if its name is in that list.
 * Clicks toggle a cell's look and add or remove tags by name, getTagList hands out the live shared
 * list, and clearList empties it.
 */
package lu.jalvinor.phone.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.RegionBean;
import lu.jalvinor.phone.view.ChooseTextView;

/**
 * 教练地区分类：点击后分类栏目显示的二级栏目（GridView）Adapter
 * 该Adapter显示内容分为GridView布局中的Items的TextView  标题
 * 和中心点（地区）  Items的ID
 */
public class CoachDirectionGridAdapter extends BaseAdapter {
    /**
     * Static, so it outlives each adapter. getTagList returns this same list object, not a copy.
     */
    private static List<RegionBean> result_list = new ArrayList<>();//最终选中的标签集
    private List<RegionBean> list;
    private Context context;
    /**
     * The earlier selection passed in through setTagBg(). It is copied into result_list once, and
     * items are then drawn from result_list.
     */
    private static List<RegionBean> tagList = new ArrayList<>();

    /**
     * Shared by all instances: after setTagBg(), only the first getView() call of any grid copies
     * tagList into result_list.
     */
    static boolean addOld = true;

    //获取Adapter
    public CoachDirectionGridAdapter(Context context, List<RegionBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).hashCode();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so each cell gets its
        // own holder and click listener.
        final Horder horder = new Horder();
        View view = View.inflate(context, R.layout.item_cd_gridview, null);

        horder.textView = (ChooseTextView) view.findViewById(R.id.item_grid_title);
        horder.textView.setText(list.get(position).getName());
        // The view's ID is set to the region ID, and the click handler later reads it back as the
        // ID of the tag it adds.
        horder.textView.setId(list.get(position).getId());

        //将逻辑设置为：填充标签列表时先根据之前用户的选择改变TextView的状态
        //之后再根据用户点击的变化改变
        if (addOld) {
            //还原用户的选择
            result_list.addAll(tagList);
            // Cleared here so the restore runs once per setTagBg call rather than once per cell.
            addOld = false;
        }
        //根据当前已选中的标签来填充按钮的背景
        for(int i = 0; i < result_list.size(); i++) {
            // Matching is by name, not ID. If result_list is empty the loop does not run, and the
            // background and click state stay as the layout sets them.
            if(result_list.get(i).getName().equals(list.get(position).getName())) {
                Drawable drawable = parent.getResources().getDrawable(R.drawable.border_edit_line_red);
                horder.textView.setBackground(drawable);
                horder.textView.setIsClick(1);
                break;
            }
            // Runs for each non-matching entry met before a match or the end of the list,
            // resetting the cell to the plain look. A later match in the loop overrides it.
            Drawable drawable = parent.getResources().getDrawable(R.drawable.border_edit_line);
            horder.textView.setBackground(drawable);
            horder.textView.setIsClick(0);
        }

        horder.textView.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                //判断用户是点击选中还是取消选中
                if (horder.textView.getIsClick() == 1) {
                    Drawable drawable = parent.getResources().getDrawable(R.drawable.border_edit_line);
                    horder.textView.setBackground(drawable);
                    horder.textView.setIsClick(0);
                    //如果已经取消了选中那么若结果集中存在该项数据则删除
                    String tag = horder.textView.getText().toString();
                    //遍历结果集，判断是否有这个数据
                    for(Iterator<RegionBean> i = result_list.iterator(); i.hasNext();) {
                        RegionBean o = i.next();
                        String str = o.getName();
                        if(str.equals(tag))
                            i.remove();
                    }
                } else {
                    Drawable drawable = parent.getResources().getDrawable(R.drawable.border_edit_line_red);
                    horder.textView.setBackground(drawable);
                    horder.textView.setIsClick(1);
                }
                // After the toggle above, 1 means the cell was just selected. A new bean built
                // from the cell's ID and text is appended, without checking whether an entry
                // already exists.
                if (horder.textView.getIsClick() == 1) {
                    //勾选后的	添加正确数据
                    RegionBean regionBean = new RegionBean();
                    regionBean.setId(horder.textView.getId());
                    regionBean.setName(horder.textView.getText().toString());
                    result_list.add(regionBean);

                }
            }
        });
        return view;
    }

    public class Horder {
        ChooseTextView textView;
    }

    public static List<RegionBean> getTagList() {
        return result_list;
    }

    /**
     * Empties the shared result but leaves tagList and addOld as they are.
     */
    public static void clearList() {
        result_list.clear();
    }

    /**
     * Keeps a reference to the caller's list and re-arms the restore, so cells drawn afterwards
     * pick up the old selection.
     */
    public static void setTagBg(List<RegionBean> list) {
        tagList = list;
        addOld = true;
    }
}
