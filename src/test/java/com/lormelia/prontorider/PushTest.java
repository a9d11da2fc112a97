/*
 * Feeds push messages straight into NotificationsListenerService, as Firebase delivers them, and
 * checks what the service does with them. A ping posts the rider's last known location to the
 * server only while the rider is marked online, and it still does so after the in-memory session
 * is gone. A shift push posts a notification, and opening it makes the next Home selection go to
 * the shifts tab. Every test starts from rider 7's saved session. The location checks count only
 * the server's entries whose source is "server".
 */
package com.lormelia.prontorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.messaging.RemoteMessage;
import com.lormelia.prontorider.io.NotificationsListenerService;
import com.lormelia.prontorider.session.AppState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The push messages the messaging service handles: the server's ping and the shift pushes. */
public class PushTest extends AppTest {

    @Before
    public void signedIn() {
        saveSession("7", "Ali Khan", "tok-7-ali", "Active", "0");
    }

    /** The push arrives as Firebase delivers it to the app's messaging service. */
    private static void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("123@gcm.googleapis.com");
        // The data is read as key and value pairs, so each call must pass an even number of
        // strings.
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        // A new service instance is created for each push.
        Robolectric.setupService(NotificationsListenerService.class).onMessageReceived(message.build());
    }

    private JSONArray serverPosts() {
        // Keeps only entries whose source is "server" and leaves out any location posts of another
        // kind.
        JSONArray all = server.locations(), fromServer = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("source").equals("server")) fromServer.put(all.optJSONObject(i));
        }
        return fromServer;
    }

    @Test
    public void pingPostsTheLastLocationWhileOnlineAndRestoresTheSessionWhenTheAppIsNotRunning() throws Exception {
        // the app started online, with a GPS fix
        context.getSharedPreferences("ProntoRider", Context.MODE_PRIVATE).edit().putBoolean("isOnline", true).commit();
        // Location permission and an enabled GPS provider let the app's location updates run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity started = startFromSplash();
        // Waiting for the home tab's figures means the app has finished its start-up requests
        // before the fix arrives.
        assertTrue(waitFor(() -> !text(started, R.id.home_perfomance).isEmpty())); // the home tab's answer is in
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.8607);
        fix.setLongitude(67.0011);
        shadowOf(locationManager).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix to the app's listeners before the ping
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();

        // The ping's timestamp is passed through to the post unchanged.
        push("notification_type", "ping", "timestamp", "2024-05-01 09:30:00");
        assertTrue(waitFor(() -> serverPosts().length() == 1));
        JSONObject post = serverPosts().getJSONObject(0);
        assertEquals("location", post.getString("status"));
        assertEquals("7", post.getString("rider_id"));
        // The coordinates come back as strings equal to the simulated fix.
        assertEquals("24.8607", post.getString("rider_lat"));
        assertEquals("67.0011", post.getString("rider_long"));
        assertEquals("2024-05-01 09:30:00", post.getString("timestamp"));

        // the app not running: the session and its online state come back from the preferences
        AppState.rider = null;
        // Counts Volley dispatcher threads before the restore. An equal count afterwards shows
        // that the restored session did not start another request queue.
        long threads = volleyThreads();
        push("notification_type", "ping", "timestamp", "2024-05-01 09:31:00");
        assertTrue(waitFor(() -> serverPosts().length() == 2));
        assertEquals(threads, volleyThreads());
        assertEquals("7", serverPosts().getJSONObject(1).getString("rider_id"));
        JSONArray requests = server.requests();
        JSONObject restored = null;
        // Finds the request carrying the second ping's timestamp; if none matches, restored stays
        // null and the check after the loop fails.
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            if (request.getJSONObject("params").optString("timestamp").equals("2024-05-01 09:31:00")) restored = request;
        }
        // The restored session sends the saved token, so the session was rebuilt from the
        // preferences.
        assertEquals("tok-7-ali", restored.getString("token"));

        // the rider then opens the app in that process: the restored session serves the menu
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        SplashScreen splash = launch(SplashScreen.class, null);
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Activity home = follow(splash);
        home.findViewById(R.id.active_orders).performClick();
        assertTrue(follow(home) instanceof ActiveOrdersActivity);
    }

    /** The request queues' worker threads now running. */
    private static long volleyThreads() {
        // Volley's NetworkDispatcher is a Thread subclass, so its workers can be counted among all
        // live threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void pingWhileOfflinePostsNothing() {
        // No "isOnline" flag is stored here, so the ping must not send any request at all.
        push("notification_type", "ping", "timestamp", "2024-05-01 09:30:00");
        settle();
        assertEquals(0, server.requests().length());
    }

    @Test
    public void shiftPushNotifiesAndTheNextTabSelectionShowsAvailableShifts() {
        push("notification_type", "shift_opening", "title", "New shifts", "body", "Shifts for tomorrow are open");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by its tag and id, 101.
        Notification notification = shadowOf(manager).getNotification("Status Notification", 101);
        assertEquals("New shifts", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Shifts for tomorrow are open", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Shift Updates", manager.getNotificationChannel(notification.getChannelId()).getName().toString());

        // the rider taps it, then picks Home in the menu: the dashboard shows the available shifts
        NavigationHandler home = launch(NavigationHandler.class, shadowOf(notification.contentIntent).getSavedIntent());
        ViewPager tabs = home.findViewById(R.id.dash_tab_viewpager);
        home.findViewById(R.id.home).performClick();
        // Home then selects tab index 3 and clears AppState.pendingTarget, so the redirect happens
        // only once.
        assertEquals(3, tabs.getCurrentItem());
        assertEquals("", AppState.pendingTarget);
    }
}
