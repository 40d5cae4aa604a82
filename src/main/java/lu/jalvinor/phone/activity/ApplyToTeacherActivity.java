/*
 * Shows an application form for becoming a tutor. A SharedPreferences flag chooses whether the
 * form or the already-applied layout is visible. An ID-card photo is picked through
 * PhotoSelectActivity, previewed, and uploaded, and the returned URL is kept in card_url.
 * Submitting first checks the phone's format and then asks the server whether the phone has
 * already applied. Only after that does saveApply post the name, phone, introduction and card URL.
 * On success the flag is stored and the layouts are swapped. The title bar's right button opens a
 * share panel.
 */
package lu.jalvinor.phone.activity;

import android.app.Activity;
import lu.jalvinor.lib.util.Constant;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.EditUtils;
import lu.jalvinor.phone.view.UIDialog;
import lu.jalvinor.phone.view.scrollview.ObservableScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyToTeacherActivity extends BaseActivity {
	private RelativeLayout apply_from;
	private RelativeLayout apply_layout;
	private Button photograph_btn;
	private EditText realname_edit;
	private EditText phone_edit;
	private EditText user_info_edit;
	private ImageView card_img;
	private Button right_btn;

	private TextView message_count_remain;
	private ObservableScrollView observableScrollView;
	/**
	 * Request code passed to startActivityForResult; onActivityResult acts only when the returned
	 * code equals it.
	 */
	private final int CODE_GET_PHOTO = 1;
	/**
	 * Filled only by a successful uploadCard response and sent as cardUrl by saveApply. It stays
	 * null if no upload has succeeded, and HashMap accepts that null value.
	 */
	private String card_url;
	/**
	 * Set by the submit branch of onClick and read later by saveApply, so saveApply relies on that
	 * branch having run first.
	 */
	private String phone;
	/**
	 * Covers the application submission. It is created once in initView, while progress below is
	 * recreated for each card upload.
	 */
	private ZProgressHUD progressHUD;
	private ZProgressHUD	progress;

	@Override
	protected int setContentView() {

		return R.layout.activity_apply_to_teacher;
	}

	@Override
	protected String setTitle() {

		return "申请成为导师";
	}

	@Override
	protected void findView() {

		observableScrollView = (ObservableScrollView) findViewById(R.id.view_scrollview);
		realname_edit = (EditText) findViewById(R.id.realname_edit);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		user_info_edit = (EditText) findViewById(R.id.user_info_edit);
		card_img = (ImageView) findViewById(R.id.card_img);
		message_count_remain = (TextView) findViewById(R.id.message_count_remain);
		apply_from = (RelativeLayout) findViewById(R.id.apply_to_teacher_from);
		apply_layout = (RelativeLayout) findViewById(R.id.apply_to_teacher_layout);
		right_btn = (Button) findViewById(R.id.right_button);
	}

	@Override
	protected void initView() {

		// Any non-empty "isApply" value means an application was already accepted on this device.
		// saveApply writes "1" there once the success dialog is confirmed.
		SharedPreferences preferences = getSharedPreferences("applyTeacher",
				Context.MODE_PRIVATE);
		String isApply = preferences.getString("isApply", "");
		if (TextUtils.isEmpty(isApply)) {
			apply_from.setVisibility(View.VISIBLE);
			apply_layout.setVisibility(View.GONE);
		} else {
			apply_from.setVisibility(View.GONE);
			apply_layout.setVisibility(View.VISIBLE);
		}

		right_btn.setText("分享");
		progressHUD = new ZProgressHUD(context);
	}

	@Override
	protected void setListener() {

		// Hands the introduction field, its remaining-count label and the number 200 to
		// EditUtils.editChange.
		EditUtils.editChange(user_info_edit, message_count_remain, 200);
		right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.apply_to_teacher_btn:
			observableScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			break;
		case R.id.photograph_btn:
			Intent intent = new Intent(context, PhotoSelectActivity.class);
			startActivityForResult(intent, CODE_GET_PHOTO);
			break;
		case R.id.submit_btn:
			phone = phone_edit.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				UIToast.showCentral(context, "手机号不能为空");
				if (progressHUD.isShowing()){
					progressHUD.dismiss();
				}
			} else {
				// String.matches must cover the whole input, so this accepts exactly 11 digits
				// that start with 1 followed by 3, 5, 7 or 8. For example, 13812345678 passes,
				// while 12812345678 and 138123456789 are rejected.
				String telRegex = "[1][3578]\\d{9}";
				if (!phone.matches(telRegex)) {
					UIToast.showCentral(context, "手机号格式不正确");
					if (progressHUD.isShowing()){
						progressHUD.dismiss();
					}
				} else {
					// Pre-check request sent without a dialog. A reply with code 1 and status "n"
					// means the phone has already applied. Code 1 with any other status continues
					// to saveApply. Any other code leaves the form unchanged with no message.
					Map<String, String> map = new HashMap<String, String>();
					map.put("param", phone);
					new YLRequest(context) {
						@Override
						public void onFinish(String s) {
							try {
								JSONObject jsonObject = new JSONObject(s);
								if (jsonObject.getInt("code") == 1) {
									if (jsonObject.getString("status")
											.equals("n")) {
										UIToast.showCentral(ApplyToTeacherActivity.context, "手机号已存在");
									} else {
										saveApply();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.postNoDialog("/tutor/isPhoneApplyfor", map);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the HUD unless it is already up, then requires name, the phone captured at submit, and
	 * introduction all to be non-empty. The reply's code selects the dialog: 0 reports failure, 1
	 * confirms submission and records the applied state, and any other value tells the user to log
	 * in again. The HUD is dismissed before the response is parsed.
	 */
	public void saveApply() {
		if (!progressHUD.isShowing()) {
			progressHUD.show();
		}
		String realName = realname_edit.getText().toString();
		String info = user_info_edit.getText().toString();
		if (TextUtils.isEmpty(realName) ||
			TextUtils.isEmpty(phone) ||
			TextUtils.isEmpty(info)
			) {
			
		UIToast.show(context, "提交失败，填写不完整");
		if (progressHUD.isShowing()){
			progressHUD.dismiss();
		}
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", realName);
			map.put("phone", phone);
			map.put("introduction", info);
			map.put("cardUrl",card_url);
			map.put("applySource","1");
			new YLRequest(context) {
				@Override
				public void onFinish(String s) {
					progressHUD.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(s);
						int code = jsonObject.getInt("code");
						if (code == 0) {
							UIDialog.Builder builder = new UIDialog.Builder(ApplyToTeacherActivity.context);
							builder.setMessage("申请失败");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}else if (code == 1){
							UIDialog.Builder builder = new UIDialog.Builder(ApplyToTeacherActivity.context);
							builder.setMessage("提交成功，请等待审核");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The flag is persisted and the layouts swapped only
											// when the success dialog's button is tapped. commit
											// writes synchronously, so initView sees the flag the
											// next time the screen opens.
											SharedPreferences mySharedPreferences= getSharedPreferences("applyTeacher",
													Activity.MODE_PRIVATE); 
											SharedPreferences.Editor editor = mySharedPreferences.edit();
											
											editor.putString("isApply", "1");
											editor.commit();
											apply_from.setVisibility(View.GONE);
											apply_layout.setVisibility(View.VISIBLE);
											dialog.dismiss();
										}
									});
							builder.create().show();
						}else{
							UIDialog.Builder builder = new UIDialog.Builder(ApplyToTeacherActivity.context);
							builder.setMessage("审核已通过，请重新登录");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											
										}
									});
							builder.create().show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.postNoDialog("/tutor/apply", map);
		}
	}

	/**
	 * Posts the local image path as avatar_url through postFile. It reads result.url from the
	 * reply into card_url. An empty reply or a parse failure only shows a toast. The finally block
	 * dismisses this upload's HUD on every path.
	 */
	public void uploadCard(String uri) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("avatar_url", uri);
		progress = new ZProgressHUD(context);
		progress.show();
		new YLRequest(context) {
			@Override
			public void onFinish(String s) {
				try {
					if (!TextUtils.isEmpty(s)) {
						JSONObject jsonObject = new JSONObject(s);
						if (jsonObject != null) {
							JSONObject resultObj = jsonObject
									.getJSONObject("result");
							card_url = resultObj.getString("url");

							UIToast.show(ApplyToTeacherActivity.context, "上传成功");
							onResume();
						} else {
							UIToast.show(ApplyToTeacherActivity.context, "服务器数据错误");
						}
					} else {
						UIToast.show(ApplyToTeacherActivity.context, "上传失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIToast.show(ApplyToTeacherActivity.context, "解析错误");
				} finally {
					progress.dismiss();
				}
			}
		}.postFile("/tutor/uploadCard", null, map);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes and cancelled picks. The picker returns a file path in the
		// "uri" extra. If decodeFile yields null, both the preview and the upload are skipped.
		if (resultCode == Activity.RESULT_OK && requestCode == CODE_GET_PHOTO) {
			Bitmap bitmap = BitmapFactory.decodeFile(data
					.getStringExtra("uri"));
			if (bitmap != null) {
				card_img.setImageBitmap(bitmap);
				uploadCard(data.getStringExtra("uri"));
			}

		}
	}

	/**
	 * Initialises ShareSDK on every call and then builds a one-key share panel. It uses a fixed
	 * title, text and links, plus a share icon located under Constant.MEDIA_URL.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
			String titles = "招募互联网精英 | 来示例课堂做导师，培养自己的得意门生";
			oks.setTitle(titles);
			oks.setTitleUrl("http://tutor.app.example/promote/applyfor.html");
			String  texts = "示例课堂招募互联网领域精英，做导师带学徒。传递经验获得成就感的同时，您还可以建立个人品牌，结交新朋友……";
			oks.setText(texts);
			oks.setImageUrl(Constant.MEDIA_URL + "/picture/corporation/logo/icon_share.png");
			oks.setUrl("http://tutor.app.example/promote/applyfor.html");
			oks.setComment("评论");
			oks.setSite("示例课堂");
		oks.setSiteUrl("http://m.app.example");
		oks.show(this);
	}

	/**
	 * Leaves with the same slide-right animation that the left button uses.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
