/*
 * Shows the tutor and amount for one order and pays it by Alipay, WeChat or beans. initView swaps
 * a pay bar into parent_layout and calls getMessage. getMessage posts the applyId extra to
 * /pay/order, fills the views, stores price, and decides whether bean payment is offered and for
 * how many beans. The click listener records the chosen way in chooseWhitch. The pay button then
 * hands the amount to AlixPay, or to WeiXinPay after saving it in preferences, or posts
 * /pay/confirm. setListener needs initView to have run first, since pay_money_btn is only assigned
 * there.
 */
package lu.jalvinor.phone.activity;

import android.content.SharedPreferences;
import lu.jalvinor.lib.util.Constant;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.util.AlixPay;
import lu.jalvinor.phone.util.WeiXinPay;
import lu.jalvinor.phone.view.FlowLayout;
import lu.jalvinor.phone.view.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认支付页面
 *
 */
public class PayMoneyActivity extends BaseActivity {

	private TextView user_name, user_info, teacher_direction, user_city, teacher_cicle, pay_all_money, pay_money_btn,
			beans_count, no_beans_text;
	private FlowLayout teacher_way_layout;
	private ImageView user_head_img;

	private LinearLayout zhifubao_layout, parent_layout, weixin_layout, yundou_layout;
	private ImageView choose_zhifubao, choose_weixin, choose_yundou;
	private TextView last_pay_money, last_paymoney_text, yundou_text, pay_all_money_b, yundou_text_b;
	/**
	 * chooseWhitch is 0 for Alipay, 1 for WeChat and 2 for beans, so Alipay is the default.
	 * isYundou becomes nonzero only when getMessage offers bean payment. lastMoney holds the raw
	 * price in fen that is handed to WeiXinPay.
	 */
	private int chooseWhitch = 0, isYundou = 0, lastMoney = 0;
	private SwitchButton switch_yundou;
	private int beans = 0, price = 0; // 用户云豆，价格
	/**
	 * Stays -1 until getMessage finds enough beans; while it is -1 the bean branch of the pay
	 * button does nothing.
	 */
	private int payBeans = -1; // 支付的云豆数

	private ZProgressHUD progressHUD;

	private int applyId;
	private ImageLoader imageLoader;

	@Override
	protected int setContentView() {
		return R.layout.activity_pay_money;
	}

	@Override
	protected String setTitle() {
		return "确认支付";
	}

	@Override
	protected void findView() {
		user_name = (TextView) findViewById(R.id.user_name);
		user_info = (TextView) findViewById(R.id.user_info);
		teacher_direction = (TextView) findViewById(R.id.teacher_direction);
		teacher_way_layout = (FlowLayout) findViewById(R.id.teacher_way_layout);
		user_city = (TextView) findViewById(R.id.user_city);
		teacher_cicle = (TextView) findViewById(R.id.teacher_cicle);
		pay_all_money = (TextView) findViewById(R.id.pay_all_money);
		beans_count = (TextView) findViewById(R.id.beans_count);
		no_beans_text = (TextView) findViewById(R.id.no_beans_text);
		user_head_img = (ImageView) findViewById(R.id.user_head_img);

		zhifubao_layout = (LinearLayout) findViewById(R.id.zhifubao_layout);
		weixin_layout = (LinearLayout) findViewById(R.id.weixin_layout);
		parent_layout = (LinearLayout) findViewById(R.id.parent_layout);
		yundou_layout = (LinearLayout) findViewById(R.id.yundou_layout);

		choose_zhifubao = (ImageView) findViewById(R.id.choose_zhifubao);
		choose_weixin = (ImageView) findViewById(R.id.choose_weixin);
		choose_yundou = (ImageView) findViewById(R.id.choose_yundou);
	}

	@Override
	protected void initView() {

		progressHUD = new ZProgressHUD(context);

		// Falls back to 0 when the extra is missing; this id keys every request made on this page.
		applyId = getIntent().getIntExtra("applyId", 0); // 订单id
		View myView = View.inflate(context, R.layout.state_pay_money, null);

		// Clears parent_layout's existing children first, so only the state_pay_money view is
		// shown in it.
		parent_layout.removeAllViewsInLayout();
		parent_layout.addView(myView);
		myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// These two views live in the inflated pay bar, so they are looked up through myView
		// rather than the activity layout.
		last_paymoney_text = (TextView) myView.findViewById(R.id.last_paymoney_text);
		pay_money_btn = (TextView) myView.findViewById(R.id.pay_money_btn);

		getMessage(); // 请求订单

	}

