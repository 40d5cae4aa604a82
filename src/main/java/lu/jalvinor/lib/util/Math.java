/*
 * Static helpers for byte sizes, per-mille progress, external storage space and dp-to-pixel
 * conversion.
 */
package lu.jalvinor.lib.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * 大小, 进度和尺寸的换算
 */
public final class Math {

	private Math() {
	}

	/** 一位小数加单位, 如 12.2M */
	public static String formatDataSize(long size) {
		String[] units = {"B", "K", "M", "G"};
		double value = size;
		int i = 0;
		// Divides by 1024 until the value is below 1024 or the unit is G; e.g. 12800000 bytes
		// becomes 12500 K, then 12.2M.
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return String.format(java.util.Locale.US, "%.1f%s", value, units[i]);
	}

	/** 千分比进度 0..1000 */
	public static int getProgress(long finish, long size) {
		if (size <= 0 || finish <= 0) {
			return 0;
		}
		// Per mille, capped at 1000: 512 of 2048 bytes gives 250; a zero or negative size or
		// finish gives 0.
		return (int) java.lang.Math.min(1000, finish * 1000 / size);
	}

	public static long getTotalExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.5 gives 15.5, which becomes
		// 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
