/*
 * Binds a list of MyClassBean courses to list rows, each showing the course name, a
 * learned-percentage label, a 0–100 progress bar and a cover image. The cover is loaded through
 * the shared ImageLoader from Constant.MEDIA_URL followed by the bean's cover path. The adapter
 * keeps the caller's list itself, so count, items and rows follow whatever that list holds when
 * the list view asks.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import lu.jalvinor.lib.util.Constant;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.MyClassBean;

/**
 * 我的课程adapter
 */
public class MyClassAdapter extends BaseAdapter {

	private Context context;
	private List<MyClassBean> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private static int image;
	public MyClassAdapter(Context context,List<MyClassBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// Builds the row for the course at position; one present value drives both the label and
		// the bar, so present 40 gives the text 已学40% and a bar filled to 40 of 100.
		View view = inflater.inflate(R.layout.item_my_class, null);
		ImageView class_image = (ImageView) view.findViewById(R.id.class_image);
		TextView class_title = (TextView) view.findViewById(R.id.class_title);
		TextView class_learn = (TextView) view.findViewById(R.id.class_learn);
		TextView class_chapter = (TextView) view.findViewById(R.id.class_chapter);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.my_class_progressbar);
		MyClassBean myClassBean = list.get(position);
		class_title.setText(myClassBean.getCrs_name());
		class_learn.setText("已学"+myClassBean.getPresent()+"%");
		class_chapter.setVisibility(View.GONE); //当前正在学习第几章，暂不用
		progressBar.setMax(100);
		progressBar.setProgress(Integer.valueOf(myClassBean.getPresent()));
		// getInstance returns the library's single shared loader; displayImage fetches
		// asynchronously and sets the bitmap on class_image when it arrives.
		imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(Constant.MEDIA_URL+myClassBean.getCover_img_url(), class_image);
		
		return view;
	}
}
