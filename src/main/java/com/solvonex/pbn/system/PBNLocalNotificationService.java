/*
 * Schedules local notifications through AlarmManager and keeps a JSON record of each one in the
 * default SharedPreferences under "notifications_cache". sendNotification first calls Init so the
 * notification channel exists, then appends the request to the cache, packs the same fields into a
 * broadcast Intent for PBNLocalNotificationReceiver and registers an alarm keyed by the
 * notification id. g_IsInit is shared static state, so the channel is created at most once per
 * process whichever path calls Init first: sendNotification or the service's onCreate.
 */
package com.solvonex.pbn.system;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBNLocalNotificationService extends Service
{

	/**
	 * Set to true before the channel is created, so a failed createNotificationChannel is not
	 * retried in this process; it stays false on devices below Android O.
	 */
	public static boolean g_IsInit = false;
	
	/**
	 * Takes its context from UnityPlayer.currentActivity, so it needs a live Unity activity; the
	 * application context is passed on so the PendingIntent does not hold the activity.
	 */
	public static void sendNotification(String title, String message, int seconds, int id, String icon, String sound, boolean vibration, boolean showIfAppForeground, boolean repeating, int delay, String largeIcon, String bigPicture, String color, int wakeLockTime) {
		PBNLocalNotificationService.sendNotification(UnityPlayer.currentActivity.getApplicationContext(), title, message, seconds, id, icon, sound, vibration, showIfAppForeground, repeating, delay, largeIcon, bigPicture, color, wakeLockTime);
	}
	
	public static void sendNotification(Context context, String title, String message, int seconds, int id, String icon, String sound, boolean vibration, boolean showIfAppForeground, boolean repeating, int delay, String largeIcon, String bigPicture, String color, int wakeLockTime)
	{
		Log.d("PBNAndroidNative", "LocalNotificationService - send notification");
		// The "default" channel that the receiver posts on must exist before the first alarm fires.
		Init(context);

		// Cached before the alarm is registered; if a later step throws, the cache already holds
		// an entry for this id.
		CacheNotification(context, title, message, seconds, id, icon, sound, vibration, showIfAppForeground, repeating, delay, largeIcon, bigPicture, color, wakeLockTime);
		Intent intent = new Intent(context, PBNLocalNotificationReceiver.class);
		intent.putExtra("TITILE_KEY", title);
		intent.putExtra("MESSAGE_KEY", message);
		intent.putExtra("ID_KEY", id);
		intent.putExtra("ICON_NAME", icon);
		intent.putExtra("SOUND_NAME", sound);
		intent.putExtra("VIBRATION", vibration);
		intent.putExtra("SHOW_IF_APP_FOREGROUND", showIfAppForeground);
		intent.putExtra("REPEATING_KEY", repeating);
		intent.putExtra("REPEAT_DELAY_KEY", delay);
		intent.putExtra("LARGE_ICON", largeIcon);
		intent.putExtra("BIG_PICTURE", bigPicture);
		intent.putExtra("COLOR", color);
		intent.putExtra("WAKE_LOCK_TIME", wakeLockTime);

		// schedule next notification time by_seconds
		Calendar calendar = Calendar.getInstance();
		// Fire time is now plus the given seconds, for example seconds = 3600 puts the first
		// delivery one hour from this call.
		calendar.add(Calendar.SECOND, seconds);

		// The id is the request code, and PendingIntent matching ignores extras, so scheduling the
		// same id again replaces the earlier alarm and FLAG_UPDATE_CURRENT swaps in the new
		// extras; cancelLocalNotification relies on the same id and receiver class to find it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast
			(
				context,
				id,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT
			);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// delay is in seconds and becomes the repeat interval in milliseconds, for example delay =
		// 60 gives 60000 ms; the first trigger is still the seconds-based time above.
		if(repeating)
			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), delay * 1000, pendingIntent);
		else
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		Log.d("PBNAndroidNative", "Local Notification was set with id: " + id);
	
	}

	/**
	 * Appends one JSON object per call, and entries with an already-cached id are not replaced, so
	 * the array can hold several entries for one id.
	 */
	private static void CacheNotification(Context context, String title, String message, int seconds, int id, String icon, String sound, boolean vibration, boolean showIfAppForeground, boolean repeating, int delay, String largeIcon, String bigPicture, String color, int wakeLockTime)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String data = prefs.getString("notifications_cache", "");
		JSONArray array = null;
		// When the stored string cannot be parsed, array stays null and the cache is left
		// unchanged, so this notification is not recorded.
		if(!data.isEmpty()) {
			try {
				array = new JSONArray(data);
			} catch (JSONException e) {
				Log.w("PBNAndroidNative", e.getMessage());
			}
		} else {
			array = new JSONArray();
		}

		if(array != null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("TITILE_KEY", title);
				obj.put("MESSAGE_KEY", message);
				obj.put("SECONDS_DELAY", seconds);
				obj.put("ID_KEY", id);
				obj.put("ICON_NAME", icon);
				obj.put("SOUND_NAME", sound);
				obj.put("VIBRATION", vibration);
				obj.put("SHOW_IF_APP_FOREGROUND", showIfAppForeground);
				obj.put("REPEATING_KEY", repeating);
				obj.put("REPEAT_DELAY_KEY", delay);
				obj.put("LARGE_ICON", largeIcon);
				obj.put("BIG_PICTURE", bigPicture);
				obj.put("COLOR", color);
				obj.put("WAKE_LOCK_TIME", wakeLockTime);

				// Epoch seconds when the request was made; added to SECONDS_DELAY it gives the
				// first fire time, for example 1000000 + 3600 = 1003600.
				int current = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
				Log.d("PBNAndroidNative", "Current schedule time (in seconds): " + current);
				obj.put("SCHEDULE_TIME", current);
				array.put(obj);
			} catch (JSONException e){
				e.printStackTrace();
			}

			Log.d("PBNAndroidNative", "Scheduled Local Notifications collection:\n" + array.toString());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("notifications_cache", array.toString());
			editor.apply();
		}
	}

	/**
	 * Creates the channel that PBNLocalNotificationReceiver's CHANNEL_ID and CHANNEL_NAME name, at
	 * default importance; below API 26 channels do not exist and nothing is done.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	static public void Init(Context context) {
		Log.d("PBNAndroidNative", "PBNLocalNotificationService init called");
		if ( !g_IsInit && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			
			g_IsInit = true;
			Log.d("PBNAndroidNative", "PBNLocalNotificationService init");

			try {
				NotificationManager noti_man = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				NotificationChannel channel = new NotificationChannel(PBNLocalNotificationReceiver.CHANNEL_ID, PBNLocalNotificationReceiver.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
				noti_man.createNotificationChannel(channel);
			}
			catch( Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.O)
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Running as a service also creates the channel, so it exists even when sendNotification
		// has not run in this process.
		Init(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound; it can only be started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("PBNAndroidNative", "PBNLocalNotificationService Started");
		return super.onStartCommand(intent, flags, startId);
	}

}
