/*
 * Stand-in for the outside com.androidnative plug-in's LocalNotificationService, which no registry
 * serves. The PBN receiver starts it and calls it below Android 8; scheduling hands on to
 * PBNLocalNotificationService, which sets the same alarm and cache entry.
 */
package com.androidnative.features.notifications;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solvonex.pbn.system.PBNLocalNotificationService;

public class LocalNotificationService extends Service {

	public static void sendNotification(Context context, String title, String message, int seconds, int id, String icon, String sound, boolean vibration, boolean showIfAppForeground, boolean repeating, int delay, String largeIcon, String bigPicture, String color, int wakeLockTime) {
		PBNLocalNotificationService.sendNotification(context, title, message, seconds, id, icon, sound, vibration, showIfAppForeground, repeating, delay, largeIcon, bigPicture, color, wakeLockTime);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
