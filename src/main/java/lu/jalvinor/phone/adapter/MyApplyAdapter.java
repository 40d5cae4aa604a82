/*
 * Renders application rows from MyApplyBean items using item_my_apply. The type passed at
 * construction picks the mode. Type 0 hides the status badge and shows only content and time. Any
 * other type labels each row by its status code and greys the badge for every listed status except
 * approved.
 */
package lu.jalvinor.phone.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.MyApplyBean;

public class MyApplyAdapter extends BaseAdapter {

	private Context context;
	private List<MyApplyBean> list;
	/**
	 * 0 shows plain rows without status; any other value shows the status badge.
	 */
	private int type;

	public MyApplyAdapter(Context context, List<MyApplyBean> list, int type) {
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
		return list.get(position).hashCode();
	}

	/**
	 * View.setBackground exists only from API 16, which this annotation declares for the method.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		View view = View.inflate(context, R.layout.item_my_apply, null);
		holder.status_code = (TextView) view.findViewById(R.id.status_code);
		holder.apply_time_text = (TextView) view
				.findViewById(R.id.apply_time_text);
		holder.my_apply_msg = (TextView) view.findViewById(R.id.my_apply_msg);

		MyApplyBean myBean = list.get(position);
		int status = myBean.getStatus();

		// This one drawable is the grey badge background used by the grey status cases.
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.btn_gray_border_b);

		// In type 0 the status code has no effect on the row.
		if (type == 0) {
			holder.status_code.setVisibility(View.GONE);
			holder.my_apply_msg.setText(myBean.getContent());
			holder.apply_time_text.setText(myBean.getApplyTime());
		} else {
			// A status outside these five cases sets none of the three texts, so the row keeps the
			// layout's own text.
			switch (status) {
			case Constant.STATUS_NEW_APPLY:
				holder.status_code.setText("等待回复");
				holder.my_apply_msg.setText(myBean.getContent());
				holder.status_code.setTextColor(Color.parseColor("#666666"));
				holder.status_code.setBackground(drawable);
				holder.apply_time_text.setText(myBean.getApplyTime());
				break;
			// Approved rows keep the badge's colour and background from the layout, unlike the
			// grey cases.
			case Constant.STATUS_APPEROVED:
				holder.status_code.setText("待处理");
				holder.my_apply_msg.setText(myBean.getContent());
				holder.apply_time_text.setText(myBean.getApplyTime());
				break;
			case Constant.STATUS_PENDING:
				holder.status_code.setText("待定中");
				holder.my_apply_msg.setText(myBean.getContent());
				holder.status_code.setTextColor(Color.parseColor("#666666"));
				holder.status_code.setBackground(drawable);
				holder.apply_time_text.setText(myBean.getApplyTime());
				break;
			case Constant.STATUS_CANCELED:
				holder.status_code.setText("已取消");
				holder.my_apply_msg.setText(myBean.getContent());
				holder.status_code.setTextColor(Color.parseColor("#666666"));
				holder.status_code.setBackground(drawable);
				holder.apply_time_text.setText(myBean.getApplyTime());
				break;
			case Constant.STATUS_REFUSED:
				holder.status_code.setText("被拒绝");
				holder.my_apply_msg.setText(myBean.getContent());
				holder.status_code.setTextColor(Color.parseColor("#666666"));
				holder.status_code.setBackground(drawable);
				holder.apply_time_text.setText(myBean.getApplyTime());
				break;
			}
		}

		return view;
	}

	/**
	 * Holds one row's views; a new holder is made on each getView call.
	 */
	public class ViewHolder {
		TextView status_code, apply_time_text, my_apply_msg;
	}
}
