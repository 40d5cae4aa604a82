/*
 * Shows the student's teachers as rows with start time, name, company and title, a bottom time
 * line and an avatar loaded from Constant.MEDIA_URL plus the bean's avatar path. The type given to
 * the constructor is fixed for the adapter's life and picks the bottom line for every row.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import lu.jalvinor.lib.util.Constant;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.MyTeacherBean;

/**
 * 我的老师的adapter
 */
public class MyTeacherAdapter extends BaseAdapter {

	private Context context;
	private List<MyTeacherBean> list;
	private ImageLoader imageLoader;
	/**
	 * 0 means tutoring is ongoing and shows the expected cycle; any other value means finished and
	 * shows the end time.
	 */
	private int type;
	public MyTeacherAdapter(Context context,List<MyTeacherBean> list,int type) {
		this.context = context;
		this.list = list;
		this.type = type;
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
		// The id is the element's hashCode, not its position.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyTeacherBean bean = list.get(position);
		View view = View.inflate(context, R.layout.item_my_teacher, null);
		ViewHolder holder = new ViewHolder();
		holder.start_time = (TextView) view.findViewById(R.id.my_tch_start_time);
		holder.teacher_name_text = (TextView) view.findViewById(R.id.teacher_name_text);
		holder.teacher_info_text = (TextView) view.findViewById(R.id.teacher_info_text);
		holder.bottom_time = (TextView) view.findViewById(R.id.bottom_time);
		holder.user_head_img = (ImageView) view.findViewById(R.id.user_head_img);
		holder.start_time.setText("开始时间:"+bean.getStartTime());
		holder.teacher_name_text.setText(bean.getName());
		// Company and title are joined by one space, so company X and title Y display as "X Y".
		holder.teacher_info_text.setText(bean.getCompany()+ " " + bean.getTitle());
		if(type==0){ //正在辅导
			holder.bottom_time.setText("预计辅导周期:"+bean.getCycle());
		}else{   //辅导完毕
			holder.bottom_time.setText("结课时间:"+bean.getEndTime());
		}

		// displayImage fetches asynchronously through the shared loader and sets the avatar on
		// this row's ImageView when it arrives.
		imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(Constant.MEDIA_URL+bean.getAvatar_url(), holder.user_head_img);
		return view;
	}
	
	private class ViewHolder{
		TextView start_time,teacher_name_text,teacher_info_text,bottom_time;
		ImageView user_head_img;
		
	}

}
