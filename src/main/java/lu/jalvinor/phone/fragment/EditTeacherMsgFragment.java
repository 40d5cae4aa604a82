/*
 * Loads a teacher's profile and practice entries into a form, lets the user edit them through
 * pickers and dialogs, and posts everything back in one request. On resume, two independent
 * requests fill the form: one for the basic profile and education list, one for the practice list.
 * The education list, the practice beans and the avatar path they leave in fields are reused
 * later: saveMessage maps the education name back to its id, edits the fetched practice beans in
 * place and sends the stored avatar path. Picking a photo uploads it at once, and only the
 * returned server path is kept for saving.
 */
package lu.jalvinor.phone.fragment;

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

import lu.jalvinor.lib.base.BaseFragment;
import lu.jalvinor.lib.bean.MemberBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.util.Constant;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.BoundPhoneActivity;
import lu.jalvinor.phone.activity.PhotoSelectActivity;
import lu.jalvinor.phone.bean.EduBean;
import lu.jalvinor.phone.bean.PracticeBean;
import lu.jalvinor.phone.bean.UsrProfileBean;
import lu.jalvinor.phone.util.EditUtils;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.view.UIDateDialog;
import lu.jalvinor.phone.view.UIEditText;
import lu.jalvinor.phone.view.UIListDialog;
import lu.jalvinor.phone.view.UIPickerDialog;
import lu.jalvinor.phone.view.date.ScreenInfo;
import lu.jalvinor.phone.view.date.WheelMain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a teacher profile along with up to two practice entries. Data is loaded on resume until
 * the profile has answered once, and saved in a single post to /personal/save.
 */
public class EditTeacherMsgFragment extends BaseFragment {
	private Button save_btn, teacher_head_btn, user_gender_btn, user_date_btn,
			user_learn_btn, user_learnstart_btn, user_phone_btn;
	private ImageView img_header;
	private UIEditText teacher_nickname_edit, teacher_realname_edit,
			user_school_edit, user_profession_edit;
	private TextView user_gender_text, user_date_text, user_phone_text,
			user_learn_text, user_learnstart_text;
	private TextView introduction_count_text, practice_text_count_a,
			practice_text_count_b;
	private EditText introduction_edit, practice_time_a_edit,
			practice_name_a_edit, practice_content_a_edit,
			practice_time_b_edit, practice_name_b_edit,
			practice_content_b_edit;
	/**
	 * Birthday components sent by saveMessage; they start as today's date and are replaced by a
	 * picked or loaded birthday, while hour and min only seed the date wheel.
	 */
	private int year, month, day, hour, min;
	private WheelMain wheelMain;
	private ZProgressHUD progress;
	private ImageLoader imageLoader;
	/**
	 * Same value as Activity.RESULT_OK, so onActivityResult can compare result codes against it.
	 */
	private final int RESULT_OK = -1;
	private final int CODE_GET_PHOTO = 1, CODE_NICK_NAME = 2, CODE_SIGNAL = 3;
	private final int CODE_PHONE = 4, CODE_EMAIL = 5;
	// 头像图片头部
	private String img_head_uri;
	private int isSuccess = 0;
	private List<EduBean> edu_list;// 学历列表
	/**
	 * Starts empty rather than null so saveMessage's size checks work even if getPractice has not
	 * answered yet.
	 */
	private List<PracticeBean> pra_list = new ArrayList<PracticeBean>();// 查询的实践列表

	public static EditTeacherMsgFragment newInstance() {
		EditTeacherMsgFragment fragment = new EditTeacherMsgFragment();
		return fragment;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_edit_teacher_msg;
	}

