package com.lormelia.prontorider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;
import com.lormelia.prontorider.session.AppState;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/** Shared set-up for the app's tests: the server stand-in, Firebase as the platform starts it, a clean session. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendStandIn server;
    protected Context context;

    @Before
    public void startStandIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A new server for each test, on port 0 so the system picks any free port.
        server = BackendStandIn.start(0);
        // Points both clients at this test's server, then clears their cached "instance" so the
        // next getInstance() builds a new client instead of reusing one from an earlier test.
        ApiClient.baseUrl = server.baseUrl();
        PublicApiClient.baseUrl = server.baseUrl();
        for (Class<?> c : new Class<?>[]{ApiClient.class, PublicApiClient.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // AppState fields are statics that outlive each test in the same JVM, so each is reset to
        // a fresh-session value.
        AppState.rider = null;
        AppState.currentOrder = null;
        AppState.locationQueue.clear();
        AppState.lastLatitude = null;
        AppState.lastLongitude = null;
        AppState.currentScreen = "";
        AppState.currentShiftId = "";
        // Also static; 0 is the home tab, matching the pager index MenuTest expects for home.
        ReflectionHelpers.setStaticField(com.lormelia.prontorider.dashboard.DashboardFragment.class, "selectedTab", 0);
        // Firebase keeps its topic store in a static that outlives each app: let this app's Firebase make its own
        ReflectionHelpers.setStaticField(Class.forName("com.google.firebase.messaging.TopicsStore"), "topicsStoreWeakReference", null);
        FirebaseApp.initializeApp(context);
    }

    @After
    public void stopStandIn() {
        // Closes any dialog left open and tears down Firebase before stopping the server, so the
        // next test's set-up starts clean.
        AppState.dismissProgressDialog();
        FirebaseApp.clearInstancesForTest();
        server.stop();
    }

    /** Idles the main looper, as the phone's would run, until the condition holds (20 s at most). */
    protected static boolean waitFor(BooleanSupplier condition) {
        // Each pass idles the main looper, checks the condition, then sleeps 20 ms so network
        // threads can deliver. It returns false after 20 s and never throws, so callers must
        // assert the result.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
    }

    /** Lets anything already sent reach the stand-in and its answer come back. */
    protected static void settle() {
        // A fixed 300 ms of idling with no condition, for answers nothing else waits on.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Stores a session in the ProntoRider preferences as AppState.login writes it. */
    protected void saveSession(String id, String name, String token, String status, String block) {
        // commit() writes synchronously, so the session is stored before any activity reads it.
        // Passing "1" as block marks the rider blocked for non-settlement.
        context.getSharedPreferences("ProntoRider", Context.MODE_PRIVATE).edit()
                .putString("userid", id).putString("token", token).putString("username", name)
                .putString("name", name).putString("rider_profile_image", "")
                .putString("language", "Change to English Language").putString("status", status)
                .putString("phone", "03001234567").putString("email", "").putString("address", "")
                .putString("area", "").putString("block_for_non_settlement", block).commit();
    }

    /**
     * Starts the app at SplashScreen, as a new process with the session saved (screens asked for before, like the
     * permission request, set aside), and follows it: NavigationHandler for a saved session, LoginActivity without.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startFromSplash() {
        AppState.rider = null;
        // Drains earlier start requests, so the one followed below is the splash screen's own.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        SplashScreen splash = launch(SplashScreen.class, null);
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return (T) follow(splash);
    }

    /** For each request the stand-in received on a path ending so, oldest first, those params' values joined by "/". */
    protected List<String> sent(String path, String... keys) {
        JSONArray all = server.requests();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            // Matches by suffix, so any prefix before the path is ignored. Missing params become
            // "": with keys "a","b" and only a=1 sent, the entry is "1/".
            if (!all.optJSONObject(i).optString("path").endsWith(path)) continue;
            List<String> values = new ArrayList<>();
            for (String k : keys) values.add(all.optJSONObject(i).optJSONObject("params").optString(k));
            out.add(String.join("/", values));
        }
        return out;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, as a normal launch
        // would.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The activity the given one asked to start next, started as the host would. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Returns null if the activity asked to start nothing.
        if (next == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
