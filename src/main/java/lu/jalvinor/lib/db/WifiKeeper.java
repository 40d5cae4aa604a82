/*
 * Keeps one integer Wi-Fi setting (NO_SETTING, JUST_WIFI or NO_WIFI) in a static field backed by
 * one DataSetting key. init creates the instance and loads the value, the setters change the
 * field, and write saves it.
 */
package lu.jalvinor.lib.db;

import android.content.Context;

import lu.jalvinor.lib.db.setting.DataSetting;

public class WifiKeeper 

{

	private static WifiKeeper wifiKeeper;
	public  static final int NO_SETTING=0;
	public  static final int JUST_WIFI=1;
	public  static final int NO_WIFI=-1;

	private static final String 	KEY_WIFI_STATUS	=	"key_wifi_status";
	private static int isWifi = JUST_WIFI;
	
	private 			DataSetting dataSetting;
	
	/**
	 * 全局初始化
	 * */
	public static void init(Context context)
	{
		if(wifiKeeper == null){
			synchronized (LoginKeeper.class) {
				if (wifiKeeper == null) {
					wifiKeeper = new WifiKeeper(context);
					getMember();
				}
			}
		}
	}
	
	private WifiKeeper(Context context){
		dataSetting = new DataSetting(context);
	}
	
	public static void setIsWifi(int iswifi){
		isWifi=iswifi;
	}
	
	public static int getMember() {
		// Reads storage again on each call, which replaces any in-memory change that has not been
		// written. init must have run first.
		wifiKeeper.read();
		return isWifi;
	}

	public static void setMember(int iswifi) {
		isWifi=iswifi;
	}
	
	public static WifiKeeper getInstance(){
		return wifiKeeper;
	}
	
	public void write(){
		dataSetting.setValue(KEY_WIFI_STATUS, String.valueOf(isWifi));
	}
	
	public void read(){
		String wifi_str = dataSetting.getValue(KEY_WIFI_STATUS, "0");
		// A missing key gives "0", which is NO_SETTING. Non-numeric stored text throws
		// NumberFormatException.
		isWifi = Integer.valueOf(wifi_str);
	}
	
	public void remove(){
		dataSetting.deleteValue(KEY_WIFI_STATUS);
	}
	
}
