/*
 * Initialises the app-wide stores for login, push settings, wifi settings and search history, then
 * the shared image loader with default settings, once when the process starts and before any
 * screen runs.
 */
package lu.jalvinor.lib.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.db.PushKeeper;
import lu.jalvinor.lib.db.SearchHistory;
import lu.jalvinor.lib.db.WifiKeeper;

/**
 * 全局初始化: 登录信息, 推送设置, wifi设置, 搜索历史和图片加载
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		LoginKeeper.init(this);
		PushKeeper.init(this);
		WifiKeeper.init(this);
		SearchHistory.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
