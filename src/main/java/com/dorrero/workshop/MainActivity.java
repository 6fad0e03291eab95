/*
 * Starts the Cordova web app, then arms a repeating wake-up alarm that broadcasts to
 * MyAlarmManagerReceiver every minute. That receiver polls the server and calls the static
 * showSmallNotification once per returned item, so that method uses only the Context it is given
 * and no activity state. The login token is read from the NativeStorage shared preferences under
 * login_token, the same file and key the receiver reads on its own.
 */
package com.dorrero.workshop;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    public static final String PREFS_NAME = "NativeStorage";
    private static final String KEY = "login_token";
    public String logintoken;
    public static final int REQUEST_CODE = 12345;

    /**
     * Runs on each activity creation, so the alarm is re-armed on every launch. Because the
     * PendingIntent has the same request code and target each time, setRepeating replaces the
     * earlier alarm instead of adding a second one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // enable Cordova apps to be started in the background
        Bundle extras = getIntent().getExtras();
        // A launch intent with cdvStartInBackground set true sends the task to the back while the
        // page still loads. Missing extras or a false value leave the app in front.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        loadUrl(launchUrl);
        scheduleService(this);
    }

    /**
     * The first broadcast is due at once, because the start time is the current clock, and later
     * ones follow at each interval. RTC_WAKEUP wakes the device if it is asleep. Any exception,
     * such as a missing alarm service, is printed and the alarm stays unset.
     */
    public void scheduleService(Context context)
    {
        try
        {
            PendingIntent pendingIntent;
            AlarmManager alarmManager;
            // 60000 ms is one minute between alarms.
            int intervalMillis = 60000;
            Intent intent = new Intent(context, MyAlarmManagerReceiver.class);
            // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent rather than creating a
            // new one, so repeated calls keep a single alarm identity.
            pendingIntent = PendingIntent.getBroadcast(
                    context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Get the AlarmManager service
            alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), intervalMillis, pendingIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Static so the broadcast receiver can call it without an activity instance. The id chooses
     * the notification channel, not the notification slot. Tapping the notification opens
     * MainActivity and clears any activities above an existing instance.
     */
    public static void showSmallNotification(Context context, String title, String message, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 means all notifications share one tap intent, which stays usable after a tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Each distinct id becomes its own channel, so id 7 gives channel "7". On Oreo and later
        // every new id registers another channel, and all of them are named chnl.
        String channelId = String.valueOf(id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "chnl",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not add a second one, so running
            // this on every notification keeps one channel per id.
            notificationManager.createNotificationChannel(channel);
        }

        // The truncated nanosecond clock is used as the notification id so each notification is shown
        // separately instead of replacing the last, even two posted within one millisecond.
        int notificationId = (int) System.nanoTime();
        notificationManager.notify(notificationId, notificationBuilder.build());
    }




    /**
     * Returns the saved login token, or null when none is stored. MyAlarmManagerReceiver does the
     * same lookup itself rather than calling this.
     */
    public String tokenstorage()
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY, null);
    }


}
