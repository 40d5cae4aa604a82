package lu.jalvinor.phone.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown on the "send code" button: disabled with the seconds left while it runs, enabled
 * again as "重新发送" when it ends.
 */
public class TimeCount extends CountDownTimer {

	private Button btn;

	public TimeCount(Button btn, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		btn.setText("重新发送" + (millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		btn.setEnabled(true);
		btn.setText("重新发送");
	}
}