	@Override
	protected void findView() {
		save_btn = (Button) rootView.findViewById(R.id.save_btn);
		teacher_head_btn = (Button) rootView.findViewById(R.id.teacher_head_btn);
		user_gender_btn = (Button) rootView.findViewById(R.id.user_gender_btn);
		user_date_btn = (Button) rootView.findViewById(R.id.user_date_btn);
		user_learn_btn = (Button) rootView.findViewById(R.id.user_learn_btn);
		user_learnstart_btn = (Button) rootView
				.findViewById(R.id.user_learnstart_btn);
		user_phone_btn = (Button) rootView.findViewById(R.id.user_phone_btn);
		img_header = (ImageView) rootView.findViewById(R.id.img_header);
		teacher_nickname_edit = (UIEditText) rootView.findViewById(R.id.teacher_nickname_edit);
		teacher_realname_edit = (UIEditText) rootView.findViewById(R.id.teacher_realname_edit);
		user_school_edit = (UIEditText) rootView.findViewById(R.id.user_school_edit);
		user_profession_edit = (UIEditText) rootView.findViewById(R.id.user_profession_edit);
		user_gender_text = (TextView) rootView.findViewById(R.id.user_gender_text);
		user_date_text = (TextView) rootView.findViewById(R.id.user_date_text);
		user_phone_text = (TextView) rootView.findViewById(R.id.user_phone_text);
		user_learn_text = (TextView) rootView.findViewById(R.id.user_learn_text);
		user_learnstart_text = (TextView) rootView.findViewById(R.id.user_learnstart_text);
		introduction_count_text = (TextView) rootView.findViewById(R.id.introduction_count_text);
		introduction_edit = (EditText) rootView.findViewById(R.id.introduction_edit);
		practice_time_a_edit = (EditText) rootView.findViewById(R.id.practice_time_a_edit);
		practice_name_a_edit = (EditText) rootView.findViewById(R.id.practice_name_a_edit);
		practice_content_a_edit = (EditText) rootView.findViewById(R.id.practice_content_a_edit);
		practice_time_b_edit = (EditText) rootView.findViewById(R.id.practice_time_b_edit);
		practice_name_b_edit = (EditText) rootView.findViewById(R.id.practice_name_b_edit);
		practice_content_b_edit = (EditText) rootView.findViewById(R.id.practice_content_b_edit);
		practice_text_count_a = (TextView) rootView.findViewById(R.id.practice_text_count_a);
		practice_text_count_b = (TextView) rootView.findViewById(R.id.practice_text_count_b);

	}

	@Override
	protected void initView() {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, so month is kept 1-based here; in March Calendar.MONTH
		// gives 2 and month becomes 3.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		min = calendar.get(Calendar.MINUTE);

	}

	@Override
	protected void initData() {
	}

	@Override
	public void onResume() {
		// The form is fetched until the profile has answered once (edu_list is then set), so the
		// return from the photo and phone screens keeps unsaved edits.
		super.onResume();
		if (edu_list == null) {
			// 查看资料
			getMessage();
			//查看认证
			getPractice();
		}

	}

