/*
 * Drives the app's polling end to end against a local NotifyBackend. Each test starts a fresh
 * server on a free port and points the notify.api property at it. It then launches the activity
 * with an optional saved token, fires the alarm and collects the posted notifications. After every
 * test the property is cleared and the server is stopped, so no state carries over between tests.
 */
package com.dorrero.workshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import stubs.NotifyBackend;

@RunWith(RobolectricTestRunner.class)
public class PollTest {
    private NotifyBackend backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port, and port() reads back the real one for the URL.
        backend = new NotifyBackend(0, Path.of("stubs/notifications.txt"));
        System.setProperty("notify.api", "http://127.0.0.1:" + backend.port() + "/app/");
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("notify.api");
    }

    /** Launches the app and stores the token (null: none) as the web layer does. */
    static MainActivity launch(String token) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (token != null) {
            // commit() writes synchronously, so the token is already stored when the caller fires
            // the alarm.
            activity.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE).edit().putString("login_token", token).commit();
        }
        return activity;
    }

    /** Fires the app's alarm, waits (10 s at most) until no OkHttp call runs, returns what was posted. */
    static List<Notification> fireAlarm(Context context) throws Exception {
        MainActivityTest.alarms(context).get(0).operation.send();
        // Idling the main looper delivers the broadcast; any OkHttp call then runs on other
        // threads, hence the wait below.
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps sleeping while some OkHttp thread other than the connection pool's is not parked
        // in getTask, meaning a call is still running; the limit is 200 rounds of 50 ms.
        for (int i = 0; i < 200 && Thread.getAllStackTraces().entrySet().stream().anyMatch(e ->
                e.getKey().getName().startsWith("OkHttp") && !e.getKey().getName().contains("ConnectionPool")
                        && Arrays.stream(e.getValue()).noneMatch(f -> f.getMethodName().equals("getTask"))); i++) {
            Thread.sleep(50);
        }
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void knownTokenPostsOneNotificationPerPendingItem() throws Exception {
        List<Notification> posted = fireAlarm(launch("demo-token"));
        assertEquals(List.of("demo-token"), backend.tokens);
        assertEquals(2, posted.size());
        Notification first = posted.stream().filter(n -> n.getChannelId().equals("101")).findFirst().get();
        assertEquals("Order ready", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your order 101 is ready for pickup", first.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void noTokenMakesNoRequestAndOthersPostNothing() throws Exception {
        // With no token, no request reaches the backend and nothing is posted.
        assertTrue(fireAlarm(launch(null)).isEmpty());
        assertTrue(backend.tokens.isEmpty());
        // An unknown token is recorded by the backend but gets an unsuccessful answer, so nothing
        // is posted.
        assertTrue(fireAlarm(launch("stranger")).isEmpty());
        assertEquals(List.of("stranger"), backend.tokens);
        // Once the server is stopped the request fails, and the app still posts nothing.
        backend.stop();
        assertTrue(fireAlarm(launch("demo-token")).isEmpty());
    }
}
