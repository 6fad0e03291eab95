/*
 * Runs MainActivity under Robolectric and checks its visible effects through shadows: the page in
 * the WebView, the repeating alarm it schedules, the notifications showSmallNotification posts and
 * the login token it reads back. The two static helpers read the scheduled alarms and the
 * component a PendingIntent targets, and PollTest and RunApp reuse them. Alarms and notifications
 * are read through the application context, so each count covers everything that test launched or
 * posted.
 */
package com.dorrero.workshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the alarms the shadow AlarmManager holds now; an alarm that a later launch replaced
     * is no longer in the list.
     */
    static List<ScheduledAlarm> alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Gives the class name of the component that the PendingIntent's saved Intent targets; an
     * Intent without a component would throw a NullPointerException here.
     */
    static String target(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void launchLoadsTheConfiguredPageAndSetsThePollAlarm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The WebView is looked up by view id 100, and the start page is expected from the app's
        // assets folder.
        assertEquals("file:///android_asset/www/index.html", shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl());
        assertNotNull(activity.getDrawable(R.drawable.ic_launcher));
        assertEquals(1, alarms(context).size());
    }

    @Test
    public void startInBackgroundMovesTheTaskBack() {
        Intent intent = new Intent(context, MainActivity.class).putExtra("cdvStartInBackground", true);
        // The extra cdvStartInBackground set to true must send the task to the back; the plain
        // launch on the next line must not.
        assertTrue(shadowOf(Robolectric.buildActivity(MainActivity.class, intent).setup().get()).isTaskMovedToBack());
        assertFalse(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).isTaskMovedToBack());
    }

    @Test
    public void pollAlarmRepeatsEveryMinuteToTheReceiverAndIsReplacedOnRelaunch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Two launches still leave one alarm, so the second schedule replaces the first instead of
        // adding a second one.
        assertEquals(1, alarms(context).size());
        ScheduledAlarm alarm = alarms(context).get(0);
        // RTC_WAKEUP with 60000 ms means the alarm runs on wall-clock time once a minute and can
        // wake the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(60000, alarm.getIntervalMs());
        assertEquals(MyAlarmManagerReceiver.class.getName(), target(alarm.operation));
    }

    @Test
    public void smallNotificationShowsTitleAndMessageAndOpensTheApp() {
        for (int i = 0; i < 21; i++) { // posted at once, each shows
            MainActivity.showSmallNotification(context, "Order ready", "Pick it up", 7);
        }
        // get(20) fails unless the shadow holds 21 separate notifications, so repeated posts with
        // the same arguments must not replace one another.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(20);
        assertEquals("Order ready", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pick it up", notification.extras.getString(Notification.EXTRA_TEXT));
        // The int argument comes back as the channel id in text form: 7 gives "7".
        assertEquals("7", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(), target(notification.contentIntent));
    }

    @Test
    public void tokenStorageReadsTheSavedLoginToken() {
        // launch(null) stores nothing, so tokenstorage gives null; the second launch with "t1"
        // finds the value saved under NativeStorage/login_token.
        MainActivity activity = PollTest.launch(null);
        assertNull(activity.tokenstorage());
        assertEquals("t1", PollTest.launch("t1").tokenstorage());
    }
}
