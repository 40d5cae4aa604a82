/*
 * Shows one tutor's profile page. On each resume it reads the tutor id and related extras from the
 * launching intent, then requests the tutor's details and comment summary, and also the member's
 * application stage unless the logged-in member is this tutor. The stage response picks one panel
 * layout that replaces the contents of parent_layout, and the buttons inside those panels are
 * wired to the single shared click listener. That listener posts further actions (cancel, confirm,
 * subscribe, comment) and then reloads the stage or the whole page. The fields applyId, isPay,
 * isSub, startTime and endTime carry values from the last stage response to those handlers, and a
 * broadcast receiver registered between onResume and onPause bumps the unread message badge.
 */
package lu.jalvinor.phone.activity;

import android.annotation.TargetApi;
import lu.jalvinor.lib.util.Constant;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.CommentBean;
import lu.jalvinor.phone.util.MessageUtil;
import lu.jalvinor.phone.view.FlowLayout;
import lu.jalvinor.phone.view.UIDialog;
import lu.jalvinor.phone.view.UIStarEditTchDialog;
import lu.jalvinor.phone.view.scrollview.ObservableScrollView;
import lu.jalvinor.phone.view.scrollview.ScrollViewListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollViewListener so the scroll view wired in findView reports its offsets to
 * onScrollChanged, which switches the top bar between transparent and opaque.
 */
public class TeacherMessageActivity extends BaseActivity implements ScrollViewListener {
	private ObservableScrollView scroll_view;
	private RelativeLayout top_bar;
	private int height = 0;
	private TextView teacher_name;
	private TextView title;
	private View top_view;
	private ImageView img_header;
	private TextView teacher_intro;
	private TextView teacher_tel;
	private TextView region_text;
	private TextView cycle_time;
	private TextView price_money;
	private TextView teacher_plan_text;
	private TextView teacher_direction;
	private TextView teacher_direction_info;
	private TextView teach_time;
	private TextView teacher_introduction;
	private ImageLoader imageLoader;
	private RatingBar ratingbar;
	private TextView average_score_text;
	private TextView student_comment_num;
	private ImageView img_headers;
	private TextView stu_name_text;
	private TextView stu_com_time;
	private TextView stu_com_content;
	/**
	 * Id of the member's application for this tutor. It is set from the intent, from a stage or
	 * apply-id response, or from the apply screen's result, and it is sent with the cancel,
	 * confirm, pay and comment actions.
	 */
	private int applyId;
	private TextView sub_msg_text;
	private TextView now_num_text;
	private TextView rest_num_text;
	private ZProgressHUD progressHUD;
	private FlowLayout teacher_way_layout;
	/**
	 * Tutor shown on this page, read from the "tutorId" extra on every resume; it is 0 when the
	 * extra is absent.
	 */
	private int tutorId;
	private String teacherTitle;
	private TextView look_more_com;
	private RelativeLayout right_btn;// 右上按钮
	private FrameLayout msg_count_circle;// 消息计数器
	private TextView message_count_text;// 消息计数文字提醒
	private PopupWindow popupWindow;
	/**
	 * A value of 1 makes back navigation reopen the tutor list with the saved title instead of
	 * only finishing.
	 */
	private int isFromTchList = 0;
	private TextView subMsg;
	private RelativeLayout com_parent_layout;
	private int allCommnet;
	private ImageView sub_msg_img;
	/**
	 * Paging values sent with the comment request; only the first comment of the returned page is
	 * displayed here.
	 */
	private int start = 1;
	private int size = 10;
	private LinearLayout parent_layout;
	private TextView apply_pass_time;
	private TextView state_wait_time;
	private TextView join_cancel_text;
	private RelativeLayout state_wait_layout;
	private TextView state_wait_num;
	private TextView state_wait_teacher;
	private LinearLayout state_apply_out, state_apply_outb;
	private TextView join_now_text;
	private View all_com_line;
	/**
	 * Decides how stage 7 is drawn: 1 shows the sign-up or subscribe panel, and any other value
	 * shows the finished panel with its comment buttons.
	 */
	private int isFrom = 0;
	/**
	 * Set to true by stage 5 and false by stage 4; the join_now_text click uses it to choose
	 * between opening payment and posting a confirm request.
	 */
	private boolean isPay = false;
	/**
	 * 0 when the member is not subscribed to quota reminders and 1 when subscribed; the subscribe
	 * click sends the opposite action.
	 */
	private int isSub;
	private MyReceiver receiver;
	/**
	 * Unread message count. It is reloaded from MessageUtil on each resume, incremented by the
	 * receiver, and copied into both the top badge and the popup badge.
	 */
	private int count = 0;
	/**
	 * Once the apply screen has returned a non-zero value here, onResume stops replacing applyId
	 * with the launching intent's value.
	 */
	private int applyFrom = 0;
	/**
	 * Kept from the stage 7 response so that a successful comment can redraw the finished panel
	 * without a new stage request.
	 */
	private String startTime;
	private String endTime;

