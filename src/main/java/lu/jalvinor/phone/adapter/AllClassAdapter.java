/*
 * Adapts a CourseBean list to rows from item_all_class. Each getView call inflates a fresh row,
 * ignoring convertView, and fills in the title, the learner and lesson counts, a joined tag and
 * the cover image. Item ids are course codes rather than positions.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.phone.R;

/**
 * 全部课程 / 搜索结果的课程列表adapter
 */
public class AllClassAdapter extends BaseAdapter {

	private Context context;
	private List<CourseBean> list;

	public AllClassAdapter(Context context, List<CourseBean> list) {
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
		return list.get(position).getCrs_code();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.item_all_class, null);
		ImageView image = (ImageView) view.findViewById(R.id.class_image);
		TextView title = (TextView) view.findViewById(R.id.class_title);
		TextView number = (TextView) view.findViewById(R.id.class_number);
		TextView tag1 = (TextView) view.findViewById(R.id.tag1);

		CourseBean bean = list.get(position);
		title.setText(bean.getCrs_name());
		// Empty or null counts show as "0", e.g. number null and total_lesson "12" give "0人学习 ·
		// 共12课时".
		String num = TextUtils.isEmpty(bean.getNumber()) ? "0" : bean.getNumber();
		String lesson = TextUtils.isEmpty(bean.getTotal_lesson()) ? "0" : bean.getTotal_lesson();
		number.setText(num + "人学习 · 共" + lesson + "课时");
		// 列表点击时把tag1的文字作为isJoin传给课程详情，已收藏的课程必须显示“已收藏”
		if (isJoined(bean.getIsJoin())) {
			tag1.setText("已收藏");
			tag1.setVisibility(View.VISIBLE);
		} else {
			tag1.setText("");
			// INVISIBLE keeps the tag's space reserved, and the empty text means the tag carries
			// no joined value.
			tag1.setVisibility(View.INVISIBLE);
		}
		String cover = bean.getCover_img_url();
		if (!TextUtils.isEmpty(cover)) {
			ImageLoader.getInstance().displayImage(cover.startsWith("http") ? cover : Constant.MEDIA_URL + cover, image);
		}
		return view;
	}

	private boolean isJoined(String isJoin) {
		// Three values count as joined: "1", "true" and the joined label itself; null or any other
		// value does not.
		return "1".equals(isJoin) || "true".equals(isJoin) || "已收藏".equals(isJoin);
	}
}
