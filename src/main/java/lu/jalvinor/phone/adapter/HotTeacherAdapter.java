/*
 * Builds the rows of a list whose first row is a grid of teacher categories and whose other rows
 * each show one HotTeacherBean. Each getView call inflates a fresh view. Row 0 puts an
 * IndexGridAdapter over kind_list and opens TeacherListActivity for the tapped category. Each
 * later row fills its text fields, loads a background image asynchronously through ImageLoader,
 * and adds one tag view per career string through addTags. The grid adapter made for row 0 is kept
 * in a field so later rows can refresh it, and setListViewHeightBasedOnChildren is a static helper
 * that sizes a four-column GridView to fit its content.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import lu.jalvinor.lib.util.Constant;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.TeacherListActivity;
import lu.jalvinor.phone.bean.HotTeacherBean;
import lu.jalvinor.phone.view.FlowLayout;
import lu.jalvinor.phone.view.MyGridView;

/**
 * 热门家教适配器
 */
public class HotTeacherAdapter extends BaseAdapter {

    private Context context;
    private List<HotTeacherBean> list;
    /**
     * Stays null until row 0 is first built, and is replaced each time that row is built again.
     */
    private IndexGridAdapter gridAdapter;
    private MyGridView gridView;
    /**
     * Reassigned to the ImageLoader singleton each time a teacher row is built.
     */
    private ImageLoader imageLoader;

    /**
     * The constructor replaces this empty list with the caller's list, so the category grid and
     * its click handler both read the caller's data.
     */
    private List<Map<String, Object>> kind_list = new ArrayList<Map<String, Object>>();

    public HotTeacherAdapter(Context context, List<HotTeacherBean> list, List<Map<String, Object>> kind_list) {
        super();
        this.context = context;
        this.list = list;
        this.kind_list = kind_list;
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
        // The id comes from the bean's hashCode, not from its position.
        return list.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row view is inflated on every call and convertView is never reused, so the holder
        // only gathers the views of this one row.
        ViewHolder viewHolder = new ViewHolder();
        HotTeacherBean bean = list.get(position);
        View view;
        // Position 0 shows the category grid instead of a teacher, so teacher fields appear only
        // for positions 1 and up.
        if (position == 0) {
            view = View.inflate(context, R.layout.item_gridview, null);
            gridView = (MyGridView) view.findViewById(R.id.index_grids);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, TeacherListActivity.class);
                    // The tapped grid position indexes kind_list. Its "id" is parsed as an int, so
                    // a non-numeric id throws NumberFormatException, and its "name" becomes the
                    // title extra.
                    intent.putExtra("careerId", Integer.parseInt((kind_list.get(position).get("id").toString())));
                    intent.putExtra("title", kind_list.get(position).get("name").toString());
                    context.startActivity(intent);

                }
            });
            // gridAdapter is only assigned here, when row 0 is built; the teacher rows below call
            // notifyDataSetChanged on it once it exists.
            gridAdapter = new IndexGridAdapter(context, kind_list);
            gridView.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
        } else {
            view = View.inflate(context, R.layout.item_hot_teacher, null);
            viewHolder.teacher_lable = (TextView) view.findViewById(R.id.hot_teacher_lable_text);
            viewHolder.person_sum = (TextView) view.findViewById(R.id.person_sum);
            viewHolder.person_introduce = (TextView) view.findViewById(R.id.person_introduce);
            viewHolder.teach_career = (TextView) view.findViewById(R.id.teach_career);
            viewHolder.hot_bg_img = (ImageView) view.findViewById(R.id.hot_bg_img);
            viewHolder.teacher_way_layout = (FlowLayout) view.findViewById(R.id.teacher_way_layout);

            viewHolder.teacher_lable.setText(bean.getLabel());
            viewHolder.person_sum.setText(bean.getName() + " " + bean.getCompany() + " " + bean.getTitle());
            viewHolder.person_introduce.setText(bean.getRecommend_words());
            viewHolder.teach_career.setText("辅导方向：" + bean.getTch_way());
            // This local shadows the adapter's list field; inside this branch it holds the
            // teacher's career strings used for the tags.
            final List<String> list = bean.getCareer_list();
            //加载背景图
            imageLoader = ImageLoader.getInstance();
            // RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory each cached
            // bitmap takes. Caching in memory and on disk avoids fetching the image again when
            // rows are rebuilt.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // loadImage runs asynchronously, so the callback sets the bitmap on this row's
            // ImageView only after getView has already returned the view.
            imageLoader.loadImage(Constant.MEDIA_URL + bean.getRecommend_pic(), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    viewHolder.hot_bg_img.setImageBitmap(loadedImage);
                }
            });
            addTags(list, viewHolder.teacher_way_layout);

            // Refreshes the category grid after each teacher row, but only once row 0 has created
            // its adapter.
            if (gridAdapter != null)
                gridAdapter.notifyDataSetChanged();
        }

        return view;
    }

    /***
     * 设置GridView高度
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            // One item is measured per row of four. With 10 items, i takes the values 0, 4 and 8,
            // so three rows are summed. measure(0, 0) passes UNSPECIFIED specs, so each item
            // reports its natural height.
            int col = 4;
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i += col) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                // 获取item的高度和
                totalHeight += listItem.getMeasuredHeight();
            }
            // 获取listview的布局参数
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // 设置高度
            params.height = totalHeight;
            // 设置margin
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
            // 设置参数
            listView.setLayoutParams(params);
        }
    }

    /**
     * Adds one inflated TextView per string, so an empty list adds nothing. The 20 and 10 spacing
     * values are set again on each iteration.
     */
    private void addTags(List<String> list, FlowLayout mFlowLayout) {
        for (int i = 0; i < list.size(); i++) {
            TextView childtv = (TextView) LayoutInflater.from(context).inflate(R.layout.view_tag_tv, null);
            childtv.setText(list.get(i).toString());
            mFlowLayout.setHorizontalSpacing(20);
            mFlowLayout.setVerticalSpacing(10);
            mFlowLayout.addView(childtv);
        }
    }

    /**
     * Holds the views of one teacher row; the image-loading callback later reads hot_bg_img from
     * it.
     */
    private class ViewHolder {

        private TextView teacher_lable, person_sum, person_introduce, teach_career;
        private FlowLayout teacher_way_layout;
        private ImageView hot_bg_img;
    }

}
