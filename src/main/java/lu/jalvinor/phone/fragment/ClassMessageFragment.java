package lu.jalvinor.phone.fragment;

import android.os.Bundle;
import android.view.View;
import lu.jalvinor.lib.util.Constant;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.TeacherMessageAdapter;
import lu.jalvinor.phone.base.BaseFragment;
import lu.jalvinor.phone.bean.TeacherMessageBean;
import lu.jalvinor.phone.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one course's detail, its main teacher and its assistant teachers; the root view stays
 * hidden until a response with code 1 arrives.
 */
public class ClassMessageFragment extends BaseFragment{

	private CourseBean course;
	private TextView course_name_tv,main_teacher_name_tv,course_detail_tv,main_teacher_message_tv;
	private ListView teacher_listview;
	private TeacherMessageAdapter teacherMessageAdapter;
	private CircleImageView mian_img_header;		//主讲老师头像
	private ImageLoader imageLoader;

	/**
	 * The course travels in the arguments, which a fragment recreated by the system keeps, and is
	 * read back in initView, before getCourseDetail reads its code on every resume.
	 */
	public static ClassMessageFragment newInstance(CourseBean course) {
		ClassMessageFragment fragment = new ClassMessageFragment();
		Bundle args = new Bundle();
		args.putSerializable("course", course);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_course_message;
	}

	@Override
	protected void findView() {
		course_name_tv = (TextView)rootView.findViewById(R.id.course_name_tv);
		main_teacher_name_tv = (TextView)rootView.findViewById(R.id.main_teacher_name_tv);
		course_detail_tv = (TextView)rootView.findViewById(R.id.course_detail_tv);
		teacher_listview = (ListView)rootView.findViewById(R.id.teacher_listview);
		mian_img_header = (CircleImageView)rootView.findViewById(R.id.mian_img_header);
		main_teacher_message_tv = (TextView)rootView.findViewById(R.id.main_teacher_message_tv);
	}

	@Override
	protected void initView() {
		course = (CourseBean) getArguments().getSerializable("course");
		setHideTitle(true);
		// Hidden here so empty placeholders are never shown; only the success branch in
		// getCourseDetail makes it visible again.
		rootView.setVisibility(View.GONE);



	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// Runs on every resume, so returning to this fragment always reloads and rebinds the
		// detail.
		getCourseDetail();
	}
	
	public void getCourseDetail(){
		Map<String,String> map = new HashMap<String, String>();
		map.put("id",""+course.getCrs_code());

		new YLRequest(context) {

			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Any other code, or a body that fails to parse, leaves the view hidden and
					// the fields untouched.
					if (jsonObject.getInt("code")==1) {
						rootView.setVisibility(View.VISIBLE);
						JSONObject jobject = jsonObject.optJSONObject("result");
						JSONObject  courseDetail = jobject.optJSONObject("courseDetail");
						JSONObject mainTeacher = jobject.optJSONObject("mainTeacher");

						course_name_tv.setText(courseDetail.getString("NAME"));
						course_detail_tv.setText(courseDetail.getString("crs_introduction"));
						main_teacher_name_tv.setText("主讲师："+mainTeacher.getString("realName"));
						main_teacher_message_tv.setText(mainTeacher.getString("shortComment"));

						imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(Constant.MEDIA_URL+mainTeacher.getString("avatar_url"),mian_img_header);


						// Separate try, so a failure while reading the assistant list keeps the
						// course and teacher fields set above.
						try {
							// The assistant list is optional; when the key is absent or null, no
							// adapter is set.
							if (!jobject.isNull("assisantTeachers")) {
								String str = jobject.getString("assisantTeachers");
								List<TeacherMessageBean> list = new ArrayList<TeacherMessageBean>();
								Gson gson = new Gson();
								// The TypeToken carries the List element type, which generic
								// erasure would otherwise lose for Gson.
								list = gson.fromJson(str,new TypeToken<List<TeacherMessageBean>>(){}.getType());

								teacherMessageAdapter = new TeacherMessageAdapter(context,list);
								teacher_listview.setAdapter(teacherMessageAdapter);
							}
						}catch (Exception e){
							e.printStackTrace();
						}


					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/course/course_detail", map);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}


}
