/*
 * Computes storage sizes in bytes by multiplying StatFs block counts by the block size, for the
 * data directory and for external storage. The two external getters return 0 without opening
 * StatFs unless the external storage state reads as mounted.
 */
package com.solvonex.pbn.system;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage sizes in bytes, from StatFs.
 */
public class PBN_Util {

	public static long GetAvailableInternalMemorySize() {
		return AvailableSize(Environment.getDataDirectory());
	}

	public static long GetTotalInternalMemorySize() {
		return TotalSize(Environment.getDataDirectory());
	}

	/**
	 * 0 while the external storage is not mounted.
	 */
	public static long GetAvailableExternalMemorySize() {
		return IsExternalMemoryAvailable() ? AvailableSize(Environment.getExternalStorageDirectory()) : 0;
	}

	/**
	 * 0 while the external storage is not mounted.
	 */
	public static long GetTotalExternalMemorySize() {
		return IsExternalMemoryAvailable() ? TotalSize(Environment.getExternalStorageDirectory()) : 0;
	}

	static boolean IsExternalMemoryAvailable() {
		// Only the exact MEDIA_MOUNTED state counts, so a read-only mount, which reports its own
		// state, gives 0.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	static long AvailableSize(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		// Available blocks are the ones open to apps, not every free block; the product is taken
		// in long, so 40 blocks of 4096 bytes give 163840.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	static long TotalSize(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}
}
