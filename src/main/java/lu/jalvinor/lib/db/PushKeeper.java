/*
 * Keeps one integer push setting (NO_SETTING, JUST_PUSH or NO_PUSH) in a static field, mirrored to
 * a single DataSetting key. init builds the instance and loads the stored value. setIsPush or
 * setMember change the field, and write saves it.
 */
package lu.jalvinor.lib.db;

import android.content.Context;

import lu.jalvinor.lib.db.setting.DataSetting;

public class PushKeeper 

{

	private static PushKeeper pushKeeper;
	public  static final int NO_SETTING=0;
	public  static final int JUST_PUSH=1;
	public  static final int NO_PUSH=-1;

	private static final String 	KEY_PUSH_STATUS	=	"key_push_status";
	private static int 				isPush = JUST_PUSH;
	
	private 			DataSetting dataSetting;
	
	/**
	 * 全局初始化
	 * */
	public static void init(Context context)
	{
		if(pushKeeper == null){
			synchronized (PushKeeper.class) {
				if (pushKeeper == null) {
					pushKeeper = new PushKeeper(context);
					getMember();
				}
			}
		}
	}
	
	private PushKeeper(Context context){
		dataSetting = new DataSetting(context);
	}
	
	public static void setIsPush(int ispush){
		isPush=ispush;
	}
	
	public static int getMember() {
		// Re-reads storage on every call, so a value set in memory but not yet written is replaced
		// by the stored one. init must have run first.
		pushKeeper.read();
		return isPush;
	}

	public static void setMember(int ispush) {
		isPush=ispush;
	}
	
	public static PushKeeper getInstance(){
		return pushKeeper;
	}
	
	public void write(){
		dataSetting.setValue(KEY_PUSH_STATUS, String.valueOf(isPush));
	}
	
	public void read(){
		// With nothing stored, the default "0" gives NO_SETTING and overrides the field's initial
		// JUST_PUSH. Non-numeric stored text throws NumberFormatException.
		String push_str = dataSetting.getValue(KEY_PUSH_STATUS, "0");
		isPush = Integer.valueOf(push_str);
	}
	
	public void remove(){
		dataSetting.deleteValue(KEY_PUSH_STATUS);
	}
	
}