	@Override
	protected void setListener() {
		save_btn.setOnClickListener(listener);
		teacher_head_btn.setOnClickListener(listener);
		user_gender_btn.setOnClickListener(listener);
		user_date_btn.setOnClickListener(listener);
		user_learn_btn.setOnClickListener(listener);
		user_learnstart_btn.setOnClickListener(listener);
		user_phone_btn.setOnClickListener(listener);
		// Pairs each multi-line edit with its count label and a limit: 200 for the introduction,
		// 80 for each practice content.
		EditUtils.editChange(introduction_edit,introduction_count_text,200);
		EditUtils.editChange(practice_content_a_edit,practice_text_count_a,80);
		EditUtils.editChange(practice_content_b_edit,practice_text_count_b,80);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.teacher_head_btn:
				// The chosen file path comes back under the "uri" extra in onActivityResult, which
				// previews and uploads it.
				Intent intent = new Intent(context, PhotoSelectActivity.class);
				startActivityForResult(intent, CODE_GET_PHOTO);
				break;
			// 选择性别
			case R.id.user_gender_btn:
				setListDialog();
				break;
			// 设置生日
			case R.id.user_date_btn:
				LayoutInflater inflater = LayoutInflater.from(context);
				View timepickerview = inflater.inflate(R.layout.timepicker,
						null);
				ScreenInfo screenInfo = new ScreenInfo(context);
				wheelMain = new WheelMain(timepickerview, 1);
				wheelMain.screenheight = screenInfo.getHeight();
				// The wheel takes a 0-based month, so the stored 1-based month is reduced again;
				// month 3 is passed as 2.
				wheelMain.initDateTimePicker(year, month - 1, day, hour, min);
				UIDateDialog.Builder builder = new UIDateDialog.Builder(context);
				builder.setTitle("生日");
				builder.setDateView(timepickerview);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The picked value is split on hyphens into year, month and day at
								// indices 0 to 2, and those ints replace the stored birthday; the
								// label is rebuilt from them, so "1990-05-03" shows as 1990-5-3.
								String time = wheelMain.getTime();
								String[] strarr = time.split("-");
								year = Integer.valueOf(strarr[0]);
								month = Integer.valueOf(strarr[1]);
								day = Integer.valueOf(strarr[2]);
								user_date_text.setText(year + "-" + month + "-"
										+ day);
								dialog.dismiss();
							}
						});
				builder.create().show();

				break;
			// 选择学历
			case R.id.user_learn_btn:
				final UIPickerDialog.Builder eduBuilder = new UIPickerDialog.Builder(
						context);
				eduBuilder.setTitle("学历");
				List<String> list = new ArrayList<String>();
				// edu_list is filled only by the getMessage response; until then there is nothing
				// to pick from.
				if (edu_list == null) {
					break;
				}
				// The picker lists names only; the chosen name is turned back into an id in
				// saveMessage by matching against this same list.
				for (int i = 0; i < edu_list.size(); i++) {
					list.add(edu_list.get(i).getName());
				}
				eduBuilder.setMessage(list);
				// The label that closes without a choice is set as the positive button, and the
				// label that applies the choice is set as the negative one.
				eduBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				eduBuilder.setNegativeButton("完成", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picked entry is read from a static on the builder class rather than
						// from this builder instance.
						String result = UIPickerDialog.Builder.getMessage();
						user_learn_text.setText(result);
						dialog.dismiss();
					}

				});
				eduBuilder.create().show();
				break;
			// 选择入学年份
			case R.id.user_learnstart_btn:
				final UIPickerDialog.Builder yearBuilder = new UIPickerDialog.Builder(
						context);
				yearBuilder.setTitle("入学年份");
				// Entries from Constant.YEAR are copied as they are; whatever string is picked
				// becomes the label that saveMessage later cuts to its first four characters.
				String[] str = Constant.YEAR;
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
						String result = UIPickerDialog.Builder.getMessage();
						user_learnstart_text.setText(result);
						dialog.dismiss();
					}

				});
				yearBuilder.create().show();
				break;
			// 保存
			case R.id.save_btn:
				saveMessage();
				break;
            //手机号
			case R.id.user_phone_btn:
				// Hands the phone text as currently shown to BoundPhoneActivity; after getMessage
				// this is the masked form, and CODE_PHONE brings the new number back into the
				// label.
				String phone=user_phone_text.getText().toString();
				Intent intents = new Intent();
				intents.putExtra("phone", phone);
				intents.setClass(context, BoundPhoneActivity.class);
				startActivityForResult(intents, CODE_PHONE);
				context.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 上传头像
	 * 
	 * @param filePath
	 */
	private void uploadHeader(String filePath) {
		// The local file path goes in the map under avatar_url and is passed to postFile together
		// with the endpoint.
		Map<String, String> map = new HashMap<String, String>();
		map.put("avatar_url", filePath);
		if (NetworkAvailable.isNetworkAvailable(context) != NetworkAvailable.NONE) {
			progress = new ZProgressHUD(context);
			progress.show();
			new YLRequest(context) {
				@Override
				public void onFinish(String result) {
					try {
						if (!TextUtils.isEmpty(result)) {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject != null) {
								JSONObject resultObj = jsonObject
										.getJSONObject("result");
								// Only the path the server returns is kept; saveMessage sends it
								// and prefixes it with Constant.MEDIA_URL when it updates the
								// stored member.
								img_head_uri = resultObj.getString("avatar_url");
								UIToast.show(context, "上传成功");
								// Reloads profile and practice data only while they never loaded
								// (see onResume), so unsaved edits stay.
								onResume();
							} else {
								UIToast.show(context, "服务器数据错误");
							}
						} else {
							UIToast.show(context, "上传失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						UIToast.show(context, "解析错误");
					} finally {
						// The progress view is dismissed here whatever happens, including parse
						// failures and an empty reply.
						progress.dismiss();
					}

				}
			}.postFile("/userApp/edit_user_avatar_url", null, map);
		} else {
			UIToast.showCentral(context, "网络错误");
		}
	}

	// 对话框选择性别
	private void setListDialog() {
		UIListDialog.Builder builder = new UIListDialog.Builder(context);
		builder.setTitle("性别");
		// The dialog index decides the label: 0 selects the first item and 1 the second, and
		// saveMessage maps these labels back to codes 0 and 1.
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
	 * 获取基本信息
	 */
	public void getMessage() {
		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context) {

			@Override
			public void onFinish(String result) {
				try {

					// Nothing in the form changes unless code is 1; a JSONException before
					// educationList is read leaves edu_list null, so the next onResume fetches
					// again.
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject resultObj = jsonObject
								.getJSONObject("result");
						JSONArray jsonArray = resultObj
								.getJSONArray("educationList");
						// Assigning edu_list here is what stops onResume from requesting again and
						// enables the education picker.
						edu_list = new ArrayList<EduBean>();

						for (int i = 0; i < jsonArray.length(); i++) {
							EduBean eduBean = new EduBean();
							JSONObject eduObj = jsonArray
									.getJSONObject(i);
							eduBean.setId(eduObj.getInt("id"));
							eduBean.setName(eduObj.getString("name"));
							edu_list.add(eduBean);
						}
						/*************************
						 * 头像
						 *************************/
						try {
							// Each field is read in its own try block, so a missing or mistyped
							// key leaves only that widget unchanged while the rest are still
							// filled.
							String avatar_url = resultObj
									.getString("avatar_url");
							imageLoader = ImageLoader.getInstance();
							// The server gives a relative path; the full image address is
							// Constant.MEDIA_URL followed by that path.
							imageLoader.displayImage(Constant.MEDIA_URL+avatar_url, img_header);
							img_head_uri = avatar_url;
						} catch (Exception e) {
						}

						/*************************
						 * 生日
						 *************************/
						try {
							String birthday;// 生日
							birthday = resultObj.getString("birthday");
							// A value such as "1990-5-3" splits into "1990", "5" and "3"; a first
							// part of "null" or an empty string shows the unset label instead.
							String[] birArr = birthday.split("-");
							if (TextUtils.isEmpty(birthday)
									|| birArr[0].equals("null")) {
								user_date_text.setText("未设置");
							} else {
								user_date_text.setText(birthday);
							}
							// If parsing fails, the catch shows the unset label and year, month
							// and day keep whatever values were set before the failing parse, from
							// initView or an earlier birthday.
							year = Integer.parseInt(birArr[0]);
							month = Integer.parseInt(birArr[1]);
							day = Integer.parseInt(birArr[2]);
						} catch (Exception e) {
							user_date_text.setText("未设置");
						}
						/*************************
						 * 学历
						 *************************/
						try {
							// The server sends an education id; 0 is treated as unset, and any
							// other id shows the matching name from edu_list.
							int education = resultObj.getInt("education");
							if (education != 0) {
								for (int j = 0; j < edu_list.size(); j++) {
									if (education == (edu_list.get(j).getId())) {
										user_learn_text.setText(edu_list.get(j)
												.getName());
									}
								}
							}
						} catch (Exception e) {
						}
						/*************************
						 * 简介
						 *************************/
						try {
							String introducation = resultObj
									.getString("introducation");
							if (!TextUtils.isEmpty(introducation)) {
								introduction_edit.setText(introducation);
							}
						} catch (Exception e) {
						}
						/*************************
						 * 昵称
						 *************************/
						try {
							String nickName = resultObj.getString("nickName");
							if (!TextUtils.isEmpty(nickName)) {
								teacher_nickname_edit.setText(nickName);
							}
						} catch (Exception e) {
						}
						/*************************
						 * 手机号
						 *************************/
						try {
							String phone = resultObj.getString("phone");
							if (!TextUtils.isEmpty(phone)) {
								// Characters 3 to 6 are replaced with four asterisks, so
								// 12345678901 is shown as 123****8901.
								StringBuilder sb = new StringBuilder(phone);
								String maskedPhone = sb.replace(3, 7, "****")
										.toString();
								user_phone_text.setText(maskedPhone);
							}
						} catch (Exception e) {
						}
						/*************************
						 * 真实姓名
						 *************************/
						try {
							String realName = resultObj.getString("realName");
							if (!TextUtils.isEmpty(realName)) {
								teacher_realname_edit.setText(realName);
							}
						} catch (Exception e) {
						}
						/*************************
						 * 学校
						 *************************/
						try {
							String school_name = resultObj
									.getString("school_name");
							if (!TextUtils.isEmpty(school_name)) {
								user_school_edit.setText(school_name);
							}
						} catch (Exception e) {
						}
						/*************************
						 * 专业
						 *************************/
						try {
							String majorName = resultObj.getString("majorName");
							if (!TextUtils.isEmpty(majorName)) {
								user_profession_edit.setText(majorName);
							}
						} catch (Exception e) {
						}

						/*************************
						 * 性别
						 *************************/
						try {
							// Only 0 and 1 change the label; any other code leaves it as it was.
							int gender = resultObj.getInt("gender");
							if (gender == 0) {
								user_gender_text.setText("男");
							} else if (gender == 1) {
								user_gender_text.setText("女");
							}
						} catch (Exception e) {
						}
						/*************************
						 * 入学年份
						 *************************/
						try {
							int school_year = resultObj.getInt("school_year");
							if (school_year != 0) {
								// The year is shown with a 年 suffix, for example 2015 as 2015年,
								// which saveMessage strips by keeping the first four characters.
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
	 * 获取认证
	 */
	public void getPractice() {
		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				try {
					// The result array is read twice, once as JSONArray to fill the widgets and
					// once through Gson into pra_list, which saveMessage later edits in place.
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("result");
						Gson gson = new Gson();   
						// Replacing pra_list means saveMessage sends these parsed beans back with
						// only time, name and content overwritten from the form.
						pra_list = gson.fromJson(jsonObject.getString("result"), 
								new TypeToken<List<PracticeBean>>(){}.getType());
						
							/*************************
							 * 实践1
							 *************************/	
						    if(jsonArray.length()!=0&&jsonArray.length()==2){
						    	JSONObject aObj=jsonArray.getJSONObject(0);
								// A totalTime of -1 means no duration and shows as an empty field;
								// saveMessage turns an empty field back into -1.
								if(aObj.getInt("totalTime")==-1){
									practice_time_a_edit.setText("");
								}else{
									practice_time_a_edit.setText(aObj.getInt("totalTime")+"");
								}							
								practice_name_a_edit.setText(aObj.getString("name"));
								practice_content_a_edit.setText(aObj.getString("content"));
								/*************************
								 * 实践2
								 *************************/	
								JSONObject bObj=jsonArray.getJSONObject(1);
								if(bObj.getInt("totalTime")==-1){
									practice_time_b_edit.setText("");
								}else{
									practice_time_b_edit.setText(bObj.getInt("totalTime")+"");
								}	
								practice_name_b_edit.setText(bObj.getString("name"));
								practice_content_b_edit.setText(bObj.getString("content"));
						    }else if(jsonArray.length()!=0&&jsonArray.length()==1){
						    	JSONObject aObj=jsonArray.getJSONObject(0);
								if(aObj.getInt("totalTime")==-1){
									practice_time_a_edit.setText("");
								}else{
									practice_time_a_edit.setText(aObj.getInt("totalTime")+"");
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
	 * 保存信息 0男 1女 2默认
	 */
	public void saveMessage() {
		// The progress view is shown before validation, so the empty-nickname branch has to
		// dismiss it again.
		final ZProgressHUD progressHUD = new ZProgressHUD(context);
		progressHUD.show();
		String avatar_url = img_head_uri;
		String nickname = teacher_nickname_edit.getText().toString();
		if(TextUtils.isEmpty(nickname)){
			if(progressHUD.isShowing()){
				progressHUD.dismiss();
			}
			UIToast.show(context, "昵称不能为空");
		}else{
			String realname = teacher_realname_edit.getText().toString();

			String gender = user_gender_text.getText().toString();
			// Code 2 is sent when the label matches neither gender option, for example when it was
			// never set.
			int genderCode = 2;
			if (gender.equals("男")) {
				genderCode = 0;
			} else if (gender.equals("女")) {
				genderCode = 1;
			}
			String school = user_school_edit.getText().toString();
			String majorname = user_profession_edit.getText().toString();
			String education = user_learn_text.getText().toString();
			String school_year = user_learnstart_text.getText().toString();
			String introduction = introduction_edit.getText().toString();
			String ptime_a = practice_time_a_edit.getText().toString();
			String pname_a = practice_name_a_edit.getText().toString();
			String pcontent_a = practice_content_a_edit.getText().toString();
			String ptime_b = practice_time_b_edit.getText().toString();
			String pname_b = practice_name_b_edit.getText().toString();
			String pcontent_b = practice_content_b_edit.getText().toString();

			UsrProfileBean upBean = new UsrProfileBean();
			upBean.setAvatarUrl(avatar_url);
			upBean.setYear(year);
			upBean.setMonth(month);
			upBean.setDay(day);
			upBean.setGender(genderCode);
			upBean.setSchoolName(school);
			if (!school_year.equals("未设置")) {
				// Only the first four characters are parsed, so a label like 2015年 sends 2015; the
				// unset label sends nothing for the school year.
				upBean.setSchoolYear(Integer.parseInt(school_year.substring(0, 4)));
			}
			upBean.setIntroducation(introduction);
			// The education is matched by its display name, and the last match wins. If nothing
			// matches, or the profile never loaded, 0 is sent, which getMessage treats as unset.
			int edu_id = 0;
			for (int i = 0; edu_list != null && i < edu_list.size(); i++) {
				if (education.equals(edu_list.get(i).getName())) {
					edu_id = edu_list.get(i).getId();
				}
			}
			upBean.setEduDictId(edu_id);
			// 认证列表处理
			if (pra_list.size() != 0 && pra_list.size() == 2) {
				if(TextUtils.isEmpty(ptime_a)){
					pra_list.get(0).setTotalTime(-1);
				}else{
					pra_list.get(0).setTotalTime(Integer.parseInt(ptime_a));
				}
				
				pra_list.get(0).setName(pname_a);
				pra_list.get(0).setContent(pcontent_a);
				if(TextUtils.isEmpty(ptime_b)){
					pra_list.get(1).setTotalTime(-1);
				}else{
					pra_list.get(1).setTotalTime(Integer.parseInt(ptime_b));
				}
				pra_list.get(1).setName(pname_b);
				pra_list.get(1).setContent(pcontent_b);

			} else if (pra_list.size() != 0 && pra_list.size() == 1) {
				if(TextUtils.isEmpty(ptime_a)){
					pra_list.get(0).setTotalTime(-1);
				}else{
					pra_list.get(0).setTotalTime(Integer.parseInt(ptime_a));
				}
				pra_list.get(0).setName(pname_a);
				pra_list.get(0).setContent(pcontent_a);
				// With one fetched entry, a second bean is added only when at least one of the
				// three B fields has text.
				if(!(TextUtils.isEmpty(ptime_b)&&TextUtils.isEmpty(pname_b)&&TextUtils.isEmpty(pcontent_b))){
					PracticeBean practiceB = new PracticeBean();
					practiceB.setTotalTime(TextUtils.isEmpty(ptime_b) ? -1 : Integer.parseInt(ptime_b));
					practiceB.setName(pname_b);
					practiceB.setContent(pcontent_b);
					pra_list.add(practiceB);
				}
			}else{
				// For any other size, including empty, new beans are appended for A and for B,
				// each only when at least one of its three fields has text.
				if(!(TextUtils.isEmpty(ptime_a)&&TextUtils.isEmpty(pname_a)&&TextUtils.isEmpty(pcontent_a))){
					PracticeBean practiceA = new PracticeBean();
					practiceA.setTotalTime(TextUtils.isEmpty(ptime_a) ? -1 : Integer.parseInt(ptime_a));
					practiceA.setName(pname_a);
					practiceA.setContent(pcontent_a);
					pra_list.add(practiceA);
				}
				
				if(!(TextUtils.isEmpty(ptime_b)&&TextUtils.isEmpty(pname_b)&&TextUtils.isEmpty(pcontent_b))){
					PracticeBean practiceB = new PracticeBean();
					practiceB.setTotalTime(TextUtils.isEmpty(ptime_b) ? -1 : Integer.parseInt(ptime_b));
					practiceB.setName(pname_b);
					practiceB.setContent(pcontent_b);
					pra_list.add(practiceB);
				}		
			}

			Map<String, String> map = new HashMap<String, String>();
			map.put("nickname", nickname);
			map.put("realname", realname);
			map.put("majorname", majorname);
			// The profile and practice list are serialized with fastjson while names go as
			// separate fields, all in one form map.
			map.put("profile", JSON.toJSONString(upBean));
			map.put("practice", JSON.toJSONString(pra_list));

			new YLRequest(context) {
				@Override
				public void onFinish(String result) {
					try {
						// The progress view is closed before parsing, so it goes away even when
						// the reply cannot be read.
						progressHUD.dismiss();
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							UIToast.show(context, "保存成功");
							MemberBean memberBean = LoginKeeper.getMember();
							// The stored member copy is updated with the same avatar path and
							// nickname that were just saved, then written out, before the activity
							// closes.
							memberBean.setAvatar_url(Constant.MEDIA_URL + img_head_uri);
							memberBean.setNick_name(teacher_nickname_edit.getText().toString());
							LoginKeeper.setMember(memberBean);
							LoginKeeper.getInstance().write();
							getActivity().finish();
						} else {
							UIToast.show(context, jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}.postNoDialog("/personal/save", map);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing happens on cancel; only a result of RESULT_OK is read.
		if (resultCode == RESULT_OK) {
			if (requestCode == CODE_GET_PHOTO) {
				// A path that cannot be decoded into a bitmap returns without a preview and
				// without an upload.
				Bitmap bitmap = BitmapFactory.decodeFile(data
						.getStringExtra("uri"));
				if (bitmap == null) {
					return;
				}
				img_header.setImageBitmap(bitmap);
				// The local preview is set first, and the upload then replaces img_head_uri with
				// the server's path on success.
				uploadHeader(data.getStringExtra("uri"));
			}
			if (requestCode == CODE_PHONE) {		
				// The label shows the number returned by BoundPhoneActivity as it is, without the
				// masking that getMessage applies.
				user_phone_text.setText(data.getStringExtra("phone"));
			}

		}
	}

}