	@Override
	protected int setContentView() {
		return R.layout.activity_teacher_message;
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected void findView() {

		right_btn = (RelativeLayout) findViewById(R.id.right_btn);
		all_com_line = findViewById(R.id.all_com_line);
		parent_layout = (LinearLayout) findViewById(R.id.parent_layout);
		com_parent_layout = (RelativeLayout) findViewById(R.id.comment_layout);
		look_more_com = (TextView) findViewById(R.id.look_more_com);
		img_headers = (ImageView) findViewById(R.id.img_headers);
		stu_name_text = (TextView) findViewById(R.id.stu_name_text);
		stu_com_time = (TextView) findViewById(R.id.stu_com_time);
		stu_com_content = (TextView) findViewById(R.id.stu_com_content);
		msg_count_circle = (FrameLayout) findViewById(R.id.msg_count_circle);
		message_count_text = (TextView) findViewById(R.id.message_count_text);

		top_view = findViewById(R.id.top_view);
		top_bar = (RelativeLayout) findViewById(R.id.top_bar);
		scroll_view = (ObservableScrollView) findViewById(R.id.scroll_view);
		teacher_name = (TextView) findViewById(R.id.teacher_name);
		title = (TextView) findViewById(android.R.id.title);
		scroll_view.setScrollViewListener(this);
		teacher_way_layout = (FlowLayout) findViewById(R.id.teacher_way_layout);
		img_header = (ImageView) findViewById(R.id.img_header);
		teacher_intro = (TextView) findViewById(R.id.teacher_intro);
		teacher_tel = (TextView) findViewById(R.id.teacher_tel);
		region_text = (TextView) findViewById(R.id.region_text);
		cycle_time = (TextView) findViewById(R.id.cycle_time);
		price_money = (TextView) findViewById(R.id.price_money);
		teacher_plan_text = (TextView) findViewById(R.id.teacher_plan_text);
		teacher_direction = (TextView) findViewById(R.id.teacher_direction_text);
		teacher_direction_info = (TextView) findViewById(R.id.teacher_direction_info);
		teach_time = (TextView) findViewById(R.id.teach_time);
		teacher_introduction = (TextView) findViewById(R.id.teacher_introduction);
		student_comment_num = (TextView) findViewById(R.id.student_comment_num);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		average_score_text = (TextView) findViewById(R.id.average_score_text);
		sub_msg_text = (TextView) findViewById(R.id.sub_msg_text);
		rest_num_text = (TextView) findViewById(R.id.rest_num_text);
		now_num_text = (TextView) findViewById(R.id.now_num_text);
		state_wait_layout = (RelativeLayout) findViewById(R.id.state_wait_layout);
		state_wait_num = (TextView) findViewById(R.id.state_wait_num);
		state_wait_teacher = (TextView) findViewById(R.id.state_wait_teacher);
		state_apply_out = (LinearLayout) findViewById(R.id.state_apply_out);
		state_apply_outb = (LinearLayout) findViewById(R.id.state_apply_outb);
		apply_pass_time = (TextView) findViewById(R.id.apply_pass_time);
		state_wait_time = (TextView) findViewById(R.id.state_wait_time);
		join_cancel_text = (TextView) findViewById(R.id.join_cancel_text);
		join_now_text = (TextView) findViewById(R.id.join_now_text);
	}

	@Override
	protected void initView() {
		// Creates the loading overlay that onResume and every request below show and dismiss, so
		// it must exist before the first resume.
		progressHUD = new ZProgressHUD(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The overlay is shown only if it is not already showing; the stage response dismisses it.
		if (!progressHUD.isShowing()) {
			progressHUD.show();
		}

		context = this;
		Intent intent = getIntent();
		tutorId = intent.getIntExtra("tutorId", 0);
		teacherTitle = intent.getStringExtra("title");
		isFromTchList = intent.getIntExtra("isFromTchList", 0);
		try {
			// After the apply screen has returned an id (applyFrom non-zero), the intent's older
			// applyId must not replace it.
			if (applyFrom == 0) {
				applyId = intent.getIntExtra("applyId", 0);
			}
			isFrom = intent.getIntExtra("isFrom", 0);
		} catch (Exception e) {
		}

		top_bar.setBackgroundColor(Color.parseColor("#00FF2200"));// 先设置成透明
		height = top_view.getHeight();
		// The badge shows the stored count, and a count of zero hides it.
		count = MessageUtil.getMsgCount(context);
		if (count != 0) {
			msg_count_circle.setVisibility(View.VISIBLE);
			message_count_text.setText(count + "");
		} else {
			msg_count_circle.setVisibility(View.GONE);
		}

		try {
			// The receiver is set to null in onPause, so each resume registers a fresh receiver
			// and never stacks a second one on top of a live one.
			if (receiver == null) {
				IntentFilter filter = new IntentFilter("baidu.lu.yun.messsage.count");
				receiver = new MyReceiver();
				context.registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
		}

		// The detail and comment requests run for every viewer. Each response updates its own
		// views, so their order of arrival does not matter.
		getTeacherMessage();
		getCommentList();
		try {
			// 导师查看自己的页面时不加载报名状态
			if (LoginKeeper.getInstance().isLogin() && Integer.parseInt(LoginKeeper.getMember().getTutor_id()) == tutorId) {
				// getState would close the overlay shown above, so it is closed here.
				progressHUD.dismiss();
				return;
			}
		} catch (Exception e) {
			// A missing member or a tutor id that is not an integer lands here, and the stage is
			// requested.
			getState();
		}
		// Reached by visitors and by members viewing another tutor; getState dismisses the overlay
		// when its response arrives.
		getState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void setListener() {
		// Only these two static views are wired here. Buttons inside the stage panels get the same
		// listener when getState inflates them.
		look_more_com.setOnClickListener(listener);
		right_btn.setOnClickListener(listener);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			if (isFromTchList == 1) {
				Intent intent = new Intent(context, TeacherListActivity.class);
				intent.putExtra("title", teacherTitle);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		}
	}

	public void getTeacherMessage() {
		// Loads the profile from /tutor/detail and fills the header and detail texts. Tags are
		// cleared first because each resume calls this again and addTags only appends.
		teacher_way_layout.removeAllViewsInLayout();
		Map<String, String> map = new HashMap<String, String>();
		map.put("tutorId", tutorId + "");
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				// Every field is read before any view is set, so a missing required key throws
				// JSONException and leaves the texts already on screen unchanged.
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject resultObj = jsonObject.getJSONObject("result");
						String company = resultObj.getString("company");
						String contact = "";
						// contact, region and avatar are optional. A missing key falls back to
						// empty text, to 未设置, or to an empty image path respectively.
						try {
							contact = resultObj.getString("contact");
						} catch (Exception e) {
							contact = "";
						}
						String content = resultObj.getString("content");
						String cycle = resultObj.getString("cycle");
						String introduction = resultObj.getString("introduction");
						String name = resultObj.getString("name");
						int price = resultObj.getInt("price");
						String promise = resultObj.getString("promise");
						String region = "未设置";
						try {
							region = resultObj.getString("region");
						} catch (Exception e) {
							region = "未设置";
						}
						String tchWay = resultObj.getString("tchWay");
						String title = resultObj.getString("title");
						String tutorTime = resultObj.getString("tutorTime");
						String avatar = "";
						try {
							avatar = resultObj.getString("avatar");
						} catch (Exception e) {
							avatar = "";
						}
						JSONArray carArr = resultObj.getJSONArray("careerList");
						String car = "";
						// Joins the career entries with a trailing space after each one, so
						// ["A","B"] becomes "A B ".
						for (int i = 0; i < carArr.length(); i++) {
							car = car + carArr.getString(i) + " ";
						}
						imageLoader = ImageLoader.getInstance();
						// The avatar path is appended to Constant.MEDIA_URL, so an empty avatar
						// requests the base URL alone.
						imageLoader.displayImage(Constant.MEDIA_URL + avatar, img_header);
						teacher_name.setText(name);
						teacher_intro.setText(company + " " + title);
						teacher_tel.setText(contact);
						region_text.setText(region);
						cycle_time.setText("预计辅导周期" + cycle);

						// price is in hundredths. For example, 1234 gives yuan 12, jiao 3 and fen
						// 4 and is shown as ¥12.34, while 0 shows 免费 instead.
						int yuan = (int) Math.floor(price / 100);
						int jiao = (int) Math.floor((price - yuan * 100) / 10);
						int fen = (int) Math.floor(price - yuan * 100 - jiao * 10);
						if (price != 0) {
							price_money.setText("¥" + yuan + "." + jiao + "" + fen);
						} else {
							price_money.setText("免费");
						}
						teacher_plan_text.setText(promise);

						// tchWay is a semicolon-separated list. "A;B" yields two tags, and an
						// empty string still yields one empty tag because split returns a single
						// empty element.
						String[] str = tchWay.split(";");
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < str.length; i++) {
							list.add(str[i]);
						}
						addTags(list, teacher_way_layout);
						teacher_direction.setText(car);
						teacher_direction_info.setText(content);
						teach_time.setText(tutorTime);
						teacher_introduction.setText(introduction);
					} else {
						UIToast.show(context, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/tutor/detail", map);
	}

	public void getCommentList() {
		// Requests the first page of comments from /tutor/cmtlist and fills the star rating, the
		// comment count and a single preview.
		Map<String, String> map = new HashMap<String, String>();
		map.put("tutorId", tutorId + "");
		map.put("start", start + "");
		map.put("size", size + "");
		new YLRequest(context) {
			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject resultObj = jsonObject.getJSONObject("result");
						// star arrives as a string; it is parsed for the rating bar and shown
						// unchanged in the text.
						ratingbar.setRating(Float.parseFloat(resultObj.getString("star")));
						average_score_text.setText(resultObj.getString("star"));
						student_comment_num.setText("学员评价(" + resultObj.getInt("commentNo") + ")");
						// Only index 0 is displayed. An empty list makes getJSONObject(0) throw,
						// which skips the remaining updates in this branch.
						JSONObject childObj = resultObj.getJSONArray("resultList").getJSONObject(0);
						stu_name_text.setText(childObj.getString("name"));
						stu_com_time.setText(childObj.getString("commentTime"));
						stu_com_content.setText(childObj.getString("content"));
						imageLoader=ImageLoader.getInstance();
						imageLoader.displayImage(Constant.MEDIA_URL + childObj.getString("avatar"), img_headers);
						allCommnet = resultObj.getInt("commentNo");
						// With exactly one comment there is nothing more to list, so the link is
						// hidden and the preview box is fixed at 500 pixels.
						if (allCommnet == 1) {
							look_more_com.setVisibility(View.GONE);
							RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) com_parent_layout.getLayoutParams();
							linearParams.height = 500;
							com_parent_layout.setLayoutParams(linearParams);
						}
					} else if (code == 0) {
						student_comment_num.setText("学员评价(暂无)");
						ratingbar.setRating(0);
						average_score_text.setText("-.-");
						look_more_com.setVisibility(View.GONE);
						com_parent_layout.setVisibility(View.GONE);
						// The cast requires all_com_line's parent to be a LinearLayout, just as
						// com_parent_layout's parent must be a RelativeLayout above.
						LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) all_com_line.getLayoutParams();
						linearParams1.height = 500;
						all_com_line.setLayoutParams(linearParams1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/tutor/cmtlist", map);
	}

	/**
	 * 获取报名状态
	 */
	public void getState() {
		// Requests /tutor/stage for this tutor and application and swaps parent_layout's content
		// for the panel that matches the returned stage. The overlay closes as soon as any
		// response arrives.
		if (!progressHUD.isShowing()) {
			progressHUD.show();
		}

		Map<String, String> map = new HashMap<String, String>();
		// applyId is 0 when neither the intent nor an earlier response has supplied one.
		map.put("applyId", applyId + "");
		map.put("tutorId", tutorId + "");
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				progressHUD.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject resultObj = jsonObject.getJSONObject("result");
						// An applyId in the response replaces the stored one when present, so
						// later actions use the server's id.
						try {
							applyId = resultObj.getInt("applyId");
						} catch (Exception e) {
						}
						int is_subscription = resultObj.getInt("is_subscription");
						int type = resultObj.getInt("type");
						// applyTime is optional here. When it is missing, stages 3, 4 and 5 show
						// an empty string after their label.
						String applyTimeStrs = "";
						try {
							applyTimeStrs = resultObj.getString("applyTime");
						} catch (Exception e) {
						}
						View myView;
						int queue;
						// Each known stage inflates a new layout after removing the previous one,
						// so one panel is shown with fresh listeners. A type not listed here
						// leaves the previous panel in place.
						switch (type) {
						// Stage 7: with isFrom 1 the page behaves like the sign-up stage;
						// otherwise it shows the finished panel with start and end times.
						case 7:
							if (isFrom == 1) {
								int quota = resultObj.getInt("quota");
								queue = resultObj.getInt("queue");
								// A non-zero quota offers immediate sign-up with the remaining and
								// queued counts. A zero quota offers the reminder subscription
								// instead.
								if (quota != 0) {
									myView = View.inflate(context, R.layout.state_apply_out, null);
									parent_layout.removeAllViewsInLayout();
									parent_layout.addView(myView);
									myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
									TextView apply_now = (TextView) myView.findViewById(R.id.apply_now_text);
									TextView rest_num_text = (TextView) myView.findViewById(R.id.rest_num_text);
									rest_num_text.setText(quota + "");
									TextView now_num_text = (TextView) myView.findViewById(R.id.now_num_text);
									now_num_text.setText(queue + "");
									apply_now.setOnClickListener(listener);
								} else {
									myView = View.inflate(context, R.layout.state_apply_outc, null);
									parent_layout.removeAllViewsInLayout();
									parent_layout.addView(myView);
									myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
									// This subMsg is a local variable, unlike in stage 1, which
									// stores it in the field.
									TextView subMsg = (TextView) myView.findViewById(R.id.sub_msg_text);
									RelativeLayout sub_msg_layout = (RelativeLayout) myView.findViewById(R.id.sub_msg_layout);
									sub_msg_layout.setOnClickListener(listener);
									if (is_subscription == 0) {
										isSub = 0;
										subMsg.setText("订阅名额提醒");
									} else {
										isSub = 1;
										subMsg.setText("取消名额提醒");
									}
								}
							} else {
								// When isComment is true, the comment button is hidden, leaving
								// only the button that opens the report screen.
								boolean isComment = resultObj.getBoolean("isComment");
								myView = View.inflate(context, R.layout.state_apply_outd, null);
								parent_layout.removeAllViewsInLayout();
								parent_layout.addView(myView);
								myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
								TextView com_teacher_end = (TextView) myView.findViewById(R.id.com_teacher_end);
								TextView com_teacher_start = (TextView) myView.findViewById(R.id.com_teacher_start);
								TextView startTimeText = (TextView) myView.findViewById(R.id.teacher_start_time);
								TextView endTimeText = (TextView) myView.findViewById(R.id.teacher_end_time);
								// Stored in fields so that a successful comment can redraw this
								// panel with the same times.
								startTime = resultObj.getString("startTime");
								endTime = resultObj.getString("endTime");
								startTimeText.setText("开始时间:" + startTime);
								endTimeText.setText("结束时间:" + endTime);

								com_teacher_end.setOnClickListener(listener);
								com_teacher_start.setOnClickListener(listener);

								if (isComment) {
									com_teacher_start.setVisibility(View.GONE);
								}
							}
							break;
						// 辅导中
						case 6:
							myView = View.inflate(context, R.layout.state_apply_tcha, null);
							parent_layout.removeAllViewsInLayout();
							parent_layout.addView(myView);
							myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							TextView msgTag = (TextView) myView.findViewById(R.id.message_tag);
							TextView time = (TextView) myView.findViewById(R.id.apply_time_text);
							msgTag.setText("辅导中");
							String starttime = resultObj.getString("startTime");
							time.setText("开始时间:" + starttime);
							break;
						// 支付阶段
						case 5:
							// Stage 5 reuses the stage 4 panel but relabels its buttons for
							// paying, and isPay routes join_now_text to the payment screen.
							isPay = true;
							myView = View.inflate(context, R.layout.state_apply_outb, null);
							parent_layout.removeAllViewsInLayout();
							parent_layout.addView(myView);
							myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							TextView join_nows = (TextView) myView.findViewById(R.id.join_now_text);
							TextView join_cancels = (TextView) myView.findViewById(R.id.join_cancel_text);
							TextView timeTVs = (TextView) myView.findViewById(R.id.apply_pass_time);
							join_nows.setText("立即支付");
							join_cancels.setText("取消支付");
							timeTVs.setText("申请时间:" + applyTimeStrs);
							join_nows.setOnClickListener(listener);
							join_cancels.setOnClickListener(listener);
							break;
						// 老师通过阶段
						case 4:
							// Stage 4 keeps the layout's own button texts. isPay false makes
							// join_now_text post a confirm request instead.
							isPay = false;
							myView = View.inflate(context, R.layout.state_apply_outb, null);
							parent_layout.removeAllViewsInLayout();
							parent_layout.addView(myView);
							myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							TextView join_now = (TextView) myView.findViewById(R.id.join_now_text);
							TextView join_cancel = (TextView) myView.findViewById(R.id.join_cancel_text);
							TextView timeTV = (TextView) myView.findViewById(R.id.apply_pass_time);
							timeTV.setText("申请时间:" + applyTimeStrs);
							join_now.setOnClickListener(listener);
							join_cancel.setOnClickListener(listener);
							break;
						// 排队中
						case 3:
							// Stages 3 and 2 share one panel and differ in the status text. Stage
							// 3 uses the optional applyTime, while stage 2 reads it as a required
							// key.
							queue = resultObj.getInt("queue");
							myView = View.inflate(context, R.layout.state_apply_outa, null);
							parent_layout.removeAllViewsInLayout();
							parent_layout.addView(myView);
							myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							TextView applyTimes = (TextView) myView.findViewById(R.id.state_wait_time);
							TextView wait_teachers = (TextView) myView.findViewById(R.id.state_wait_teacher);
							TextView queueTexts = (TextView) myView.findViewById(R.id.state_wait_num);
							wait_teachers.setText("待定中");
							queueTexts.setText(queue + "人排队中");
							applyTimes.setText("申请时间:" + applyTimeStrs);
							break;
						// 等待老师回复
						case 2:
							queue = resultObj.getInt("queue");
							myView = View.inflate(context, R.layout.state_apply_outa, null);
							parent_layout.removeAllViewsInLayout();
							parent_layout.addView(myView);
							myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							TextView applyTime = (TextView) myView.findViewById(R.id.state_wait_time);
							TextView wait_teacher = (TextView) myView.findViewById(R.id.state_wait_teacher);
							TextView queueText = (TextView) myView.findViewById(R.id.state_wait_num);
							wait_teacher.setText("等待导师回复");
							String applyTimeStr = resultObj.getString("applyTime");
							applyTime.setText("申请时间:" + applyTimeStr);
							queueText.setText(queue + "人排队中");
							break;
						// 报名阶段
						case 1:
							// Sign-up stage, with the same quota rule as stage 7 when isFrom is 1.
							// isSub follows is_subscription, where 0 means not subscribed.
							int quota = resultObj.getInt("quota");
							queue = resultObj.getInt("queue");
							if (quota != 0) {
								myView = View.inflate(context, R.layout.state_apply_out, null);
								parent_layout.removeAllViewsInLayout();
								parent_layout.addView(myView);
								myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
								TextView apply_now = (TextView) myView.findViewById(R.id.apply_now_text);
								TextView rest_num_text = (TextView) myView.findViewById(R.id.rest_num_text);
								rest_num_text.setText(quota + "");
								TextView now_num_text = (TextView) myView.findViewById(R.id.now_num_text);
								now_num_text.setText(queue + "");
								apply_now.setOnClickListener(listener);
							} else {
								myView = View.inflate(context, R.layout.state_apply_outc, null);
								parent_layout.removeAllViewsInLayout();
								parent_layout.addView(myView);
								myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
								RelativeLayout subLayout = (RelativeLayout) myView.findViewById(R.id.sub_msg_layout);
								subMsg = (TextView) myView.findViewById(R.id.sub_msg_text);
								subLayout.setOnClickListener(listener);
								if (is_subscription == 0) {
									isSub = 0;
									subMsg.setText("订阅名额提醒");
								} else {
									isSub = 1;
									subMsg.setText("取消名额提醒");
								}
							}
							break;
						}
					} else if (code == 2) {
						JSONObject resultObj = jsonObject.getJSONObject("result");
						try {
							applyId = resultObj.getInt("applyId");
						} catch (Exception e) {
						}
						int quota = resultObj.getInt("quota");
						int queue = resultObj.getInt("queue");
						if (quota != 0) {
							View myView = View.inflate(context, R.layout.state_apply_out, null);
							parent_layout.removeAllViewsInLayout();
							parent_layout.addView(myView);
							myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							TextView apply_now = (TextView) myView.findViewById(R.id.apply_now_text);
							TextView rest_num_text = (TextView) myView.findViewById(R.id.rest_num_text);
							rest_num_text.setText(quota + "");
							TextView now_num_text = (TextView) myView.findViewById(R.id.now_num_text);
							now_num_text.setText(queue + "");
							apply_now.setOnClickListener(listener);
						} else {
							View myView = View.inflate(context, R.layout.state_apply_outc, null);
							parent_layout.removeAllViewsInLayout();
							parent_layout.addView(myView);
							myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							RelativeLayout subLayout = (RelativeLayout) myView.findViewById(R.id.sub_msg_layout);
							TextView subMsg = (TextView) myView.findViewById(R.id.sub_msg_text);
							subLayout.setOnClickListener(listener);

							isSub = 0;
							subMsg.setText("订阅名额提醒");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/tutor/stage", map);
	}

	/**
	 * Shared by the static buttons and by every button in the popup and stage panels, so ids from
	 * several layouts meet in this one switch.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 右上角按钮
			case R.id.right_btn:
				// A visible popup is closed. Otherwise a fresh one is built so its badge shows the
				// current count, then placed at the top right with a y offset of 150 on KitKat and
				// later and 110 before.
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					} else {
						creatPop();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							popupWindow.showAtLocation(findViewById(R.id.message_btn), Gravity.TOP | Gravity.RIGHT, 25, 150);
						} else {
							popupWindow.showAtLocation(findViewById(R.id.message_btn), Gravity.TOP | Gravity.RIGHT, 25, 110);
						}
					}
				} else {
					creatPop();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						popupWindow.showAtLocation(findViewById(R.id.message_btn), Gravity.TOP | Gravity.RIGHT, 25, 150);
					} else {
						popupWindow.showAtLocation(findViewById(R.id.message_btn), Gravity.TOP | Gravity.RIGHT, 25, 110);
					}
				}

				break;
			// 查看所有评论
			case R.id.look_more_com:
				// Passes the tutor id together with the total count taken from the last comment
				// response.
				Intent intent = new Intent(context, AllCommentActivity.class);
				intent.putExtra("tutorId", tutorId);
				intent.putExtra("allCommnet", allCommnet);
				startActivity(intent);
				break;
			// 弹出框链接他到消息查看
			case R.id.my_apply_layout:
				// The popup is closed first; logged-in members then see their messages, and others
				// see the login screen.
				popupWindow.dismiss();
				if (LoginKeeper.getInstance().isLogin()) {
					Intent intents = new Intent(context, MessageActivity.class);
					startActivity(intents);
				} else {
					Intent intents = new Intent(context, LoginActivity.class);
					startActivity(intents);
				}
				break;
			case R.id.index_btn:
				finish();
				break;
			// 立即报名
			case R.id.apply_now_text:
				// Request code 2 lets onActivityResult store the id returned by the apply screen.
				// Request code 1, after a login, makes it fetch the id from the server instead.
				if (LoginKeeper.getInstance().isLogin()) {
					Intent applyIntent = new Intent(context, ApplyFromActivity.class);
					applyIntent.putExtra("tutorId", tutorId);
					startActivityForResult(applyIntent, 2);
				} else {
					Intent loginIntent = new Intent(context, LoginActivity.class);
					startActivityForResult(loginIntent, 1);
				}
				break;
			// 取消参加
			case R.id.join_cancel_text:
				// Cancelling asks for confirmation, then posts status 0 for the stored applyId;
				// success reloads both the stage and the profile.
				UIDialog.Builder builder = new UIDialog.Builder(context);
				builder.setTitle("确定取消参加辅导？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						if (!progressHUD.isShowing()) {
							progressHUD.show();
						}

						Map<String, String> map = new HashMap<String, String>();
						map.put("applyId", applyId + "");
						// Status 0 here and status 1 in the join handler are the two values this
						// page sends to /apply/choice.
						map.put("status", "0");

						new YLRequest(context) {
							@Override
							public void onFinish(String result) {
								dialog.dismiss();
								progressHUD.dismiss();
								try {
									JSONObject jsonObject = new JSONObject(result);
									int code = jsonObject.getInt("code");
									switch (code) {
									case 1:
										UIToast.showCentral(context, "操作成功");
										getState();
										getTeacherMessage();
										break;
									case 2:
										UIToast.showCentral(context, "参数错误");
										break;
									case 3:
										UIToast.showCentral(context, "操作失败");
										break;
									case 4:
										UIToast.showCentral(context, "未登录");
										break;
									default:
										break;
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}.postNoDialog("/apply/choice", map);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();

				break;
			// 参与支付或者立即支付
			case R.id.join_now_text:
				// isPay comes from the last stage response: stage 5 opens payment with applyId,
				// and otherwise status 1 confirms joining.
				if (isPay) {
					Intent intent1 = new Intent(context, PayMoneyActivity.class);
					intent1.putExtra("applyId", applyId);
					startActivity(intent1);
				} else {
					if (!progressHUD.isShowing()) {
						progressHUD.show();
					}

					Map<String, String> maps = new HashMap<String, String>();
					maps.put("applyId", applyId + "");
					maps.put("status", "1");

					new YLRequest(context) {
						@Override
						public void onFinish(String result) {
							progressHUD.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								switch (code) {
								case 1:
									// On success a notice is shown. Pressing OK calls onResume,
									// and the dismiss listener then requests the stage once more.
									UIDialog.Builder builder = new UIDialog.Builder(context);
									builder.setTitle("成功进入辅导阶段,您可在\n导师详情页面查看导师联系方式");
									builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											onResume();
										}
									});
									Dialog build = builder.create();
									build.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											getState();
										}
									});
									build.show();
									break;
								case 2:
									UIToast.showCentral(context, "参数错误");
									break;
								case 3:
									UIToast.showCentral(context, "操作失败");
									break;
								case 4:
									UIToast.showCentral(context, "未登录");
									break;
								default:
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.postNoDialog("/apply/choice", maps);
				}
				break;

			case R.id.sub_msg_layout:
				// Subscribing needs a login. isSub 0 sends type 1 to subscribe, and isSub 1 sends
				// type 0 to cancel the reminder.
				if (LoginKeeper.getInstance().isLogin()) {
					if (!progressHUD.isShowing()) {
						progressHUD.show();
					}

					Map<String, String> mapsub = new HashMap<String, String>();
					if (isSub == 0) {
						mapsub.put("type", "1");
					} else {
						mapsub.put("type", "0");
					}
					mapsub.put("tutorId", tutorId + "");
					new YLRequest(context) {
						@Override
						public void onFinish(String result) {
							progressHUD.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 1) {
									UIToast.show(context, "操作成功");
									// onResume is called directly to reload the profile, comments
									// and stage, so the button text follows the new subscription
									// state.
									onResume();
								} else if (code == 0) {
									UIToast.show(context, "请重新登录");
								} else {
									UIToast.show(context, "订阅失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.postNoDialog("/apply/subscription", mapsub);
				} else {
					Intent loginIntent = new Intent(context, LoginActivity.class);
					startActivity(loginIntent);
				}
				break;
			// Opens the report screen for the finished application identified by the stored
			// applyId.
			case R.id.com_teacher_end:
				Intent intents = new Intent(context, CommentReportActivity.class);
				intents.putExtra("applyId", applyId);
				startActivity(intents);
				break;
			case R.id.com_teacher_start:
				// The button labelled 评价 is registered as the negative button and submits the
				// comment, while the 取消 positive button only closes the dialog.
				final UIStarEditTchDialog.Builder builders = new UIStarEditTchDialog.Builder(TeacherMessageActivity.this);
				builders.setTitle("评价导师");
				builders.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builders.setNegativeButton("评价", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						// The entered text, star level and anonymity flag are read through the
						// builder's static getters.
						String msg = UIStarEditTchDialog.Builder.getMessage();
						final float level = UIStarEditTchDialog.Builder.getLevel();
						final int isCry = UIStarEditTchDialog.Builder.getIsCry();
						Float float1 = new Float(level);
						// A zero rating or empty text keeps the dialog open and calls setVisible
						// instead of posting.
						if (float1.compareTo(new Float(0F)) == 0 || TextUtils.isEmpty(msg)) {
							UIStarEditTchDialog.Builder.setVisible();
						} else {
							if (!progressHUD.isShowing()) {
								progressHUD.show();
							}

							CommentBean cBean = new CommentBean();
							// level is truncated to an int, so a 3.5-star rating is sent as 3. The
							// bean is then serialised to JSON under the comment key.
							cBean.setLevel((int) level);
							cBean.setIsAnonymous(isCry);
							cBean.setContent(msg);
							Map<String, String> map = new HashMap<String, String>();
							map.put("applyId", applyId + "");
							map.put("comment", JSON.toJSONString(cBean));

							new YLRequest(context) {
								@Override
								public void onFinish(String result) {
									progressHUD.dismiss();
									try {
										JSONObject jsonObject = new JSONObject(result);
										int code = jsonObject.getInt("code");
										if (code == 1) {
											UIToast.showCentral(context, "评价成功");
											// On success the finished panel is redrawn from the
											// stored startTime and endTime with the comment button
											// hidden, without requesting the stage again.
											View myView = View.inflate(context, R.layout.state_apply_outd, null);
											parent_layout.removeAllViewsInLayout();
											parent_layout.addView(myView);
											myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
											TextView com_teacher_end = (TextView) myView.findViewById(R.id.com_teacher_end);
											TextView com_teacher_start = (TextView) myView.findViewById(R.id.com_teacher_start);
											TextView startTimes = (TextView) myView.findViewById(R.id.teacher_start_time);
											TextView endTimes = (TextView) myView.findViewById(R.id.teacher_end_time);
											startTimes.setText("开始时间:" + startTime);
											endTimes.setText("结束时间:" + endTime);

											com_teacher_end.setOnClickListener(listener);
											com_teacher_start.setVisibility(View.GONE);
											dialog.dismiss();
										} else if (code == 0) {
											UIToast.showCentral(context, "未登录");
											dialog.dismiss();
										} else {
											UIToast.showCentral(context, "评价失败");
											dialog.dismiss();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}.postNoDialog("/tutor/comment", map);
							// The dialog is closed right after posting, and the callback dismisses
							// it again in every branch.
							dialog.dismiss();
						}

					}
				});
				try {
					builders.create().show();
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	/**
	 * 获取报名申请表id
	 */
	public void getNewApplyId() {
		// Called after a login from the apply button. It fetches the member's application id for
		// this tutor, stores it and reloads the stage; any code other than 1 leaves everything
		// unchanged.
		Map<String, String> map = new HashMap<String, String>();
		map.put("tutorId", tutorId + "");
		new YLRequest(context) {
			@Override
			public void onFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						JSONObject resultObj = jsonObject.getJSONObject("result");
						// apply_id arrives as a string and is parsed to an int before it replaces
						// applyId.
						String applyIdStr = resultObj.getString("apply_id");
						applyId = Integer.parseInt(applyIdStr);
						getState();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.postNoDialog("/tutor/getApplyIdByTutorId", map);
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// The heights are read on each event, once layout has measured them. For example, a 600 px
		// top_view and a 150 px top_bar make the bar opaque and show the tutor's name from y 450
		// onward.
		if (y >= top_view.getHeight() - top_bar.getHeight()) {
			top_bar.setBackgroundColor(Color.parseColor("#ce3a46"));
			title.setText(teacher_name.getText().toString());
		} else {
			top_bar.setBackgroundColor(Color.parseColor("#00FF2200"));// 先设置成透明
			title.setText("");
		}
	}

	/**
	 * 给导师方向添加标签
	 * 
	 * @param list
	 * @param layout
	 */
	private void addTags(List<String> list, FlowLayout layout) {
		// Inflates one tag view per entry and appends it to the layout. The spacing is set on
		// every pass, so the values 20 and 10 apply.
		for (int i = 0; i < list.size(); i++) {
			TextView childtv = (TextView) LayoutInflater.from(context).inflate(R.layout.view_tag_tv, null);
			childtv.setText(list.get(i).toString());
			layout.setHorizontalSpacing(20f);
			layout.setVerticalSpacing(10f);
			layout.addView(childtv);
		}
	}

	/**
	 * 右上角弹出框
	 */
	private void creatPop() {
		// Builds a new popup on every call, copies the current count into its badge and wires its
		// two entries to the shared listener.
		View popupWindow_view = context.getLayoutInflater().inflate(R.layout.popwindow_list, null, false);
		RelativeLayout r_message = (RelativeLayout) popupWindow_view.findViewById(R.id.my_apply_layout);
		TextView t_index = (TextView) popupWindow_view.findViewById(R.id.index_btn);

		FrameLayout my_apply_circle = (FrameLayout) popupWindow_view.findViewById(R.id.my_apply_circle);
		TextView pop_msg_text = (TextView) popupWindow_view.findViewById(R.id.pop_msg_text);
		String str = "";
		if (count != 0) {
			my_apply_circle.setVisibility(View.VISIBLE);
			str = count + "";
			pop_msg_text.setText(str);
		} else {
			my_apply_circle.setVisibility(View.GONE);
		}

		r_message.setOnClickListener(listener);
		t_index.setOnClickListener(listener);

		// The popup is made focusable, given a background drawable and allowed outside touches, so
		// touching outside it or pressing back closes it.
		popupWindow = new PopupWindow(popupWindow_view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow_view.setFocusableInTouchMode(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the login started from the apply button; success fetches the application id
		// and then reloads the stage.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			getNewApplyId();
		}
		// Request 2 is the apply screen returning result code 2. Its applyId and applyFrom are
		// stored, and a non-zero applyFrom stops onResume from overwriting that id.
		if (requestCode == 2 && resultCode == 2) {
			applyId = data.getIntExtra("applyId", 0);
			applyFrom = data.getIntExtra("applyFrom", 0);
		}
	}

	@Override
	public void onBackPressed() {
		// super runs first, and then the same navigation as the back arrow follows.
		super.onBackPressed();
		if (isFromTchList == 1) {
			Intent intent = new Intent(context, TeacherListActivity.class);
			intent.putExtra("title", teacherTitle);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * Each broadcast adds one to the unread count and shows the badge; the receiver is registered
	 * only between onResume and onPause.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			count = count + 1;
			if (count != 0) {
				msg_count_circle.setVisibility(View.VISIBLE);
				message_count_text.setText(count + "");
			}
		}
	}
}
