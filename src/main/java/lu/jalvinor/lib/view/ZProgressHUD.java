/*
 * Untitled loading dialog built in code: a spinner above white text on a translucent black panel,
 * with a transparent window background, and it does not close on an outside touch.
 */
package lu.jalvinor.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的提示框
 */
public class ZProgressHUD extends Dialog {

	private ProgressBar progressBar;
	private TextView message;

	public ZProgressHUD(Context context) {
		super(context);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(40, 30, 40, 30);
		layout.setBackgroundColor(0xCC000000);
		progressBar = new ProgressBar(context);
		message = new TextView(context);
		message.setTextColor(0xFFFFFFFF);
		message.setText("加载中...");
		layout.addView(progressBar);
		layout.addView(message);
		setContentView(layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCanceledOnTouchOutside(false);
	}

	/** 显示失败信息, 稍后自动关闭 */
	public void dismissWithFailure(String msg) {
		progressBar.setVisibility(android.view.View.GONE);
		message.setText(msg);
		if (!isShowing()) {
			show();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					dismiss();
				}
			}
		}, 1000);
	}
}
