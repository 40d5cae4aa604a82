/*
 * Runs the tutor application form: on start it records today's date, reads the tutor id from the
 * launching intent and sends three requests that fill the form, the education list and the stored
 * practice records. Clicks open pickers for photo, gender, birthday, education and entry year, and
 * each picker writes its choice back into a text view. saveMessage reads those views again, checks
 * them, turns the gender and education texts into ids and posts one JSON bean, returning the new
 * apply id to the caller with result code 2. A picked photo is uploaded first, and the path the
 * server returns is what a later save sends.
 */
package lu.jalvinor.phone.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.ApplyMessageBean;
import lu.jalvinor.phone.bean.EduBean;
import lu.jalvinor.phone.bean.PracticeBean;
import lu.jalvinor.phone.util.EditUtils;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIDateDialog;
import lu.jalvinor.phone.view.UIDialog;
import lu.jalvinor.phone.view.UIEditText;
import lu.jalvinor.phone.view.UIListDialog;
import lu.jalvinor.phone.view.UIPickerDialog;
import lu.jalvinor.phone.view.date.ScreenInfo;
import lu.jalvinor.phone.view.date.WheelMain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen whose views are bound in findView, filled by the initView requests and read back in
 * saveMessage, which relies on the exact placeholder and label strings written by the loaders and
 * pickers.
 */
public class ApplyFromActivity extends BaseActivity {

	/**
	 * Request code for the photo picker; onActivityResult handles only results carrying this code.
	 */
	private final int CODE_GET_PHOTO = 1;
	private EditText introduction_edit;
	private EditText practice_time_a_edit;
	private EditText practice_time_b_edit;
	private EditText practice_name_a_edit;
	private EditText practice_name_b_edit;
	private EditText practice_content_a_edit;
	private EditText practice_content_b_edit;
	private Button teacher_head_btn;
	private TextView introduction_count_text;
	private TextView practice_text_count_a;
	private TextView practice_text_count_b;
	private ImageView img_header;
	private UIEditText teacher_realname_edit;
	private UIEditText user_phone_edit;
	private UIEditText user_school_edit;
	private UIEditText user_profession_edit;
	private TextView user_gender_text; // 性别
	private TextView user_date_text; // 生日
	private TextView user_learn_text; // 学历
	private TextView user_learnstart_text; // 入学年份
	/**
	 * Avatar path as the server knows it, set from the profile or from a successful upload;
	 * saveMessage refuses to save while it is empty.
	 */
	private String img_head_uri;
	/**
	 * Stays null until the profile or the education list request answers; whichever answers last
	 * decides its content, and saveMessage uses it to turn the chosen education name into an id.
	 */
	private List<EduBean> edu_list;
	/**
	 * Stored practice records; the entries at index 0 and 1 give the ids sent back for practice A
	 * and B on save.
	 */
	private List<PracticeBean> pra_list = new ArrayList<PracticeBean>();
	/**
	 * Birthday parts sent on save, with month counted from 1; they start as today's date and
	 * change when a birthday is loaded or picked.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int min;
	/**
	 * Rebuilt on each opening of the birthday dialog; the confirm listener reads the picked date
	 * from it.
	 */
	private WheelMain wheelMain;
	private ImageLoader imageLoader;
	/** 申请导师id */
	private int tutorId;
	/**
	 * Upload progress view, dismissed in the upload's finally block.
	 */
	private ZProgressHUD progress;
	@Override
	protected int setContentView() {

		return R.layout.activity_apply_from;
	}

	@Override
	protected String setTitle() {

		return ("申请资料");
	}

