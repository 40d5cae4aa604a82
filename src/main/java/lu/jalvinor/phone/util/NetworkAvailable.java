package lu.jalvinor.phone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is connected to.
 */
public class NetworkAvailable {

	public static final int NONE = 0;
	public static final int WIFI = 1;
	public static final int OTHER = 2;

	/**
	 * 0 = no connection, 1 = Wi-Fi, 2 = connected another way (mobile data, ethernet...).
	 */
	public static int isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return NONE;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : OTHER;
	}
}
