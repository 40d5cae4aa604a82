/*
 * Starts DownLoadServer as a service when the application process is created, right after the base
 * application's own onCreate.
 */
package lu.jalvinor.phone.base;

import android.content.Intent;

import lu.jalvinor.lib.base.BaseApplication;
import lu.jalvinor.phone.download.DownLoadServer;

/**
 * Application类
 */
public class PhoneApplication extends BaseApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		//启动Server
		Intent intent = new Intent(this, DownLoadServer.class);
		startService(intent);
	}

}
