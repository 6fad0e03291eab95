/*
 * Launches the app with the token from the login.token property and prints the loaded page and the
 * alarm's interval and target. It then fires the alarm once and prints each posted notification,
 * reusing the test helpers but starting no backend.
 */
package com.dorrero.workshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The start, not a test: does the host's part and prints what the app showed (README). */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        // An unset property gives null, so no token is stored and no request is made.
        MainActivity activity = PollTest.launch(System.getProperty("login.token"));
        System.out.println("launched: " + shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl());
        ScheduledAlarm alarm = MainActivityTest.alarms(activity).get(0);
        System.out.println("alarm: every " + alarm.getIntervalMs() + " ms to "
                + MainActivityTest.target(alarm.operation));
        for (Notification posted : PollTest.fireAlarm(activity)) {
            System.out.println("notification: " + posted.extras.getString(Notification.EXTRA_TITLE) + " | "
                    + posted.extras.getString(Notification.EXTRA_TEXT) + " | channel " + posted.getChannelId());
        }
    }
}
