package lu.jalvinor.phone.util;

import android.content.Context;

/**
 * The stored count of unread messages, shown as the badge on the head bars. It is kept in the
 * preferences file "message" under "count" by whoever receives the messages; the screens add one
 * for each "baidu.lu.yun.messsage.count" broadcast while they are shown.
 */
public class MessageUtil {

	public static final String PREFS = "message";
	public static final String KEY_COUNT = "count";

	public static int getMsgCount(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_COUNT, 0);
	}
}
