/*
 * Renders teacher list rows from maps keyed by field name rather than from beans. Each map
 * supplies an avatar path, name, company, title, recommendation text, a list of coaching
 * directions and a list of teaching ways. Directions are joined into one text line, and teaching
 * ways become one tag view each inside a FlowLayout. The avatar is loaded asynchronously and
 * placed into the row by a loader callback.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import lu.jalvinor.lib.util.Constant;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.view.FlowLayout;

/**
 * 老师列表的adapter
 */
public class TeacherListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String,Object>> list;
	private ImageLoader imageLoader;
	public TeacherListAdapter(Context context,List<Map<String,Object>> list) {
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
		return list.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = View.inflate(context, R.layout.item_kind_teacher, null);
		holder.header_img = (ImageView) view.findViewById(R.id.teacher_head_circle);
		holder.teacher_name = (TextView) view.findViewById(R.id.teacher_name_text);
		holder.teacher_message = (TextView) view.findViewById(R.id.teacher_message_sum);
		holder.teacher_introduce = (TextView) view.findViewById(R.id.teacher_message_introduce);
		holder.teacher_coach = (TextView) view.findViewById(R.id.teacher_coach_direction);
		holder.teacher_way = (FlowLayout) view.findViewById(R.id.teacher_way_layout);
		
		Map<String,Object> map = list.get(position);
		
		// Every map must hold tutor_id as an Integer and carrer and tch_way as string lists; a
		// missing tutor_id makes the unboxing cast throw NullPointerException, and a missing list
		// fails at size().
		int tutor_id = (Integer) map.get("tutor_id");
		String img_url = (String) map.get("img_url");
		String company = (String) map.get("company");
		String teachr_name = (String) map.get("teachr_name");

		String recommend_words = (String) map.get("recommend_words");
		String title = (String) map.get("title");
		List<String> clist = (List<String>) map.get("carrer");
		List<String> tlist = (List<String>) map.get("tch_way");
		imageLoader = ImageLoader.getInstance();
		// The options keep the decoded image in the memory and disk caches and decode it as
		// RGB_565, two bytes per pixel with no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// loadImage is not tied to a view; the listener gets the bitmap when loading finishes and
		// sets it on this row's header_img, reached through the local holder the callback
		// captures.
		imageLoader.loadImage(Constant.MEDIA_URL+img_url, options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				holder.header_img.setImageBitmap(loadedImage);
				
			}
		});
		holder.teacher_name.setText(teachr_name);
		holder.teacher_message.setText(company+" "+title);
		holder.teacher_introduce.setText(recommend_words);
		
		/*表辅导方向*/
		String carrerStr = "";
		// An empty direction list hides the line; otherwise each entry is followed by a space, so
		// ["A","B"] gives "辅导方向：A B ".
		if(clist.size()==0){
			holder.teacher_coach.setVisibility(View.GONE);
		}else{
			for(int i=0;i<clist.size();i++){
				carrerStr = carrerStr+ clist.get(i)+" ";
			}
			holder.teacher_coach.setText("辅导方向："+carrerStr);
		}
		/* 表教学方式 */
		addTags(tlist, holder.teacher_way);
		return view;
	}

	
	/*添加教学方式*/
	private void addTags(List<String> list, FlowLayout flowLayout) {
		// 填充每个tag
		for (int i = 0; i < list.size(); i++) {
			// 添加子项并设置子项的值
			TextView childtv = (TextView) LayoutInflater.from(context).inflate(R.layout.view_tag_tv, null);
			// One tag per list entry, each inflated from view_tag_tv; an empty list adds no tags.
			childtv.setText(list.get(i).toString());
			// Spacing is set again on each pass, 20 horizontal and 10 vertical, before the child
			// is added.
			flowLayout.setHorizontalSpacing(20f); // 设置tag标签的水平间距
			flowLayout.setVerticalSpacing(10f); // 设置tag标签的竖直间距
			flowLayout.addView(childtv); // 添加子视图
		}
	}

	
	public class ViewHolder {
		ImageView header_img;
		TextView teacher_name,teacher_message,teacher_introduce,teacher_coach;
		FlowLayout teacher_way;
	}
}