	/**
	 * 事件点击处理
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 支付宝
			case R.id.zhifubao_layout:
				choose_zhifubao.setImageResource(R.drawable.icon_choose_a);
				choose_weixin.setImageResource(R.drawable.icon_choose_b);
				choose_yundou.setImageResource(R.drawable.icon_choose_b);
				chooseWhitch = 0; // 选择支付宝
				break;

			// 微信
			case R.id.weixin_layout:
				choose_zhifubao.setImageResource(R.drawable.icon_choose_b);
				choose_weixin.setImageResource(R.drawable.icon_choose_a);
				choose_yundou.setImageResource(R.drawable.icon_choose_b);
				chooseWhitch = 1; // 选择微信
				break;

			// 云豆支付
			case R.id.yundou_layout:
				// Beans can only be chosen after getMessage has set isYundou; otherwise the tap
				// leaves the current choice unchanged.
				if (0 != isYundou) {
					choose_yundou.setImageResource(R.drawable.icon_choose_a);
					choose_zhifubao.setImageResource(R.drawable.icon_choose_b);
					choose_weixin.setImageResource(R.drawable.icon_choose_b);
					chooseWhitch = 2; // 选择云豆支付
				}
				break;

			// 支付
			case R.id.pay_money_btn:
				if (chooseWhitch == 0) {
					AlixPay alixPay = new AlixPay(context, applyId);
					// Splits the price in fen into an amount string: 1234 gives yuan 12, jiao 3
					// and fen 4, so "12.34". Integer division already floors, so Math.floor
					// changes nothing.
					int yuan = (int)Math.floor(price/100);
					int jiao = (int)Math.floor((price-yuan*100)/10);
					int fen = (int)Math.floor((price-yuan*100-jiao*10));
					
					alixPay.pay("云路导师辅导费", "云路导师辅导费", yuan + "."
							+ jiao + fen);
				} else if (chooseWhitch == 1) {
					new WeiXinPay(context, lastMoney, applyId);

					// The amount and order id are written to the "money" preferences file with a
					// synchronous commit before the page closes.
					SharedPreferences mySharedPreferences = getSharedPreferences("money", MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putInt("money", lastMoney);
					editor.putInt("applyId", applyId);
					editor.commit();
					finish();

				} else if (chooseWhitch == 2) {
					// 云豆支付
					if (payBeans != -1) {
						// 请求回调,告诉服务器支付成功
						if (!progressHUD.isShowing()) {
							progressHUD.show();
						}
						// Confirms the bean payment for this order with payWay "0" and the
						// applyId; the bean count itself is not part of the request.
						Map<String, String> map = new HashMap<String, String>();
						map.put("applyId", applyId + "");
						map.put("payWay", "0");
						new YLRequest(context) {

							@Override
							public void onFinish(String result) {

								progressHUD.dismiss(); // 取消进度条
								try {
									JSONObject jsonObject = new JSONObject(result);
									// On code 1 the page shows a success toast and closes; any
									// other code keeps it open. Unparsable JSON is only logged,
									// and the HUD has already been dismissed either way.
									int code = jsonObject.getInt("code");
									if (code == 1) {
										// 云豆支付成功
										UIToast.showCentral(context, "支付成功");

										finish();

									} else {
										UIToast.showCentral(context, "支付失败");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}.postNoDialog("/pay/confirm", map);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void setListener() {
		zhifubao_layout.setOnClickListener(listener);
		weixin_layout.setOnClickListener(listener);
		pay_money_btn.setOnClickListener(listener);
		yundou_layout.setOnClickListener(listener);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_button:
			finish();
			// The back button closes the page with the same slide-right animation used elsewhere.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
	}

	private void getMessage() {

		// The HUD is shown only if it is not already visible; onFinish dismisses it whatever the
		// response.
		if (!progressHUD.isShowing()) {
			progressHUD.show();
		}
		// 请求获取订单
		Map<String, String> map = new HashMap<String, String>();
		map.put("applyId", applyId + "");

		new YLRequest(context) {

			@Override
			public void onFinish(String result) {

				progressHUD.dismiss(); // 取消进度条
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						// Each getString or getInt throws JSONException when its key is missing.
						// That skips the rest of the filling and is only logged, so the views can
						// be left partly set.
						JSONObject resultObj = jsonObject.getJSONObject("result");
						String avatar = resultObj.getString("avatar");
						String career = resultObj.getString("career");
						String company = resultObj.getString("company");
						String cycle = resultObj.getString("cycle");
						String name = resultObj.getString("name");
						price = resultObj.getInt("price");
						
						String region = resultObj.getString("region");
						String tchWay = resultObj.getString("tchWay");
						String title = resultObj.getString("title");

						user_name.setText(name);
						user_info.setText(company + " " + title);

						// career and tchWay are ';'-separated and at most three entries of each
						// are used; "a;b;c;d" gives direction text "a b c " with a trailing space.
						String[] carStrArr = career.split(";");
						String[] tchStr = tchWay.split(";");

						// 取出3个方向
						int carInt = 0;
						String carStr = "";
						if (carStrArr.length < 3) {
							carInt = carStrArr.length;
						} else {
							carInt = 3;
						}
						for (int i = 0; i < carInt; i++) {
							carStr += carStrArr[i] + " ";
						}
						// 取出3个指导方式
						int tchInt = 0;
						if (tchStr.length < 3) {
							tchInt = tchStr.length;
						} else {
							tchInt = 3;
						}
						List<String> tch_list = new ArrayList<String>();
						for (int i = 0; i < tchInt; i++) {
							tch_list.add(tchStr[i]);
						}

						// 标签
						addTags(tch_list, teacher_way_layout);

						teacher_direction.setText(carStr);
						user_city.setText(region);
						teacher_cicle.setText(cycle);

						// 订单金额（分）拆成元、角、分
						int yuan = (int)Math.floor(price/100);
						int jiao = (int)Math.floor((price-yuan*100)/10);
						int fen = (int)Math.floor((price-yuan*100-jiao*10));
						
						// 云豆数
						try {
							beans = resultObj.getInt("beans");
						} catch (Exception e) {
						}
						
						// Example with a price of 1250 and 13 beans: this branch offers bean
						// payment with 13 beans. That is one more than the whole yuan, to cover
						// the 0.50 remainder.
						if(beans>yuan&&(jiao != 0||fen!=0) ){
							// 云豆多于整数元且有余数,可用云豆支付(多付一个云豆)
							isYundou = 1;
							payBeans = yuan + 1;
							choose_yundou.setVisibility(View.VISIBLE);
							no_beans_text.setVisibility(View.GONE);
						}else if(beans == yuan &&(jiao !=0 || fen !=0)){
							//若云豆数和云豆支付整数相等,无法再用云豆支付其他机制余数
							isYundou = 0 ;
							// Example with 12 beans for 1250: the beans cover only the whole yuan,
							// so bean payment is hidden and the no-beans text is shown.
							choose_yundou.setVisibility(View.GONE);
							no_beans_text.setVisibility(View.VISIBLE);
						}else if(beans == yuan && (jiao == 0||fen ==0)){
							//云豆整好支付完，显示云豆支付
							isYundou = 1;
							// Reached only when the price has no remainder, because the branch
							// above already took any remainder with beans equal to yuan; 1200 with
							// 12 beans pays 12.
							payBeans = yuan;
							choose_yundou.setVisibility(View.VISIBLE);
							no_beans_text.setVisibility(View.GONE);
						}else if(beans>yuan && jiao == 0 && fen==0){
							//云豆整好支付完，显示云豆支付
							isYundou = 1;
							// Having more beans than needed with no remainder still pays exactly
							// yuan: 1200 with 20 beans pays 12.
							payBeans = yuan;
							choose_yundou.setVisibility(View.VISIBLE);
							no_beans_text.setVisibility(View.GONE);
						}else {
							// Left for fewer beans than whole yuan, for example 1250 with 5 beans,
							// where bean payment stays unavailable.
							isYundou = 0 ;
							choose_yundou.setVisibility(View.GONE);
							no_beans_text.setVisibility(View.VISIBLE);
						}
						beans_count.setText(beans + "个");
						pay_all_money.setText("¥" + yuan + "." + jiao +fen);
						last_paymoney_text.setText("¥" + yuan + "." + jiao +fen);
						// lastMoney keeps the raw fen amount for WeiXinPay, while both texts show
						// the formatted yuan string.
						lastMoney = price;

						imageLoader = ImageLoader.getInstance();
						// avatar is treated as a path and appended to Constant.MEDIA_URL to form
						// the image address.
						imageLoader.displayImage(Constant.MEDIA_URL + avatar, user_head_img);

					} else if (code == 0) {// 需要重新登录
						// Code 0 asks the user to log in again; any other code that is not 1 shows
						// a parameter error.
						UIToast.showCentral(context, "请重新登录");
					} else {
						UIToast.showCentral(context, "参数错误");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.postNoDialog("/pay/order", map);
	}

	/**
	 * 标签
	 */
	private void addTags(List<String> list, FlowLayout ftl) {
		// Inflates one tag per item, and the cast needs the root of view_tag_tv to be a TextView.
		// Spacing is reapplied on every pass with the same values.
		for (int i = 0; i < list.size(); i++) {
			View myView = LayoutInflater.from(context).inflate(
					R.layout.view_tag_tv, null);
			TextView childtv = (TextView) myView;
			childtv.setText(list.get(i));
			ftl.setHorizontalSpacing(20);
			ftl.setVerticalSpacing(10);
			ftl.addView(childtv);
		}
	}

}
