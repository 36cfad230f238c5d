/*
 * Stand-in for the outside com.androidnative plug-in's LocalNotificationReceiver, which no registry
 * serves; a small replacement with only the helpers that the PBN notification code calls.
 */
package com.androidnative.features.notifications;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalNotificationReceiver {

	/**
	 * A new array holding the entries of array but the one at index.
	 */
	public static JSONArray remove(int index, JSONArray array) throws JSONException {
		JSONArray rest = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				rest.put(array.get(i));
			}
		}
		return rest;
	}

	/**
	 * Whether this app's process is in the foreground, as ActivityManager reports it.
	 */
	public static boolean isForegroundRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pid == android.os.Process.myPid()) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
