/*
 * Handles two kinds of broadcast for local notifications. On boot completion it starts the
 * notification service, reads the JSON cache of scheduled notifications from default shared
 * preferences, clears it, and reschedules each entry with its remaining delay. That goes through
 * PBNLocalNotificationService from API 26, otherwise through LocalNotificationService. Any other
 * intent is treated as a fired notification: its ID is removed from the cache, and on API 26 and
 * later a notification is built and posted when the entry allows foreground display or the app is
 * not in front. The "notifications_cache" preference is the state both paths share.
 */
package com.solvonex.pbn.system;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.androidnative.AndroidNativeProxy;
import com.androidnative.features.notifications.LocalNotificationReceiver;
import com.androidnative.features.notifications.LocalNotificationService;
import com.androidnative.utils.Base64;
import com.solvonex.mpx.R;

import java.util.Calendar;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBNLocalNotificationReceiver extends BroadcastReceiver {

    /**
     * Every notification built here is posted on this channel; CHANNEL_NAME is not read in this
     * class.
     */
    public final static String CHANNEL_ID = "default";
    public final static String CHANNEL_NAME = "Local Alarm";

    /**
     * NewApi is suppressed because the API 26 calls below sit behind runtime SDK_INT checks.
     */
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("PBNAndroidNative", "Notification received Intent action: " + intent.getAction());

        // The action is null-checked first, so intents without an action go to the
        // fired-notification path.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d("PBNAndroidNative", "Device Boot Completed! It's time to start Local Notification Service");
            // From API 26 background service starts are restricted, so the service's Init is used
            // there; older versions start LocalNotificationService directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PBNLocalNotificationService.Init(context);
            } else {
                context.startService(new Intent(context, LocalNotificationService.class));
            }

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final String data = prefs.getString("notifications_cache", "");

            // The cache is removed before rescheduling. If the stored text is not valid JSON, the
            // entries are lost, because the path returns after logging.
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("notifications_cache");
            editor.apply();

            JSONArray notificationsList = null;
            if (!data.isEmpty()) {
                try {
                    notificationsList = new JSONArray(data);
                } catch (JSONException err) {
                    Log.w("PBNAndroidNative", err.getMessage());
                }
            } else {
                notificationsList = new JSONArray();
            }

            // Only a parse failure leaves the list null; an empty cache gives an empty list and an
            // empty loop.
            if (notificationsList == null) {
                return;
            }

            // Reschedule every cached notification relative to the current time
            for (int i = 0; i < notificationsList.length(); i++) {
                try {
                    JSONObject noty = notificationsList.getJSONObject(i);
                    int seconds = noty.getInt("SECONDS_DELAY");
                    int start_time = noty.getInt("SCHEDULE_TIME");
                    // Epoch seconds truncated to int, the same unit as SCHEDULE_TIME.
                    int now = (int) (Calendar.getInstance().getTimeInMillis() / 1000);

                    // The new delay is the time left until the original due time. With a delay of
                    // 600 scheduled at 1000 and now 1300, 300 seconds remain; at now 1700 the due
                    // time has passed and the delay becomes 1 second.
                    if (seconds + start_time < now) {
                        seconds = 1;
                    } else {
                        seconds = seconds + start_time - now;
                    }
                    Log.d("PBNAndroidNative", "The Local Notification will be rescheduled in " + seconds + " seconds");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        PBNLocalNotificationService.sendNotification(
                                context,
                                noty.getString("TITILE_KEY"),
                                noty.getString("MESSAGE_KEY"),
                                seconds,
                                noty.getInt("ID_KEY"),
                                noty.getString("ICON_NAME"),
                                noty.getString("SOUND_NAME"),
                                noty.getBoolean("VIBRATION"),
                                noty.getBoolean("SHOW_IF_APP_FOREGROUND"),
                                noty.getBoolean("REPEATING_KEY"),
                                noty.getInt("REPEAT_DELAY_KEY"),
                                noty.getString("LARGE_ICON"),
                                noty.getString("BIG_PICTURE"),
                                noty.getString("COLOR"),
                                noty.getInt("WAKE_LOCK_TIME")
                        );
                    } else {
                        LocalNotificationService.sendNotification(
                                context,
                                noty.getString("TITILE_KEY"),
                                noty.getString("MESSAGE_KEY"),
                                seconds,
                                noty.getInt("ID_KEY"),
                                noty.getString("ICON_NAME"),
                                noty.getString("SOUND_NAME"),
                                noty.getBoolean("VIBRATION"),
                                noty.getBoolean("SHOW_IF_APP_FOREGROUND"),
                                noty.getBoolean("REPEATING_KEY"),
                                noty.getInt("REPEAT_DELAY_KEY"),
                                noty.getString("LARGE_ICON"),
                                noty.getString("BIG_PICTURE"),
                                noty.getString("COLOR"),
                                noty.getInt("WAKE_LOCK_TIME")
                        );
                    }
                } catch (JSONException err) {
                    // A missing or mistyped key skips only that entry; the remaining entries are
                    // still rescheduled.
                    Log.w("PBNAndroidNative", err.getMessage());
                }
            }
        } else {
            // Reads the fields of the fired notification from the intent extras, so this path
            // expects the intent to carry them.
            Bundle bundle = intent.getExtras();
            String title = bundle.getString("TITILE_KEY");
            String message = bundle.getString("MESSAGE_KEY");
            int id = bundle.getInt("ID_KEY");
            String iconName = bundle.getString("ICON_NAME");
            boolean showIfAppForeground = bundle.getBoolean("SHOW_IF_APP_FOREGROUND");
            String largeIconName = bundle.getString("LARGE_ICON");
            String bigPicture = bundle.getString("BIG_PICTURE");
            String color = bundle.getString("COLOR");
            // getInt gives 0 when the extra is absent, and this value becomes the wake lock
            // timeout below.
            int wakelocktime = bundle.getInt("WAKE_LOCK_TIME");

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final String data = prefs.getString("notifications_cache", "");

            // On a parse failure the list stays null, and the cache is neither trimmed nor
            // rewritten.
            JSONArray notificationsList = null;
            if (!data.isEmpty()) {
                try {
                    notificationsList = new JSONArray(data);
                } catch (JSONException err) {
                    Log.w("PBNAndroidNative", err.getMessage());
                }
            } else {
                notificationsList = new JSONArray();
            }

            if (notificationsList != null) {
                // Drop the delivered notification from the cache
                for (int i = (notificationsList.length() - 1); i >= 0; i--) {
                    try {
                        JSONObject noti = notificationsList.getJSONObject(i);
                        int notificationID = noti.getInt("ID_KEY");
                        if (notificationID == id) {
                            Log.d("PBNAndroidNative", "Remove Local Notification: " + noti.toString());
                            // The result of remove is assigned back, so later indexes and the
                            // saved text use the trimmed array.
                            notificationsList = LocalNotificationReceiver.remove(i, notificationsList);
                        }
                    } catch (JSONException err) {
                        Log.w("PBNAndroidNative", err.getMessage());
                    }
                }

                Log.d("PBNAndroidNative", "Scheduled Local Notifications collection:\n" + notificationsList.toString());

                // The list is written back even when no ID matched.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("notifications_cache", notificationsList.toString());
                editor.apply();
            }

            // A foreground app sees the notification only if the entry asked for it; in the
            // background it is always eligible.
            boolean shouldShow = showIfAppForeground || !LocalNotificationReceiver.isForegroundRunning(context);

            if (shouldShow) {
                // Below API 26 this receiver posts nothing, though the cache has still been
                // trimmed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Tapping the notification opens AndroidNativeProxy with the original intent
                    // attached. CLEAR_TOP and SINGLE_TOP reuse an existing instance rather than
                    // stacking a new one.
                    Intent contentIntent = new Intent(context, AndroidNativeProxy.class);
                    contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    contentIntent.putExtra("bundle", intent);
                    contentIntent.setAction("com.androidnative.local.intent.OPEN");

                    // The notification ID is the request code, so each ID gets its own
                    // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of one that already
                    // exists.
                    PendingIntent pContentIntent = PendingIntent.getActivity(context, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    int resID = R.drawable.app_banner;
                    Resources res = context.getResources();

                    // getIdentifier returns 0 for an unknown or null drawable name, so app_banner
                    // is the fallback small icon; the value assigned above is always overwritten.
                    resID = res.getIdentifier(iconName, "drawable", context.getPackageName());
                    if (resID == 0) {
                        resID = R.drawable.app_banner;
                    }

                    Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                            .setSmallIcon(resID)
                            .setContentTitle(title)
                            .setContentText(message);
                    if(color != null && !color.equals("")) {
                        // COLOR holds four integers split by "|" in alpha, red, green, blue order:
                        // "255|0|128|255" gives opaque with red 0, green 128 and blue 255. Fewer
                        // tokens or non-numeric text throw out of onReceive.
                        StringTokenizer token_for_color = new StringTokenizer(color, "|");
                        builder.setColor(Color.argb(Integer.parseInt(token_for_color.nextToken()),Integer.parseInt(token_for_color.nextToken()),Integer.parseInt(token_for_color.nextToken()),Integer.parseInt(token_for_color.nextToken())));
                    }
                    if(bigPicture != null && !bigPicture.equals("")) {

                        try {
                            // BIG_PICTURE carries a Base64 image. If decoding or applying the
                            // style throws, the notification falls back to expanded plain text.
                            byte[] decodedString = Base64.decode(bigPicture);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            builder.setStyle(new Notification.BigPictureStyle()
                                    .bigPicture(decodedByte)
                                    .setBigContentTitle(title)
                                    .setSummaryText(message));
                        } catch(Exception exception) {
                            Log.d("PBNAndroidNative", "Failed to set Local Notification Big Picture");
                            builder.setStyle(new Notification.BigTextStyle().bigText(message));
                        }
                    } else {
                        builder.setStyle(new Notification.BigTextStyle().bigText(message));
                    }

                    // LARGE_ICON is also a drawable name; when it is not found, no large icon is
                    // set and the notification is still posted.
                    resID = res.getIdentifier(largeIconName, "drawable", context.getPackageName());

                    if (resID != 0) {
                        Bitmap icon = BitmapFactory.decodeResource(res, resID);
                        builder.setLargeIcon(icon);
                    }

                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; the lock
                    // tag is the context's class name.
                    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK |
                                    PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            context.getClass().getName());

                    // The timed form releases the lock by itself after WAKE_LOCK_TIME
                    // milliseconds, so no explicit release follows.
                    wakeLock.acquire(wakelocktime);
                    builder.setContentIntent(pContentIntent);

                    // Posting under the same id replaces any notification already shown with that
                    // id.
                    notificationManager.notify(id, builder.build());

                    Log.d("PBNAndroidNative", "LocalNotificationReceiver - Notification Scheduled");
                }
            }
        }
    }

}
