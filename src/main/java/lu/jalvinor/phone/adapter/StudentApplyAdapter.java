/*
 * Shows incoming tutoring applications from students: each StudentApplyBean becomes a row with a
 * status label, apply time, name, gender with icon, age, education, school and major. A switch
 * maps the status code, compared against constants in Constant, to a text and colour. For
 * approved, cancelled and refused requests it also sets a gray-border background. The first row
 * hides its divider so the list opens without a separator.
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
import lu.jalvinor.phone.bean.StudentApplyBean;

/**
 * 待接受申请的adapter
 */
public class StudentApplyAdapter extends BaseAdapter {

	private List<StudentApplyBean> list;
	private Context context;

	public StudentApplyAdapter(Context context, List<StudentApplyBean> list) {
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
		// The id is the element's hashCode, not its position.
		return list.get(position).hashCode();
	}

	/**
	 * TargetApi marks the method for API 16, where View.setBackground was added; the status switch
	 * relies on that call.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		StudentApplyBean applyBean = list.get(position);
		View view = View.inflate(context, R.layout.item_student_apply, null);
		View view_line = view.findViewById(R.id.view_line);
		// Only position 0 hides view_line; every later row keeps its divider.
		if(position==0){
			view_line.setVisibility(View.GONE);
		}
		holder.status_code = (TextView) view
				.findViewById(R.id.status_code);
		holder.apply_time_text = (TextView) view
				.findViewById(R.id.apply_time_text);
		holder.student_name = (TextView) view
				.findViewById(R.id.student_name);
		holder.student_gender = (TextView) view
				.findViewById(R.id.student_gender);
		holder.student_age = (TextView) view
				.findViewById(R.id.student_age);
		holder.student_expection = (TextView) view
				.findViewById(R.id.student_expection);
		holder.student_school = (TextView) view
				.findViewById(R.id.student_school);
		holder.student_major = (TextView) view
				.findViewById(R.id.student_major);
		// One border drawable is loaded per row and shared by the branches that set a background;
		// new and pending statuses keep the layout's own background.
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.btn_gray_border_b);
		// Case labels must be compile-time constants from Constant. A status matching none of the
		// five leaves the label's text and colour as laid out. New and pending show red, awaiting
		// the student's confirmation shows black, and cancelled and refused show gray.
		switch (applyBean.getStatus()) {
		case Constant.STATUS_NEW_APPLY:
			holder.status_code.setText("新申请");
			holder.status_code.setTextColor(Color.parseColor("#ce3a46"));
			break;
		case Constant.STATUS_APPEROVED:
			holder.status_code.setText("等待学生确认");
			holder.status_code.setTextColor(Color.parseColor("#000000"));
			holder.status_code.setBackground(drawable);
			break;
		case Constant.STATUS_PENDING:
			holder.status_code.setText("待定");
			holder.status_code.setTextColor(Color.parseColor("#ce3a46"));
			break;
		case Constant.STATUS_CANCELED:
			holder.status_code.setText("已取消");
			holder.status_code.setTextColor(Color.parseColor("#666666"));
			holder.status_code.setBackground(drawable);
			break;
		case Constant.STATUS_REFUSED:
			holder.status_code.setText("已拒绝");
			holder.status_code.setTextColor(Color.parseColor("#666666"));
			holder.status_code.setBackground(drawable);
			break;
		}
		holder.apply_time_text.setText(applyBean.getApply_time());
		holder.student_name.setText(applyBean.getName());
		// Gender 0 shows 男 with the male icon and 1 shows 女 with the female icon; other values
		// leave the label as laid out. Bounds are set first because setCompoundDrawables needs
		// them to draw the icon.
		if(applyBean.getGender()==0){
			Drawable dnan = context.getResources().getDrawable(R.drawable.icon_grade_nan);
			dnan.setBounds(0, 0, dnan.getMinimumWidth(), dnan.getMinimumHeight());
			holder.student_gender.setCompoundDrawables(dnan, null, null, null);
			holder.student_gender.setText("男");
		}else if(applyBean.getGender()==1){
			Drawable dnv = context.getResources().getDrawable(R.drawable.icon_grade_nv);
			dnv.setBounds(0, 0,dnv.getMinimumWidth(), dnv.getMinimumHeight());
			holder.student_gender.setCompoundDrawables(dnv, null, null, null);
			holder.student_gender.setText("女");
		}
		// The age gets 岁 appended, e.g. 22 shows as 22岁.
		holder.student_age.setText(applyBean.getAge() + "岁");
		holder.student_expection.setText(applyBean.getEdu());
		holder.student_school.setText(applyBean.getSchool());
		holder.student_major.setText(applyBean.getMajor());
		return view;
	}

	public class ViewHolder {
		TextView status_code, apply_time_text, student_name, student_gender,
				student_age, student_expection, student_school, student_major;
		
	}

}
