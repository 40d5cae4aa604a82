/*
 * A tutor's recruitment settings form: it loads default teaching-way labels and the saved settings
 * from the server, lets the user edit them, and posts them back. initView calls getDefaultTag,
 * which fetches the labels from /tutorTeacher/tutorConfig and then calls getMessage. getMessage
 * fills the form from /tutorTeacher/getApprenticeSettings and marks as selected any saved way that
 * equals a default label. saveRecruitMessage reads the views and the shared lists (coach_wayList,
 * coach_directionInt, date_unit) and posts them to /tutorTeacher/apprenticeSettings. The chosen
 * region id is carried in user_region_text's view id, and a broadcast receiver registered in
 * initView is unregistered in onDestroy.
 */
package lu.jalvinor.phone.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseFragment;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.AddCoachDirectionActivity;
import lu.jalvinor.phone.bean.RegionBean;
import lu.jalvinor.phone.util.EditUtils;
import lu.jalvinor.phone.view.ChooseTextView;
import lu.jalvinor.phone.view.FlowLayout;
import lu.jalvinor.phone.view.UIDialog;
import lu.jalvinor.phone.view.UIEditDialog;
import lu.jalvinor.phone.view.UIEditText;
import lu.jalvinor.phone.view.UIPickerRegionDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecruitFragment extends BaseFragment {

	private UIEditText show_name_udt;
	private UIEditText join_company_udt;
	private UIEditText job_udt;
	private ChooseTextView user_region_text;
	private EditText coach_content_edit;
	private EditText coach_time_edit;
	private EditText coach_cycle_edit;
	private EditText coach_money_edit;
	private EditText coach_count_edit;
	private EditText introduction_edit;
	private EditText contact_way_edit;
	private EditText coach_acceptance_edit;
	private EditText coach_info_edit;

	private TextView coach_content_num;
	private TextView coach_time_num;
	private TextView introduction_num;
	private TextView contact_way_num;
	private TextView coach_acceptance_num;
	private TextView coach_info_num;

	private RelativeLayout relativeLayout;
	private RelativeLayout relativeLayout_b;
	private Button user_region_btn;
	private FlowLayout coach_way;
	private FlowLayout coach_direction;
	private Button month_btn;
	private Button week_btn;
	private Button day_btn;
	private Button save_btn;

	private FlowLayout default_coach_way; // 默认标签

	private RecruitFragment.MyReceive receiver;
	/**
	 * City id from the region dialog's last Done. Save does not read this field; it reads
	 * user_region_text's view id, which the dialog and getMessage both set.
	 */
	private int city_id;
	private String city_name;
	/**
	 * Request code for AddCoachDirectionActivity. onActivityResult also requires a result code
	 * equal to the literal 11, which is checked separately from this field.
	 */
	private int RECRUIT_CODE = 11;
	/**
	 * RegionBean items shown as direction tags and handed to AddCoachDirectionActivity.
	 * coach_directionInt holds their ids in the same order and is what save sends, so both lists
	 * are always rebuilt together.
	 */
	private List<Object> coach_directionList = new ArrayList<Object>();
	private List<Integer> coach_directionInt = new ArrayList<Integer>();
	/**
	 * Custom teaching ways as strings. After getMessage, any entry equal to a default label has
	 * been moved out of this list into a selected default tag.
	 */
	private List<Object> coach_wayList = new ArrayList<Object>();

	/**
	 * Default labels from tutorConfig. Entry i corresponds to child i of default_coach_way because
	 * addTags(3) adds them in list order, and getMessage relies on that.
	 */
	private List<Object> default_list = new ArrayList<Object>();

	/**
	 * One of 月, 周 or 日, set by the three unit buttons or by the last character of the saved cycle.
	 * Save appends it to the cycle count, e.g. "3" plus 月 gives "3月".
	 */
	private String date_unit = "月";
	/**
	 * 导师功能状态：1启用，其他为禁用
	 */
	private int tutor_status = 1;

	/**
	 * The status is checked only when Save is pressed: any value other than 1 shows a disabled
	 * dialog instead of saving.
	 */
	public static RecruitFragment newInstance(int tutor_status) {
		RecruitFragment recruitFragment = new RecruitFragment();
		recruitFragment.tutor_status = tutor_status;
		return recruitFragment;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected int onCreateView() {
		return R.layout.fragment_recruit;
	}

	/**
	 * Listens for the region action registered in initView. It replaces only the displayed text
	 * with the "location" extra and leaves the view id, so the region id sent on save is
	 * unchanged.
	 */
	public class MyReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			user_region_text.setText(intent.getStringExtra("location"));

		}
	}

	@Override
	protected void findView() {

		show_name_udt = (UIEditText) rootView.findViewById(R.id.show_name_udt);
		join_company_udt = (UIEditText) rootView
				.findViewById(R.id.join_company_udt);
		job_udt = (UIEditText) rootView.findViewById(R.id.job_udt);
		user_region_text = (ChooseTextView) rootView
				.findViewById(R.id.user_region_text);
		coach_content_edit = (EditText) rootView
				.findViewById(R.id.coach_content_edit);
		coach_time_edit = (EditText) rootView
				.findViewById(R.id.coach_time_edit);
		coach_cycle_edit = (EditText) rootView
				.findViewById(R.id.coach_cycle_edit);
		coach_money_edit = (EditText) rootView
				.findViewById(R.id.coach_money_edit);
		coach_count_edit = (EditText) rootView
				.findViewById(R.id.coach_count_edit);
		introduction_edit = (EditText) rootView
				.findViewById(R.id.introduction_edit);
		contact_way_edit = (EditText) rootView
				.findViewById(R.id.contact_way_edit);
		coach_acceptance_edit = (EditText) rootView
				.findViewById(R.id.coach_acceptance_edit);
		coach_info_edit = (EditText) rootView.findViewById(R.id.coach_info_edit);

		coach_content_num = (TextView) rootView
				.findViewById(R.id.coach_content_num);
		coach_time_num = (TextView) rootView.findViewById(R.id.coach_time_num);
		introduction_num = (TextView) rootView
				.findViewById(R.id.introduction_num);
		contact_way_num = (TextView) rootView
				.findViewById(R.id.contact_way_num);
		coach_acceptance_num = (TextView) rootView
				.findViewById(R.id.coach_acceptance_num);
		coach_info_num = (TextView) rootView.findViewById(R.id.coach_info_num);

		relativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.add_coach_direction_layout);
		relativeLayout_b = (RelativeLayout) rootView
				.findViewById(R.id.add_coach_way_layout);
		user_region_btn = (Button) rootView.findViewById(R.id.user_region_btn);
		coach_way = (FlowLayout) rootView.findViewById(R.id.coach_way_tag);
		coach_direction = (FlowLayout) rootView
				.findViewById(R.id.coach_direction_tag);
		month_btn = (Button) rootView.findViewById(R.id.month_btn);
		week_btn = (Button) rootView.findViewById(R.id.week_btn);
		day_btn = (Button) rootView.findViewById(R.id.day_btn);
		save_btn = (Button) rootView.findViewById(R.id.save_btn);
		default_coach_way = (FlowLayout) rootView
				.findViewById(R.id.default_coach_way);
		coach_money_edit.addTextChangedListener(new TextWatcher() {
			// setText inside afterTextChanged fires this watcher again. While the flag is true,
			// that nested call does nothing, which prevents endless recursion.
			private boolean isChanged = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!isChanged) {
					String str = s.toString();
					isChanged = true;
					// Only the last dot is removed, scanning from the end. That leaves a digit
					// string whose last two characters are the cents.
					String cuttedStr = str; // 处理结果
					int i;
					// 去掉点
					for (i = str.length() - 1; i >= 0; i--) {
						char c = str.charAt(i);
						if ('.' == c) {
							cuttedStr = str.substring(0, i)
									+ str.substring(i + 1);
							break;
						}
					}
					// 去掉前置0
					int NUM = cuttedStr.length();
					// Leading zeros are dropped, but the scan stops at index NUM-3, so at least
					// three characters remain. For example, "0053" keeps "053".
					int zeroIndex = -1;
					for (i = 0; i < NUM - 2; i++) {
						if (cuttedStr.charAt(i) != '0') {
							zeroIndex = i;
							break;
						}

						// 如果到了倒数第三个数都是0就到此为止
						if (i == NUM - 3) {
							zeroIndex = i;
							break;
						}
					}
					if (zeroIndex != -1) {
						cuttedStr = cuttedStr.substring(zeroIndex);
					}
					// 加上点
					while (cuttedStr.length() < 3) {
						// Short input is padded to three digits: "" becomes "000" and displays
						// "0.00", and "53" becomes "053".
						cuttedStr = "0" + cuttedStr;
					}
					// A dot goes before the last two digits. Typing 3 after "0.05" gives "0.053",
					// then "0053", "053" and finally "0.53". Deleting the last digit of "5.37"
					// gives "5.3", then "53", "053" and "0.53".
					cuttedStr = cuttedStr.substring(0, cuttedStr.length() - 2)
							+ "."
							+ cuttedStr.substring(cuttedStr.length() - 2);
					coach_money_edit.setText(cuttedStr);
					// Rewriting the text moves the cursor, so it is put back at the end so the
					// next typed digit is appended.
					coach_money_edit
							.setSelection(coach_money_edit.length());
					isChanged = false;
				}
			}
		});
	}

	@Override
	protected void initView() {
		// getMessage runs once the default labels have answered (see getDefaultTag).
		getDefaultTag();
		IntentFilter filter = new IntentFilter("lu.jalvinor.phone.region");

		receiver = new MyReceive();

		context.registerReceiver(receiver, filter);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			/* 按钮状态 */
			Drawable drawable_red = context.getResources().getDrawable(
					R.drawable.border_btn_red_n);
			Drawable drawable_while = context.getResources().getDrawable(
					R.drawable.btn_red_border);
			Drawable solidRedDrawable = context.getResources().getDrawable(
					R.drawable.icon_solid_red);
			Drawable redFrameDrawable = context.getResources().getDrawable(
					R.drawable.icon_red_frame_btn);

			switch (v.getId()) {
				// 保存
				case R.id.save_btn:
					// Saving is allowed only when the fragment was created with status 1.
					if (tutor_status == 1) {
						saveRecruitMessage();
					} else {
						UIDialog.Builder dialogBuilder = new UIDialog.Builder(
								context);

						dialogBuilder.setMessage("您的导师功能已被禁用，\n请尽快联系我们。");
						dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialogBuilder.create().show();
					}
					break;
				// 选择地区按钮
				case R.id.user_region_btn:
					final UIPickerRegionDialog.Builder regionBuilder = new UIPickerRegionDialog.Builder(
							context);
					regionBuilder.setTitle("地区");

					// The positive button is labelled cancel and only dismisses; the negative
					// button, labelled done, applies the pick.
					regionBuilder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}

							});

					regionBuilder.setNegativeButton("完成",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									// The pick is read from the builder's static getMessage.
									// parseInt throws NumberFormatException if city_id is absent
									// or not numeric.
									Map<String, String> map = UIPickerRegionDialog.Builder.getMessage();
									city_id = Integer.parseInt(map
											.get("city_id"));
									city_name = map.get("city_name");
									// The region id is stored as the view id. After this call,
									// findViewById(R.id.user_region_text) no longer finds this
									// view.
									user_region_text.setId(city_id);
									user_region_text.setText(city_name);

									dialog.dismiss();
								}
							});

					regionBuilder.create().show();
					break;
				// 添加教辅研究方向
				case R.id.add_coach_direction_layout:

					intent.setClass(context, AddCoachDirectionActivity.class);
					// The current direction list is sent so the activity can show it. The edited
					// list comes back as "TagArray" in onActivityResult.
					intent.putExtra("TagList",
							(Serializable) coach_directionList);
					startActivityForResult(intent, RECRUIT_CODE);
					break;
				// 编辑辅导方式
				case R.id.add_coach_way_layout:

					final UIEditDialog.Builder editBuilder = new UIEditDialog.Builder(
							context);
					editBuilder.setTitle("编辑自定义标签");
					String str = "";
					// The dialog is prefilled with the custom ways joined by ";", each followed by
					// one, e.g. "a;b;". Default tags are not included.
					if (coach_wayList.size() != 0) {
						for (int i = 0; i < coach_wayList.size(); i++) {
							str += coach_wayList.get(i) + ";";
						}
						editBuilder.setMessage(str);
					}

					editBuilder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}

							});

					editBuilder.setNegativeButton("完成",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {

									// Done replaces the custom list and its tags wholesale. The
									// default tags and their selection are left as they are.
									coach_wayList.clear();
									coach_way.removeAllViewsInLayout();
									String get_coach_way_str = UIEditDialog.Builder
											.getMessage();
									// Text is split on ASCII ";" and then on the full-width "；",
									// so "a;b；c;" yields a, b and c. Java's split drops the
									// trailing empty piece, but an empty message still yields one
									// empty entry.
									String parts[] = get_coach_way_str
											.split(";");
									for (int i = 0; i < parts.length; i++) {
										String temp[] = parts[i].split("；");
										for (int j = 0; j < temp.length; j++) {
											coach_wayList.add(temp[j]);

										}
									}
									addTags(2, coach_wayList);
									dialog.dismiss();
								}
							});

					editBuilder.create().show();

					break;

				// The three unit buttons act as one choice: the pressed one gets white text on the
				// filled drawable, and the others get red text on the bordered one. getMessage
				// applies the same styling.
				case R.id.month_btn:
					month_btn.setTextColor(Color.parseColor("#FFFFFF"));
					week_btn.setTextColor(Color.parseColor("#ce3a46"));
					day_btn.setTextColor(Color.parseColor("#ce3a46"));

					month_btn.setBackground(drawable_red);
					week_btn.setBackground(drawable_while);
					day_btn.setBackground(drawable_while);
					date_unit = "月";
					break;
				case R.id.week_btn:
					month_btn.setTextColor(Color.parseColor("#ce3a46"));
					week_btn.setTextColor(Color.parseColor("#FFFFFF"));
					day_btn.setTextColor(Color.parseColor("#ce3a46"));

					month_btn.setBackground(drawable_while);
					week_btn.setBackground(drawable_red);
					day_btn.setBackground(drawable_while);
					date_unit = "周";
					break;
				case R.id.day_btn:
					month_btn.setTextColor(Color.parseColor("#ce3a46"));
					week_btn.setTextColor(Color.parseColor("#ce3a46"));
					day_btn.setTextColor(Color.parseColor("#FFFFFF"));

					month_btn.setBackground(drawable_while);
					week_btn.setBackground(drawable_while);
					day_btn.setBackground(drawable_red);
					date_unit = "日";
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void setListener() {

		relativeLayout.setOnClickListener(listener);
		relativeLayout_b.setOnClickListener(listener);
		user_region_btn.setOnClickListener(listener);
		month_btn.setOnClickListener(listener);
		week_btn.setOnClickListener(listener);
		day_btn.setOnClickListener(listener);

		EditUtils.editChange(coach_content_edit, coach_content_num, 50);
		EditUtils.editChange(coach_time_edit, coach_time_num, 50);
		EditUtils.editChange(introduction_edit, introduction_num, 30);
		EditUtils.editChange(contact_way_edit, contact_way_num, 50);
		EditUtils.editChange(coach_acceptance_edit, coach_acceptance_num, 50);
		EditUtils.editChange(coach_info_edit, coach_info_num, 200);

		save_btn.setOnClickListener(listener);
	}

	/**
	 * Called only from getDefaultTag's onFinish, so default_list and the default tags are already
	 * in place when the finally block matches against them. The request sends an empty map.
	 */
	public void getMessage() {
		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context) {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onFinish(String result) {

				JSONObject jsonObject;
				try {
					try {
						jsonObject = new JSONObject(result);

						int code = jsonObject.getInt("code");
						// Only code 1 fills the form; the finally block still runs for other codes
						// and for unparsable results.
						if (code == 1) {

							JSONObject jsonObj = jsonObject
									.getJSONObject("result");

							String company = jsonObj.getString("company");
							String content = jsonObj.getString("content");
							String cycle = jsonObj.getString("cycle");
							// The last character of the cycle is taken as the unit and the rest as
							// the count, so "3月" gives "3" and 月. An empty cycle makes substring
							// throw StringIndexOutOfBoundsException. That is not caught here, but
							// the finally block runs before it propagates.
							String count = cycle.substring(0, cycle.length() - 1);
							String unit = cycle.substring(cycle.length() - 1);

							String introduction = jsonObj
									.getString("introduction");
							String name = jsonObj.getString("name");
							int price = jsonObj.getInt("price");

							String promise = jsonObj.getString("promise");
							String recommend_words = jsonObj
									.getString("recommend_words");
							city_name = jsonObj.getString("region");
							int region_id = jsonObj.getInt("region_id");
							int same_time_stu_num = jsonObj.getInt("same_time_stu_num");
							String tch_way = jsonObj.getString("tch_way");

							String contact = jsonObj.getString("contact");

							// The saved ways are appended to coach_wayList rather than replacing
							// it, so a second call would duplicate them.
							String temp[] = tch_way.split(";");
							List<Object> listStr = new ArrayList<Object>();
							for (int i = 0; i < temp.length; i++) {
								listStr.add(temp[i]);
							}
							coach_wayList.addAll(listStr);

							String title = jsonObj.getString("title");

							String tutor_time = jsonObj.getString("tutor_time");

							JSONArray arr = jsonObj.getJSONArray("career_direc");

							List<Object> list = new ArrayList<Object>();
							RegionBean bean;
							// Each direction becomes a RegionBean for display, and its id is added
							// to coach_directionInt in the same order.
							for (int i = 0; i < arr.length(); i++) {
								bean = new RegionBean();
								JSONObject arrObj = arr.getJSONObject(i);
								int id = arrObj.getInt("id");
								String str = arrObj.getString("name");
								bean.setId(id);
								bean.setName(str);
								list.add(bean);
								coach_directionInt.add(id);
							}
							coach_directionList.addAll(list);
							addTags(1, coach_directionList);

							Drawable drawable_red = context.getResources()
									.getDrawable(R.drawable.border_btn_red_n);
							Drawable drawable_while = context.getResources()
									.getDrawable(R.drawable.btn_red_border);

							// An unrecognised unit leaves the buttons and date_unit unchanged, so
							// the default 月 stays.
							switch (unit) {
								case "月":
									month_btn.setTextColor(Color
											.parseColor("#FFFFFF"));
									week_btn.setTextColor(Color
											.parseColor("#ce3a46"));
									day_btn.setTextColor(Color
											.parseColor("#ce3a46"));
									month_btn.setBackground(drawable_red);
									week_btn.setBackground(drawable_while);
									day_btn.setBackground(drawable_while);
									date_unit = "月";
									break;
								case "周":
									month_btn.setTextColor(Color
											.parseColor("#ce3a46"));
									week_btn.setTextColor(Color
											.parseColor("#FFFFFF"));
									day_btn.setTextColor(Color
											.parseColor("#ce3a46"));
									month_btn.setBackground(drawable_while);
									week_btn.setBackground(drawable_red);
									day_btn.setBackground(drawable_while);
									date_unit = "周";
									break;
								case "日":
									month_btn.setTextColor(Color
											.parseColor("#ce3a46"));
									week_btn.setTextColor(Color
											.parseColor("#ce3a46"));
									day_btn.setTextColor(Color
											.parseColor("#FFFFFF"));
									month_btn.setBackground(drawable_while);
									week_btn.setBackground(drawable_while);
									day_btn.setBackground(drawable_red);
									date_unit = "日";
									break;
								default:
									break;
							}

							show_name_udt.setText(name);
							join_company_udt.setText(company);
							job_udt.setText(title);
							user_region_text.setText(city_name);
							user_region_text.setId(region_id);
							coach_content_edit.setText(content);
							coach_time_edit.setText(tutor_time);
							coach_cycle_edit.setText(count);
							// The price arrives in cents and is split with integer division: 1234
							// gives yuan 12, jiao 3 and fen 4.
							int yuan = (int) Math.floor(price / 100);
							int jiao = (int) Math.floor((price - yuan * 100) / 10);
							int fen = (int) Math.floor(price - yuan * 100 - jiao * 10);

							// This produces "12.34". setText runs the money watcher, which
							// reformats it to the same "12.34". For 5 cents it gives "0.05", which
							// the watcher also keeps.
							coach_money_edit.setText(yuan + "." + jiao + ""
									+ fen);
							coach_count_edit.setText(same_time_stu_num + "");
							introduction_edit.setText(recommend_words);
							contact_way_edit.setText(contact);
							coach_acceptance_edit.setText(promise);
							coach_info_edit.setText(introduction);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} finally {
					// 已保存的辅导方式中与默认标签相同的，改为选中默认标签
					Drawable drawable_red = context.getResources().getDrawable(
							R.drawable.icon_red_frame_btn);
					// solidRedDrawable holds icon_solid_red, the selected style set below;
					// drawable_red is not used here.
					Drawable solidRedDrawable = context.getResources()
							.getDrawable(R.drawable.icon_solid_red);
					// A saved way equal to a default label is shown by selecting that default tag
					// and is removed from the custom list, so it is not drawn twice.
					for (int i = 0; i < default_list.size(); i++) {
						String default_str = default_list.get(i).toString();
						for (int j = 0; j < coach_wayList.size(); j++) {
							String to_str = coach_wayList.get(j).toString();
							if (default_str.equals(to_str)) {
								// Child i is taken as the tag for default_list entry i, matching
								// the order used by addTags(3).
								ChooseTextView chooseTextView = (ChooseTextView) default_coach_way
										.getChildAt(i);
								chooseTextView.setIsClick(1);
								chooseTextView.setBackground(solidRedDrawable);
								chooseTextView.setTextColor(Color
										.parseColor("#FFFFFF"));
								coach_wayList.remove(j);
							}
						}
					}
					// Ways left in coach_wayList after the matching are drawn as selected custom
					// tags. This runs even when the request failed.
					addTags(2, coach_wayList);
				}
			}
		}.postNoDialog("/tutorTeacher/getApprenticeSettings", map);
	}

	/**
	 * getMessage is called after the try block, so it runs whether the labels loaded, the code was
	 * not 1, or the JSON failed to parse. In those cases default_list stays empty and nothing is
	 * matched.
	 */
	public void getDefaultTag() {
		Map<String, String> map = new HashMap<String, String>();
		new YLRequest(context) {

			@Override
			public void onFinish(String result) {

				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						JSONObject objectResult = object
								.getJSONObject("result");
						String coach_way_all = objectResult
								.getString("tch_way_label");

						// The labels are split on ";" and drawn as unselected, toggleable tags via
						// addTags(3).
						String parts[] = coach_way_all.split(";");
						for (int i = 0; i < parts.length; i++) {
							default_list.add(parts[i]);
						}
						addTags(3, default_list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getMessage();
			}
		}.postNoDialog("/tutorTeacher/tutorConfig", map);
	}

	public void saveRecruitMessage() {

		// The progress HUD is shown first and dismissed either when validation fails or when the
		// response arrives.
		final ZProgressHUD progressHUD = new ZProgressHUD(context);

		progressHUD.show();

		/*
		 * 文字框
		 */
		String show_name = show_name_udt.getText().toString();
		String company = join_company_udt.getText().toString();
		String title = job_udt.getText().toString();
		// The region is read from the view id. If neither the dialog nor getMessage has set it,
		// this is the layout's resource id for the view.
		int region = user_region_text.getId();
		String price = coach_money_edit.getText().toString();
		// Because a unit is always appended, the emptiness check on cycle below cannot fail on its
		// own.
		String cycle = (coach_cycle_edit.getText().toString()
				+ date_unit);

		String same_time_stu_num = coach_count_edit.getText().toString();
		String recommend_words = introduction_edit.getText().toString();
		String content = coach_content_edit.getText().toString();
		String tchWay = "";

		// Custom ways come first, then selected default tags, each followed by ";". For example,
		// custom a and selected default b give "a;b;".
		for (int i = 0; i < coach_wayList.size(); i++) {
			tchWay += coach_wayList.get(i).toString() + ";";
		}

		for (int i = 0; i < default_coach_way.getChildCount(); i++) {
			ChooseTextView chooseTextView = (ChooseTextView) default_coach_way
					.getChildAt(i);
			if (chooseTextView.getIsClick() == 1) {
				tchWay += chooseTextView.getText().toString() + ";";
			}
		}
		String tutor_time = coach_time_edit.getText().toString();
		String contact = contact_way_edit.getText().toString();
		String promise = coach_acceptance_edit.getText().toString();
		String introduction = coach_info_edit.getText().toString();

		// At least one way, custom or a selected default tag, and at least one direction id.
		if (TextUtils.isEmpty(show_name) || TextUtils.isEmpty(company)
				|| TextUtils.isEmpty(title) || TextUtils.isEmpty(price)
				|| TextUtils.isEmpty(cycle) || TextUtils.isEmpty(same_time_stu_num)
				|| TextUtils.isEmpty(recommend_words) || coach_directionInt.size() == 0
				|| TextUtils.isEmpty(content) || TextUtils.isEmpty(tchWay)
				|| TextUtils.isEmpty(tutor_time) || TextUtils.isEmpty(contact)
				|| TextUtils.isEmpty(promise) || TextUtils.isEmpty(introduction)) {
			progressHUD.dismiss();

			UIDialog.Builder builder = new UIDialog.Builder(context);
			builder.setTitle("保存失败，招徒信息保存不完整");
			builder.setNegativeButton("确定", null);

			builder.create().show();

			return;
		}

		Map<String, String> map = new HashMap<String, String>();

		map.put("name", show_name);
		map.put("company", company);
		map.put("title", title);
		map.put("regionId", region + "");
		map.put("price",
				String.valueOf(Math.round(Float.parseFloat(price) * 100)));
		map.put("cycle", cycle);
		map.put("sameTimeStuNum", same_time_stu_num);
		map.put("recommendWords", recommend_words);
		// The direction ids are sent as a fastjson array string, e.g. [3, 7] becomes "[3,7]".
		map.put("careerDirec", JSON.toJSONString(coach_directionInt));
		map.put("content", content);
		map.put("tchWay", tchWay);
		map.put("tutorTime", tutor_time);
		map.put("contact", contact);
		map.put("promise", promise);
		map.put("introduction", introduction);

		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				if (progressHUD.isShowing()) {
					progressHUD.dismiss();
				}
				JSONObject jObject;
				try {
					jObject = new JSONObject(result);

					int code = jObject.getInt("code");

					// On code 1 the host activity is finished. Any other code shows a failure
					// toast, and unparsable JSON only prints the trace after the HUD is dismissed.
					if (code == 1) {

						UIToast.show(context, "保存成功");
						getActivity().finish();
					} else {
						UIToast.show(context, "保存失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/tutorTeacher/apprenticeSettings", map);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void addTags(int type, List<Object> list) {
		LayoutInflater inflater;
		if (type == 1) {
			FlowLayout flowLayout = coach_direction;
			// The list items must be RegionBean; the cast fails for any other type.
			RegionBean regionBean = new RegionBean();
			for (int i = 0; i < list.size(); i++) {
				regionBean = (RegionBean) list.get(i);
				inflater = LayoutInflater.from(context);
				TextView childtv = (TextView) inflater.inflate(R.layout.view_tag_tv,
						null);
				childtv.setText(regionBean.getName());
				flowLayout.setHorizontalSpacing(20);// 水平间距
				flowLayout.setVerticalSpacing(10);// 垂直间距
				flowLayout.addView(childtv);
			}

		} else if (type == 2) {
			FlowLayout flowLayout = coach_way;
			for (int i = 0; i < list.size(); i++) {
				String str = (String) list.get(i);
				inflater = LayoutInflater.from(context);
				final ChooseTextView childtv_choose = (ChooseTextView) inflater
						.inflate(R.layout.view_choose_tag_tv, null);

				Drawable solidRedDrawable = context.getResources().getDrawable(
						R.drawable.icon_solid_red);
				childtv_choose.setText(str);
				// Custom tags are always drawn selected and get no click listener. Save reads the
				// custom ways from coach_wayList, not from these views.
				childtv_choose.setIsClick(1);
				childtv_choose.setTextColor(Color.parseColor("#FFFFFF"));
				childtv_choose.setBackground(solidRedDrawable);

				flowLayout.setHorizontalSpacing(20);// 水平间距
				flowLayout.setVerticalSpacing(10);// 垂直间距
				flowLayout.addView(childtv_choose);

			}
		} else {
			FlowLayout flowLayout = default_coach_way;
			// 点击之后的状态
			final Drawable solidRedDrawable = context.getResources().getDrawable(
					R.drawable.icon_solid_red);
			// 点击前的样式
			final Drawable redFrameDrawable = context.getResources().getDrawable(
					R.drawable.icon_red_frame_btn);
			for (int i = 0; i < list.size(); i++) {

				inflater = LayoutInflater.from(context);
				final ChooseTextView childtv_choose = (ChooseTextView) inflater
						.inflate(R.layout.view_choose_tag_tv, null);
				// Each default tag's view id is its index in the list.
				childtv_choose.setId(i);
				childtv_choose.setBackground(redFrameDrawable);
				childtv_choose.setIsClick(0);
				childtv_choose.setText(list.get(i).toString());
				// A click toggles the isClick flag and the style. Save sends a default label only
				// when its flag is 1.
				childtv_choose.setOnClickListener(new View.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onClick(View v) {
						if (childtv_choose.getIsClick() == 1) {
							childtv_choose.setBackground(redFrameDrawable);
							childtv_choose.setTextColor(Color
									.parseColor("#ce3a46"));
							childtv_choose.setIsClick(0);
						} else {
							childtv_choose.setBackground(solidRedDrawable);
							childtv_choose.setTextColor(Color
									.parseColor("#FFFFFF"));
							childtv_choose.setIsClick(1);
						}
					}
				});
				flowLayout.setHorizontalSpacing(20);// 水平间距
				flowLayout.setVerticalSpacing(10);// 垂直间距
				flowLayout.addView(childtv_choose);
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only this request code together with result code 11 is handled; other results are
		// ignored.
		if (requestCode == RECRUIT_CODE && resultCode == 11) {

			coach_direction = (FlowLayout) rootView
					.findViewById(R.id.coach_direction_tag);
			coach_direction.removeAllViewsInLayout();

			coach_directionList.clear();
			coach_directionInt.clear();

			// The list is replaced by the returned object. The old list is cleared first, and that
			// same object was passed to the activity as "TagList".
			coach_directionList = (ArrayList<Object>) data
					.getSerializableExtra("TagArray");

			if (coach_directionList.size() != 0) {
				addTags(1, coach_directionList);
			} else {
				// An empty result leaves the direction layout empty; it was already cleared above.
				coach_direction.removeAllViewsInLayout();
			}
			RegionBean regionBean = new RegionBean();
			// The ids are rebuilt from the returned beans, so coach_directionInt again matches
			// coach_directionList in order.
			for (int i = 0; i < coach_directionList.size(); i++) {
				regionBean = (RegionBean) coach_directionList.get(i);
				coach_directionInt.add(regionBean.getId());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// This pairs with registerReceiver in initView.
		context.unregisterReceiver(receiver);
	}

	/**
	 * 返回模拟招徒信息
	 */
	public static String getRecruitMessage() {
		// Returns a fixed string and uses no fragment state.
		return "aaaa";
	}

}
