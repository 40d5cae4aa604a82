/*
 * Adapts cached courses to rows from item_cache_course, inflated anew on every getView call. Each
 * row shows the course name, its cached video count and the total size formatted by
 * lu.jalvinor.lib.util.Math.formatDataSize. Item ids come from the bean's getId.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.CacheCourseBean;

/**
 * 离线缓存的课程列表adapter
 */
public class CacheCourseAdapter extends BaseAdapter {

	private Context context;
	private List<CacheCourseBean> list;

	public CacheCourseAdapter(Context context, List<CacheCourseBean> list) {
		this.context = context;
		this.list = list;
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
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.item_cache_course, null);
		ImageView image = (ImageView) view.findViewById(R.id.cache_course_image);
		TextView name = (TextView) view.findViewById(R.id.cache_course_name);
		TextView num = (TextView) view.findViewById(R.id.cache_course_num);
		TextView size = (TextView) view.findViewById(R.id.cache_course_size);

		CacheCourseBean bean = list.get(position);
		name.setText(bean.getName());
		num.setText("已缓存" + bean.getNum() + "个视频");
		// Written fully qualified because an unqualified Math here would resolve to
		// java.lang.Math.
		size.setText(lu.jalvinor.lib.util.Math.formatDataSize(bean.getSize()));
		// 缓存课程的封面保存的是完整地址
		ImageLoader.getInstance().displayImage(bean.getImage(), image);
		return view;
	}
}