	@Override
	protected void findView() {

		teacher_realname_edit=(UIEditText) findViewById(R.id.teacher_realname_edit);
		user_gender_text=(TextView) findViewById(R.id.user_gender_text);
		user_date_text=(TextView) findViewById(R.id.user_date_text);
		user_phone_edit=(UIEditText) findViewById(R.id.user_phone_edit);
		user_school_edit=(UIEditText) findViewById(R.id.user_school_edit);
		user_profession_edit=(UIEditText) findViewById(R.id.user_profession_edit);
		user_learn_text=(TextView) findViewById(R.id.user_learn_text);
		user_learnstart_text=(TextView) findViewById(R.id.user_learnstart_text);
		introduction_edit=(EditText) findViewById(R.id.introduction_edit);
		practice_time_a_edit=(EditText) findViewById(R.id.practice_time_a_edit);
		practice_name_a_edit=(EditText) findViewById(R.id.practice_name_a_edit);
		practice_content_a_edit=(EditText) findViewById(R.id.practice_content_a_edit);
		practice_time_b_edit=(EditText) findViewById(R.id.practice_time_b_edit);
		practice_name_b_edit=(EditText) findViewById(R.id.practice_name_b_edit);
		practice_content_b_edit=(EditText) findViewById(R.id.practice_content_b_edit);
		teacher_head_btn=(Button) findViewById(R.id.teacher_head_btn);
		introduction_count_text=(TextView) findViewById(R.id.introduction_count_text);
		img_header=(ImageView) findViewById(R.id.img_header);
		practice_text_count_a=(TextView) findViewById(R.id.practice_text_count_a);
		practice_text_count_b=(TextView) findViewById(R.id.practice_text_count_b);
	}

	@Override
	protected void initView() {

		// 获取年月日时分
		Calendar c = Calendar.getInstance();
		// Calendar counts months from 0, so March arrives as 2 and is stored as 3, the same scale
		// as loaded and picked months.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DATE);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
		// Falls back to 0 when the launching intent carries no tutor id.
		tutorId = getIntent().getIntExtra("tutorId", 0);
		getMessage();
		getEduList();
		getPractice();

	}

