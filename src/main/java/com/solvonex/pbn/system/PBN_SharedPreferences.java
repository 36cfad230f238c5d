/*
 * Gives static access to named private SharedPreferences files, each method opening the file named
 * by its preference argument and reading or changing string entries. Init must be called first
 * with a Context; until then every method does nothing and returns its default (false, "", null or
 * 0). Writes use commit, so they finish on disk before returning.
 */
package com.solvonex.pbn.system;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PBN_SharedPreferences {

	/**
	 * Held statically for the life of the process; whatever context Init receives is used by every
	 * later call.
	 */
	private static Context mContext = null;

	public static void Init(Context context) {
		mContext = context;
	}

	public static boolean savePreference(String preference, String key, String value) {
		boolean save_result = false;
		if (mContext != null) {
			SharedPreferences savedSession = mContext.getSharedPreferences(preference, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = savedSession.edit();
			editor.putString(key, value);
			// commit blocks until written and reports success, which is passed back to the caller;
			// apply would not give a result.
			save_result = editor.commit();
		}
		return save_result;
	}

	public static String getPreference(String preference, String key) {
		// Returns "" only when Init has not run; once it has, a missing key yields null instead.
		String get_value = "";
		if (mContext != null) {
			SharedPreferences savedSession = mContext.getSharedPreferences(preference, Context.MODE_PRIVATE);
			get_value = savedSession.getString(key, null);
		}
		return get_value;
	}

	public static void removePreference(String preference, String key) {
		if (mContext != null) {
			SharedPreferences savedSession = mContext.getSharedPreferences(preference, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = savedSession.edit();

			editor.remove(key);
			editor.commit();
		}
	}

	public static Map<String, ?> getPreferenceAll(String preference) {
		// null when Init has not run; otherwise the map from getAll, which is empty for a file
		// with no entries.
		Map<String, ?> all_keyvalue = null;
		if (mContext != null) {
			SharedPreferences savedSession = mContext.getSharedPreferences(preference, Context.MODE_PRIVATE);
			all_keyvalue = savedSession.getAll();
		}
		return all_keyvalue;
	}

	/**
	 * Counts every key in the file, whatever the value type, for example three saved strings give
	 * 3.
	 */
	public static int getPreferencesCount(String preference) {
		int ret_count = 0;
		if (mContext != null) {
			SharedPreferences savedSession = mContext.getSharedPreferences(preference, Context.MODE_PRIVATE);

			Map<String, ?> map = savedSession.getAll();
			if (map != null) {
				ret_count = map.size();
			}
		}
		return ret_count;
	}
	
	public static void clearPreference(String preference) {
		if (mContext != null) {
			SharedPreferences savedSession = mContext.getSharedPreferences(preference, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = savedSession.edit();
			editor.clear();
			editor.commit();
		}
	}
}
