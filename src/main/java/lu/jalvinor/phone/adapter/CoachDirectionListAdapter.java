/*
 * Lists region groups, where each row is a title plus a nested grid of that group's tags, backed
 * by a new CoachDirectionGridAdapter. Each row's map holds the title RegionBean under key "1" and
 * the tag list under key "2". Creating this adapter clears the shared selection, and the static
 * helpers pass through to the grid adapter's static selection state.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.RegionBean;

/**
 * 教练地区分类：点击后分类栏目显示的二级栏目（ListView）Adapter
 * 该Adapter显示内容分为ListView布局中的Title部分的TextView
 * 和中心点（地区）的GridView列表
 */
public class CoachDirectionListAdapter extends BaseAdapter {
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private Context context;
    /**
     * Holds the grid adapter of the row drawn last. getTagList and setTagBg reach static methods
     * through it, so the result does not depend on which row that was.
     */
    private static CoachDirectionGridAdapter adapter;

    //获取Adapter
    public CoachDirectionListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        //把设置的所有状态标签清除（只在列表建立时，重建行时不清）
        CoachDirectionGridAdapter.clearList();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // convertView is ignored, so every call inflates a new row and builds a new grid adapter
        // for it.
        View view = View.inflate(context, R.layout.item_cd_listview, null);

        holder.textView = (TextView) view.findViewById(R.id.item_list_title);
        holder.gridView = (GridView) view.findViewById(R.id.item_list_grid);

        RegionBean bean = (RegionBean) list.get(position).get("1");
        holder.textView.setText(bean.getName());
        // The value under "2" must be an ArrayList of RegionBean, or this cast throws
        // ClassCastException.
        List<RegionBean> lists = (ArrayList<RegionBean>) list.get(position).get("2");
        adapter = new CoachDirectionGridAdapter(context, lists);
        holder.gridView.setAdapter(adapter);

        return view;
    }

    public class Holder {
        GridView gridView;
        TextView textView;
    }

    /**
     * 外部调用方法获取已经选择的列表
     */
    public static List<RegionBean> getTagList() {
        return adapter.getTagList();
    }

    /**
     * 还原选择的按钮状态（改变背景色）
     */
    public static void setTagBg(List<RegionBean> list) {
        adapter.setTagBg(list);
    }
}
