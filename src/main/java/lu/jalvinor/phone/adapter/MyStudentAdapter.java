/*
 * Renders the teacher's student list: each MyStudentsBean becomes a row with start time, name, a
 * gender label with icon, age, education, school, major and a closing time line. The closing line
 * shows the end time once the bean has one and falls back to the expected tutoring cycle
 * otherwise. The first row hides its divider view, so the list opens without a separator.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.MyStudentsBean;

/**
 * 我的学生
 */
public class MyStudentAdapter extends BaseAdapter {

	private Context context;
	private List<MyStudentsBean> list;

	public MyStudentAdapter(Context context,List<MyStudentsBean> list){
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder only groups the views looked up in this call; each row is inflated from
		// item_my_student and filled from the bean at position.
		ViewHolder holder = new ViewHolder();
		View view = View.inflate(context, R.layout.item_my_student, null);
		MyStudentsBean bean = list.get(position);
		holder.linearLayout = (LinearLayout) view.findViewById(R.id.view_line);
		// Only position 0 hides view_line; every later row keeps its divider.
		if(position==0){
			holder.linearLayout.setVisibility(View.GONE);
		}
		holder.start_time_text = (TextView) view.findViewById(R.id.start_time_text);
		holder.student_name = (TextView) view.findViewById(R.id.student_name);
		holder.student_gender = (TextView) view.findViewById(R.id.student_gender);
		holder.student_age = (TextView) view.findViewById(R.id.student_age);
		holder.student_expection = (TextView) view.findViewById(R.id.student_expection);
		holder.student_school = (TextView) view.findViewById(R.id.student_school);
		holder.student_major = (TextView) view.findViewById(R.id.student_major);
		holder.teach_time = (TextView) view.findViewById(R.id.teach_time);
		holder.start_time_text.setText(bean.getStart_time());
		holder.student_name.setText(bean.getName());
		// Gender 0 shows 男 with the male icon and 1 shows 女 with the female icon; any other value
		// leaves the label as the layout defines it. setBounds uses the drawable's minimum size
		// because setCompoundDrawables needs bounds already set before it draws the icon.
		if(bean.getGender()==0){ 
			Drawable drawable = view.getResources().getDrawable(R.drawable.icon_grade_nan);
			holder.student_gender.setText("男");
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.student_gender.setCompoundDrawables(drawable, null, null, null);
		}else if(bean.getGender()==1){
			Drawable drawable2 = view.getResources().getDrawable(R.drawable.icon_grade_nv);
			holder.student_gender.setText("女");
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
			holder.student_gender.setCompoundDrawables(drawable2, null, null, null);
		}
		// The age gets 岁 appended, e.g. 22 shows as 22岁.
		holder.student_age.setText(bean.getAge()+"岁");
		holder.student_expection.setText(bean.getEdu());
		holder.student_school.setText(bean.getSchool());
		holder.student_major.setText(bean.getMajor());
		// TextUtils.isEmpty is true for both null and "", so either one makes the row show
		// "预计辅导周期：" plus the cycle instead of "结课时间：" plus the end time.
		if(!TextUtils.isEmpty(bean.getEnd_time())){
			holder.teach_time.setText("结课时间："+bean.getEnd_time());
		}else{
			holder.teach_time.setText("预计辅导周期："+bean.getCycle());
		}
		
		return view;
	}
	
	 private class ViewHolder{
		 TextView start_time_text,student_name,student_gender,student_age,student_expection,student_school,student_major,teach_time;
		 LinearLayout linearLayout;
	 }

}
