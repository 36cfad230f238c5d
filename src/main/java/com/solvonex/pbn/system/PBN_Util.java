package com.solvonex.pbn.system;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage sizes in bytes, from StatFs.
 */
public class PBN_Util {

	public static long GetAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static long GetTotalInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	/**
	 * 0 while the external storage is not mounted.
	 */
	public static long GetAvailableExternalMemorySize() {
		if (!IsExternalMemoryAvailable()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * 0 while the external storage is not mounted.
	 */
	public static long GetTotalExternalMemorySize() {
		if (!IsExternalMemoryAvailable()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	static boolean IsExternalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