	@Override
	protected void setListener() {

		// Ties each text area to the counter beside it, with 200 for the introduction and 80 for
		// each practice content, as passed to EditUtils.
		EditUtils.editChange(introduction_edit, introduction_count_text, 200);
		EditUtils.editChange(practice_content_a_edit, practice_text_count_a, 80);
		EditUtils.editChange(practice_content_b_edit, practice_text_count_b, 80);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.teacher_head_btn:

			// The chosen file path comes back under the "uri" extra in onActivityResult.
			Intent photoIntent = new Intent(context, PhotoSelectActivity.class);
			startActivityForResult(photoIntent, CODE_GET_PHOTO);
			break;
		case R.id.user_gender_btn:

			setListDialog();
			break;
		case R.id.user_date_btn:

			View timepickerview = LayoutInflater.from(context).inflate(R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(context);
			wheelMain = new WheelMain(timepickerview, 1);
			wheelMain.screenheight = screenInfo.getHeight();
			// The picker opens at the current year, month and day fields, which hold today or the
			// loaded birthday. The wheel counts months from 0, the loaded and picked month from 1.
			wheelMain.initDateTimePicker(year, month - 1, day, hour, min);

			UIDateDialog.Builder builder = new UIDateDialog.Builder(context);
			builder.setTitle("生日");
			builder.setDateView(timepickerview);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The picked time is split on "-" into year, month and day; "1995-06-03" gives
					// 1995, 6 and 3 and is shown as "1995-6-3", since the parts are joined without
					// padding.
					String[] strarr = wheelMain.getTime().split("-");
					year = Integer.valueOf(strarr[0]);
					month = Integer.valueOf(strarr[1]);
					day = Integer.valueOf(strarr[2]);
					user_date_text.setText(year + "-" + month + "-" + day);
					dialog.dismiss();
				}
			});

			builder.create().show();
			break;
		case R.id.user_learn_btn:
			// The picker needs the education list, which is null until profile or edulist has
			// answered.
			if (edu_list == null || edu_list.isEmpty()) {
				break;
			}
			// Education names are listed in the order of edu_list; the chosen name is written as
			// is, and saveMessage maps it back to an id by name.
			final UIPickerDialog.Builder eduBuilder = new UIPickerDialog.Builder(context);
			eduBuilder.setTitle("学历");
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < edu_list.size(); i++) {
				list.add(edu_list.get(i).getName());
			}
			eduBuilder.setMessage(list);
			eduBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});

			eduBuilder.setNegativeButton("完成", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					String result = eduBuilder.getMessage();
					user_learn_text.setText(result);
					dialog.dismiss();
				}
			});
			eduBuilder.create().show();

			break;
		case R.id.user_learnstart_btn:
			// Entry years come from Constant.YEAR; saveMessage later parses the first four
			// characters of the chosen text, so each entry must begin with a four-digit year.
			final UIPickerDialog.Builder yearBuilder = new UIPickerDialog.Builder(context);
			yearBuilder.setTitle("入学年份");
			final String[] str = Constant.YEAR;
			List<String> y_list = new ArrayList<String>();
			for (int i = 0; i < str.length; i++) {
				y_list.add(str[i]);
			}
			yearBuilder.setMessage(y_list);
			yearBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});

			yearBuilder.setNegativeButton("完成", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					String result = yearBuilder.getMessage();
					user_learnstart_text.setText(result);

					dialog.dismiss();
				}
			});
			yearBuilder.create().show();

			break;

		case R.id.save_btn:

			saveMessage();
			break;

		case R.id.left_button:

			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取数据
	 */
	public void getMessage() {

		// Posts an empty parameter map; results are used only when "code" is 1, otherwise nothing
		// on the form changes.
		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context) {

			@Override
			public void onFinish(String result) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject resultObj = jsonObject.getJSONObject("result");
						// 学历
						JSONArray jsonArray = resultObj.getJSONArray("educationList");
						// If "educationList" is missing, getJSONArray throws and the whole fill
						// below is skipped through the outer catch.
						edu_list = new ArrayList<EduBean>();
						for (int i = 0; i < jsonArray.length(); i++) {
							EduBean eduBean = new EduBean();
							JSONObject eduObj = jsonArray.getJSONObject(i);
							eduBean.setId(eduObj.getInt("id"));
							eduBean.setName(eduObj.getString("name"));
							edu_list.add(eduBean);
						}

						// 头像
						try {
							String avatar_url = resultObj.getString("avatar_url");
							imageLoader = ImageLoader.getInstance();
							// The image is shown from Constant.MEDIA_URL plus the path, but only
							// the bare path is kept, since that is what saveMessage sends.
							imageLoader.displayImage(Constant.MEDIA_URL + avatar_url, img_header);
							img_head_uri = avatar_url;
						} catch (Exception e) {

						}

						// 手机号
						try {
							String phone = resultObj.getString("phone");
							if (!TextUtils.isEmpty(phone)) {
								user_phone_edit.setText(phone);
							}
						} catch (Exception e) {

						}
						// 生日
						try {
							String birthday = resultObj.getString("birthday");
							// "1990-5-12" sets 1990, 5 and 12, which also seed the birthday
							// picker; a JSON null read as the text "null", or too few parts,
							// leaves the "未设置" placeholder that saveMessage rejects.
							String[] birArr = birthday.split("-");
							if (!TextUtils.isEmpty(birthday) && !birArr[0].equals("null")) {
								year = Integer.parseInt(birArr[0]);
								month = Integer.parseInt(birArr[1]);
								day = Integer.parseInt(birArr[2]);
								user_date_text.setText(birthday);
							} else {
								user_date_text.setText("未设置");
							}
						} catch (Exception e) {
							user_date_text.setText("未设置");
						}
						// 学历
						try {
							int education = resultObj.getInt("education");
							// Zero means no education set; a nonzero id is matched against the
							// list just built from this same response.
							if (education != 0) {
								for (int i = 0; i < edu_list.size(); i++) {
									if (education == edu_list.get(i).getId()) {
										user_learn_text.setText(edu_list.get(i).getName());
									}
								}
							}
						} catch (Exception e) {

						}
						// 个人说明
						try {
							String introducation = resultObj.getString("introducation");
							if (!TextUtils.isEmpty(introducation)) {
								introduction_edit.setText(introducation);
							}
						} catch (Exception e) {

						}
						// 姓名
						try {
							String realName = resultObj.getString("realName");
							if (!TextUtils.isEmpty(realName)) {
								teacher_realname_edit.setText(realName);
							}
						} catch (Exception e) {

						}
						// 学校
						try {
							String school_name = resultObj.getString("school_name");
							if (!TextUtils.isEmpty(school_name)) {
								user_school_edit.setText(school_name);
							}
						} catch (Exception e) {

						}
						// 专业
						try {
							String majorName = resultObj.getString("majorName");
							if (!TextUtils.isEmpty(majorName)) {
								user_profession_edit.setText(majorName);
							}
						} catch (Exception e) {

						}

						// 性别
						try {
							int gender = resultObj.getInt("gender");
							// Gender 0 and 1 become the same two labels the gender dialog writes
							// and saveMessage maps back to 0 and 1; any other value leaves the
							// text unchanged.
							if (gender == 0) {
								user_gender_text.setText("男");
							} else if (gender == 1) {
								user_gender_text.setText("女");
							}
						} catch (Exception e) {

						}
						// 入学年份
						try {
							int school_year = resultObj.getInt("school_year");
							if (school_year != 0) {
								// 2015 is shown as "2015年", and saveMessage reads back 2015 from
								// its first four characters.
								user_learnstart_text.setText(school_year + "年");
							}
						} catch (Exception e) {

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.postNoDialog("/personal/get", map);
	}

	/**
	 * 获取学历数据
	 */
	public void getEduList() {

		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context) {

			@Override
			public void onFinish(String result) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						// Replaces edu_list wholesale with the Gson-parsed "result" array; a code
						// other than 1 only shows a not-logged-in toast.
						edu_list = new Gson().fromJson(jsonObject.getString("result"), new TypeToken<List<EduBean>>() {
						}.getType());
					} else {
						UIToast.show(context, "未登录");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.postNoDialog("/apply/edulist", map);
	}

	/**
	 * 获取科研实践数据
	 */
	public void getPractice() {

		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context) {

			@Override
			public void onFinish(String result) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						// The same array is read twice: Gson keeps pra_list with record ids for
						// saving, while the raw array fills the A and B fields.
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						pra_list = new Gson().fromJson(jsonObject.getString("result"), new TypeToken<List<PracticeBean>>() {
						}.getType());
						// Two records fill A and B and one record fills only A; an empty array or
						// more than two records fills nothing.
						if (jsonArray.length() != 0 && jsonArray.length() == 2) {
							// A科研
							JSONObject aObj = jsonArray.getJSONObject(0);
							// A totalTime of -1 marks an unfilled duration and shows as an empty
							// field, the same marker saveMessage writes for an empty one.
							if (aObj.getInt("totalTime") == -1) {
								practice_time_a_edit.setText("");
							} else {
								practice_time_a_edit.setText(aObj.getInt("totalTime") + "");
							}
							practice_name_a_edit.setText(aObj.getString("name"));
							practice_content_a_edit.setText(aObj.getString("content"));

							// B科研
							JSONObject bObj = jsonArray.getJSONObject(1);
							if (bObj.getInt("totalTime") == -1) {
								practice_time_b_edit.setText("");
							} else {
								practice_time_b_edit.setText(bObj.getInt("totalTime") + "");
							}
							practice_name_b_edit.setText(bObj.getString("name"));
							practice_content_b_edit.setText(bObj.getString("content"));

						} else if (jsonArray.length() != 0 && jsonArray.length() == 1) {
							// A科研
							JSONObject aObj = jsonArray.getJSONObject(0);
							if (aObj.getInt("totalTime") == -1) {
								practice_time_a_edit.setText("");
							} else {
								practice_time_a_edit.setText(aObj.getInt("totalTime") + "");
							}
							practice_name_a_edit.setText(aObj.getString("name"));
							practice_content_a_edit.setText(aObj.getString("content"));

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.postNoDialog("/personal/praclist", map);
	}

	/**
	 * 设置性别对话框
	 */
	private void setListDialog() {

		UIListDialog.Builder builder = new UIListDialog.Builder(context);
		builder.setTitle("性别");
		// Choice 0 and 1 write the same labels getMessage uses, which saveMessage turns into
		// gender ids 0 and 1.
		builder.setItems(new String[] { "男", "女" });
		builder.setOnClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				if (which == 0) {
					user_gender_text.setText("男");
				}
				if (which == 1) {
					user_gender_text.setText("女");
				}
			}
		});
		builder.create().show();
	}

	
	/**
	 * 保存数据
	 */
	public void saveMessage() {
		// Each early exit below dismisses this view, and after a reply the request's onFinish
		// dismisses it.
		final ZProgressHUD progressHUD = new ZProgressHUD(context);
		progressHUD.show();
		// 头像
		String avatar_url = img_head_uri;
		// 姓名
		String realName = teacher_realname_edit.getText().toString();
		// 性别
		String gender = user_gender_text.getText().toString();
		// 生日
		String date = user_date_text.getText().toString();
		// 手机号
		String phone = user_phone_edit.getText().toString();
		// 学校
		String school = user_school_edit.getText().toString();
		// 专业
		String profession = user_profession_edit.getText().toString();
		// 学历
		String learn = user_learn_text.getText().toString();
		// 入学年份
		String learnstart = user_learnstart_text.getText().toString();
		// 个人简介
		String introduction = introduction_edit.getText().toString();
		// 科研A时长
		String ptime_a = practice_time_a_edit.getText().toString();
		// 科研A名称
		String pname_a = practice_name_a_edit.getText().toString();
		// 科研A内容
		String pcontent_a = practice_content_a_edit.getText().toString();
		// 科研B时长
		String ptime_b = practice_time_b_edit.getText().toString();
		// 科研B名称
		String pname_b = practice_name_b_edit.getText().toString();
		// 科研B内容
		String pcontent_b = practice_content_b_edit.getText().toString();
		// A practice entry is sent only when any of its three fields has text; if A is empty and B
		// is filled, B becomes the sole entry but still takes its id from the stored record at
		// index 1.
		List<PracticeBean> list = new ArrayList<PracticeBean>();
		if(!TextUtils.isEmpty(ptime_a)||!TextUtils.isEmpty(pname_a)||!TextUtils.isEmpty(pcontent_a)){
			PracticeBean practiceA = new PracticeBean();
			try {
				// A missing stored record makes get throw, and the id is then left unset.
				practiceA.setId(pra_list.get(0).getId());
			} catch (Exception e) {
			}
			
			// 时长为空时用-1表示未填写
			try {
				// "12" gives 12 and an empty field gives -1, while "1.5" shows a format toast and
				// ends the save before anything is sent.
				practiceA.setTotalTime(TextUtils.isEmpty(ptime_a) ? -1 : Integer.parseInt(ptime_a));
			} catch (NumberFormatException e) {
				UIToast.showCentral(context, "时长格式不正确");
				progressHUD.dismiss();
				return;
			}
			practiceA.setName(pname_a);
			practiceA.setContent(pcontent_a);
			list.add(practiceA);
		}
		if(!TextUtils.isEmpty(ptime_b)||!TextUtils.isEmpty(pname_b)||!TextUtils.isEmpty(pcontent_b)){
			PracticeBean practiceB = new PracticeBean();
			try {
				practiceB.setId(pra_list.get(1).getId());
			} catch (Exception e) {
			}
			try {
				practiceB.setTotalTime(TextUtils.isEmpty(ptime_b) ? -1 : Integer.parseInt(ptime_b));
			} catch (NumberFormatException e) {
				UIToast.showCentral(context, "时长格式不正确");
				progressHUD.dismiss();
				return;
			}
			practiceB.setName(pname_b);
			practiceB.setContent(pcontent_b);
			list.add(practiceB);
		}
		
		//学历id
		int edu_id = 0;
		//性别id
		int gender_id = 2;
		// matches needs the whole text to fit: eleven digits starting with 13, 15, 17 or 18.
		String	telRegex = "[1][3578]\\d{9}";//"[1]"代表第1位为数字1，
		if (TextUtils.isEmpty(avatar_url) || TextUtils.isEmpty(realName) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(school)
				|| TextUtils.isEmpty(profession) || TextUtils.isEmpty(introduction)) {
			UIDialog.Builder builder = new UIDialog.Builder(context);
			builder.setTitle("保存失败，申请资料不完整");
			builder.setNegativeButton("确定", null);
			builder.create().show();
			progressHUD.dismiss();
		} else if (gender.equals("未设置") || date.equals("未设置") || learn.equals("未设置") || learnstart.equals("未设置")) {
			UIDialog.Builder builder = new UIDialog.Builder(context);
			builder.setTitle("保存失败，申请资料不完整");
			builder.setNegativeButton("确定", null);
			builder.create().show();
			progressHUD.dismiss();
		} else {
			if (!phone.matches(telRegex)) {
				UIToast.showCentral(context, "手机号格式不正确");
				progressHUD.dismiss();
			} else {
				// The last list entry whose name equals the chosen text gives the id.
				for (int i = 0; i < edu_list.size(); i++) {
					if (learn.equals(edu_list.get(i).getName())) {
						edu_id = edu_list.get(i).getId();
					}
				}
				if(gender.equals("男")){
					gender_id = 0;
				}else if(gender.equals("女")){
					gender_id = 1;
				}
				
				ApplyMessageBean applayBean = new ApplyMessageBean();
				applayBean.setTutorId(tutorId);
				applayBean.setAvatar_url(avatar_url);
				applayBean.setName(realName);
				applayBean.setSex(gender_id);
				// Birthday parts come from the fields, not the displayed text, so an untouched
				// birthday without a loaded value sends today's date.
				applayBean.setYear(year);
				applayBean.setMonth(month);
				applayBean.setDay(day);
				applayBean.setSchool(school);
				applayBean.setMajor(profession);
				// "2015年" parses to 2015; the text must begin with four digits.
				applayBean.setSchool_year(Integer.parseInt(learnstart.substring(0, 4)));
				applayBean.setPhone(phone);
				applayBean.setIntroduction(introduction);
				applayBean.setEdu_dict_id(edu_id);
				applayBean.setPracticeLists(list);
				Map<String, String> map = new HashMap<String, String>();
				// The whole bean is serialized by fastjson and sent under the single "json" key.
				map.put("json", JSON.toJSONString(applayBean));
				new YLRequest(context) {

					@Override
					public void onFinish(String result) {
						progressHUD.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							if (code == 1) {
								UIToast.showCentral(context, "申请提交成功");
								int apply_id = jsonObject.getJSONObject("result").getInt("apply_id");
								Intent intent = new Intent();
								intent.putExtra("applyFrom", 1);
								intent.putExtra("applyId", apply_id);
								// The caller receives result code 2 with applyFrom 1 and the
								// server's apply id, and the screen closes.
								setResult(2, intent);
								finish();

							} else {
								UIToast.showCentral(context, "操作失败");

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}.postNoDialog("/tutor/setUserProfile", map);
			}
		}
	}

	/**
	 * 上传头像
	 * @param filePath
	 */
	private void uploadHeader(String filePath) {

		Map<String, String> map = new HashMap<String, String>();
		// The local file path travels under "avatar_url" next to the file upload.
		map.put("avatar_url", filePath);
		// With no network the method returns before showing any progress view, so there is nothing
		// to dismiss.
		if (NetworkAvailable.isNetworkAvailable(context) == NetworkAvailable.NONE) {
			UIToast.showCentral(context, "网络错误");
			return;
		}
		progress = new ZProgressHUD(context);
		progress.show();
		new YLRequest(context) {

			@Override
			public void onFinish(String result) {

				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							// The server's stored path replaces img_head_uri, so the next save
							// sends the uploaded avatar.
							img_head_uri = jsonObject.getString("result");
							UIToast.show(context, "上传成功");
							onResume();
						} else {
							UIToast.show(context, "服务器数据错误,请重新上传");
						}
					} else {
						UIToast.show(context, "上传失败,请重新上传");
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIToast.show(context, "解析错误");
				} finally {
					// Runs after success, failure or a parse error, so the progress view never
					// outlives the reply.
					progress.dismiss();
				}
			}

		}.postFile("/tutor/setAvatarUrl", null, map);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the photo request is handled; the file must decode to a bitmap
		// before it is shown and uploaded, and img_head_uri changes only once the upload succeeds.
		if (resultCode == RESULT_OK && requestCode == CODE_GET_PHOTO) {
			Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("uri"));
			if (bitmap != null) {
				img_header.setImageBitmap(bitmap);
				uploadHeader(data.getStringExtra("uri"));
			}

		}
	}
}
