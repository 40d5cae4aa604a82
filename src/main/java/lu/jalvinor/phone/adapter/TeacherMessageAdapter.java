/*
 * Adapts TeacherMessageBean items to rows inflated anew on every getView call, each showing the
 * assistant's real name after a prefix, a short comment and an avatar; item ids are positions.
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

import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.TeacherMessageBean;

/**
 * 课程详情里助教老师列表的adapter
 */
public class TeacherMessageAdapter extends BaseAdapter {

	private Context context;
	private List<TeacherMessageBean> list;

	public TeacherMessageAdapter(Context context, List<TeacherMessageBean> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.item_teacher_message, null);
		ImageView header = (ImageView) view.findViewById(R.id.teacher_img_header);
		TextView name = (TextView) view.findViewById(R.id.teacher_name_tv);
		TextView message = (TextView) view.findViewById(R.id.teacher_message_tv);

		TeacherMessageBean bean = list.get(position);
		// A null real name would appear as "null" after the prefix, because of string
		// concatenation.
		name.setText("助教：" + bean.getRealName());
		message.setText(bean.getShortComment());
		// 头像可能是完整地址，也可能是相对路径
		String avatar = bean.getAvatar_url();
		// An empty or null avatar skips loading, so the freshly inflated row keeps whatever image
		// its layout defines; otherwise values starting with "http" load directly and others get
		// Constant.MEDIA_URL prepended.
		if (!TextUtils.isEmpty(avatar)) {
			ImageLoader.getInstance().displayImage(avatar.startsWith("http") ? avatar : Constant.MEDIA_URL + avatar, header);
		}
		return view;
	}
}
