/*
 * Drives local notifications through PBN_System under Robolectric. Scheduling sets an RTC_WAKEUP
 * alarm aimed at PBNLocalNotificationReceiver and appends an entry to a JSON cache in the default
 * shared preferences, and cancelling removes both. Sending the alarm's PendingIntent posts the
 * notification and drops the entry. A boot broadcast rebuilds alarms from that cache for the time
 * each entry still has left. setUp resets the PBN_System singleton and the service's channel flag,
 * so each test starts as a fresh process would.
 */
package com.solvonex.pbn.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.androidnative.AndroidNativeProxy;
import com.solvonex.mpx.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PBNLocalNotificationTest {
	/**
	 * Image data passed as the big-picture argument; the test only checks that a picture and a
	 * large icon appear.
	 */
	static final String PNG_1x1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
	Activity activity;
	PBN_System system;
	AlarmManager alarms;
	NotificationManager notifications;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AndroidNativeProxy.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// Clearing the singleton makes getInstance build a new PBN_System, so Init runs on a fresh
		// object with this test's activity.
		PBN_System._instance = null;
		system = PBN_System.getInstance();
		system.Init(activity, "|", "|", null);
		// a new process: the channel is created once per process
		PBNLocalNotificationService.g_IsInit = false;
		alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	void schedule(int id, int seconds, boolean showIfForeground, String icon, String bigPicture) {
		// Arguments run in the order of the cache keys: title, message, delay in seconds, id,
		// icon, sound, vibration, show-if-foreground, repeating, repeat delay, large icon, big
		// picture, color as alpha|red|green|blue, and wake-lock time; delay, id and the two flags
		// go in as strings.
		system.ScheduleLocalNotification("Title " + id, "Message " + id, "" + seconds, "" + id, icon, "", "false", "" + showIfForeground, false, 0, icon, bigPicture, "255|255|0|0", 100);
	}

	ScheduledAlarm alarmFor(int id) {
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Alarms are matched by the PendingIntent's request code, which the scheduler sets to
			// the notification id.
			if (shadowOf(alarm.operation).getRequestCode() == id) {
				return alarm;
			}
		}
		return null;
	}

	List<Integer> cachedIds() throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		// The cache is a JSON array under notifications_cache, and a missing key reads as an empty
		// array.
		JSONArray cache = new JSONArray(prefs.getString("notifications_cache", "[]"));
		for (int i = 0; i < cache.length(); i++) {
			ids.add(cache.getJSONObject(i).getInt("ID_KEY"));
		}
		return ids;
	}

	static long now() {
		return Calendar.getInstance().getTimeInMillis();
	}

	@Test
	public void scheduleSetsAlarmCacheAndChannel() throws Exception {
		schedule(7, 60, true, "", "");
		system.ScheduleLocalNotification("T", "M", "30", "8", "", "", "false", "true", true, 3600, "", "", "", 0);

		ScheduledAlarm alarm = alarmFor(7);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The trigger is now plus the delay in milliseconds, so 60 s gives now + 60000, with 3000
		// ms of slack for the time between scheduling and this check.
		assertEquals(now() + 60000, alarm.triggerAtTime, 3000);
		assertEquals(PBNLocalNotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Id 8 is repeating with a 3600 s delay, so its alarm repeats every 3600000 ms.
		assertEquals(3600000, alarmFor(8).interval);
		// Entries keep the order in which they were scheduled.
		assertEquals("[7, 8]", cachedIds().toString());
		assertNotNull(notifications.getNotificationChannel(PBNLocalNotificationReceiver.CHANNEL_ID));
	}

	@Test
	public void cancelDropsOneIdAndClearDropsTheCache() throws Exception {
		schedule(1, 60, true, "", "");
		schedule(2, 60, true, "", "");
		system.cancelLocalNotification(1);
		assertEquals("[2]", cachedIds().toString());
		assertNull(alarmFor(1));
		assertNotNull(alarmFor(2));

		system.clearAllLocalNotications();
		// Clearing removes the key itself rather than storing an empty array.
		assertFalse(prefs.contains("notifications_cache"));
	}

	/** Delivers the alarm's broadcast as Android does when it fires. */
	void fire(int id) throws Exception {
		// Sending the PendingIntent delivers its broadcast, and idling the main looper lets the
		// receiver run.
		alarmFor(id).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firedAlarmPostsTheNotification() throws Exception {
		// Id 3 names a drawable that exists, used for both the small and the large icon, plus a
		// picture; id 4 names no drawable and has no picture.
		schedule(3, 5, true, "pbn_videoview_skip_button", PNG_1x1);
		schedule(4, 5, true, "no_such_icon", "");
		fire(3);
		fire(4);

		Notification picture = shadowOf(notifications).getNotification(3);
		assertEquals(PBNLocalNotificationReceiver.CHANNEL_ID, picture.getChannelId());
		assertEquals("Title 3", picture.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Message 3", picture.extras.getString(Notification.EXTRA_TEXT));
		// The color "255|255|0|0" is read as alpha, red, green, blue, which gives 0xFFFF0000.
		assertEquals(0xFFFF0000, picture.color);
		assertEquals(R.drawable.pbn_videoview_skip_button, picture.getSmallIcon().getResId());
		assertTrue(picture.extras.containsKey(Notification.EXTRA_PICTURE));
		assertNotNull(picture.getLargeIcon());
		// A wake lock is taken during delivery and is still held when this check runs.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(AndroidNativeProxy.class.getName(), shadowOf(picture.contentIntent).getSavedIntent().getComponent().getClassName());

		Notification text = shadowOf(notifications).getNotification(4);
		// An unknown icon name falls back to the app_banner drawable, and without a picture the
		// message goes into the big-text style.
		assertEquals(R.drawable.app_banner, text.getSmallIcon().getResId());
		assertEquals("app_banner", activity.getResources().getResourceEntryName(R.drawable.app_banner));
		assertNull(text.getLargeIcon());
		assertEquals("Message 4", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// A delivered entry that does not repeat leaves the cache.
		assertEquals("[]", cachedIds().toString());
	}

	@Test
	public void notShownInForegroundUnlessAllowed() throws Exception {
		schedule(5, 5, false, "", "");
		fire(5);
		// With showIfForeground false and the activity in front, nothing is posted, yet the entry
		// is still dropped from the cache.
		assertEquals(0, shadowOf(notifications).size());
		assertEquals("[]", cachedIds().toString());
	}

	@Test
	public void bootReschedulesForTheTimeLeft() throws Exception {
		// SCHEDULE_TIME is stored in seconds since the epoch.
		int now_s = (int) (now() / 1000);
		// The cache holds an entry with only an id, plus two full entries scheduled 100 s and 1000
		// s ago, each with a 400 s delay.
		prefs.edit().putString("notifications_cache", "["
				+ "{\"ID_KEY\":1},"
				+ entry(10, now_s - 100, 400) + ","
				+ entry(11, now_s - 1000, 400) + "]").commit();

		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		// Entry 10 has 400 − 100 = 300 s left, so it fires at now + 300000; entry 11 is 600 s
		// overdue and is set to fire 1 s from now.
		assertEquals(now() + 300000, alarmFor(10).triggerAtTime, 3000);
		assertEquals(now() + 1000, alarmFor(11).triggerAtTime, 3000);
		// The entry with only an id gets no alarm and is dropped from the rebuilt cache.
		assertNull(alarmFor(1));
		assertEquals("[10, 11]", cachedIds().toString());
		// Boot creates the notification channel too, because setUp marked it as not yet made.
		assertNotNull(notifications.getNotificationChannel(PBNLocalNotificationReceiver.CHANNEL_ID));
	}

	static String entry(int id, int schedule_time, int seconds) {
		// Builds one cache entry with the key names the scheduler writes, and SCHEDULE_TIME is in
		// seconds.
		return "{\"TITILE_KEY\":\"T\",\"MESSAGE_KEY\":\"M\",\"SECONDS_DELAY\":" + seconds + ",\"ID_KEY\":" + id
				+ ",\"ICON_NAME\":\"\",\"SOUND_NAME\":\"\",\"VIBRATION\":false,\"SHOW_IF_APP_FOREGROUND\":true,\"REPEATING_KEY\":false,"
				+ "\"REPEAT_DELAY_KEY\":0,\"LARGE_ICON\":\"\",\"BIG_PICTURE\":\"\",\"COLOR\":\"\",\"WAKE_LOCK_TIME\":0,\"SCHEDULE_TIME\":" + schedule_time + "}";
	}
}
