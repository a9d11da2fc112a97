package com.lormelia.prontorider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.FirebaseApp;
import com.lormelia.prontorider.session.AppState;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;

/**
 * The README's start command, not a test (surefire's default includes skip the name; it runs only with -Dstart=true):
 * starts the server stand-in, points the app's two server settings at it, initialises FirebaseApp as the phone's
 * platform does, optionally saves rider N's session (-Dstart.session=N) as AppState.login stores it, and launches
 * SplashScreen, doing the host's part only: it starts each activity the app asks for, idles the main looper while
 * the stand-in answers, and prints each screen's visible texts as it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Skipped unless -Dstart=true.
        Assume.assumeTrue("run with -Dstart=true", Boolean.getBoolean("start"));
        Application app = RuntimeEnvironment.getApplication();
        BackendStandIn server = BackendStandIn.start(0);
        ApiClient.baseUrl = server.baseUrl();
        PublicApiClient.baseUrl = server.baseUrl();
        AppState.rider = null; // a fresh process, also when run after tests in one JVM
        // Clears each client's static instance, so the next use does not reuse one built before
        // the base URLs changed.
        for (Class<?> c : new Class<?>[]{ApiClient.class, PublicApiClient.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        FirebaseApp.initializeApp(app);
        System.out.println("== stand-in at " + server.baseUrl());
        try {
            // An empty value means no session is saved and the app starts signed out.
            String id = System.getProperty("start.session", "");
            // rider(id) gives null for an unknown rider, and saveSession then throws.
            if (!id.isEmpty()) saveSession(app, server.rider(id));
            Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // At most 20 screens, so screens that keep opening each other cannot loop forever.
            for (int screens = 0; screen != null && screens < 20; screens++) {
                Intent next = settle(screen, server);
                print(screen);
                if (next == null) break;
                Class<?> type = Class.forName(next.getComponent().getClassName());
                screen = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            AppState.dismissProgressDialog();
            server.stop();
        }
    }

    /** The ProntoRider preferences as AppState.login writes them, from the stand-in's rider record. */
    private static void saveSession(Context context, JSONObject r) throws Exception {
        if (r == null) throw new IllegalArgumentException("no rider " + System.getProperty("start.session") + " in the stand-in");
        // commit, not apply, so the values are on disk before SplashScreen reads them.
        context.getSharedPreferences("ProntoRider", Context.MODE_PRIVATE).edit()
                .putString("userid", r.getString("id")).putString("token", r.getString("token"))
                .putString("username", r.getString("username")).putString("name", r.getString("name"))
                .putString("rider_profile_image", r.getString("rider_profile_image"))
                .putString("language", "Change to English Language").putString("status", r.getString("status"))
                .putString("phone", r.getString("phone")).putString("email", r.getString("email"))
                .putString("address", r.getString("address")).putString("area", r.getString("area"))
                .putString("block_for_non_settlement", r.getString("block_for_non_settlement")).commit();
        System.out.println("== saved the session of rider " + r.getString("id") + " (" + r.getString("name") + ")");
    }

    /**
     * Idles the main looper (sleeping briefly while the stand-in answers) until the screen asks for another activity,
     * or nothing new reaches the stand-in for a second; returns that activity's intent, or null.
     */
    private static Intent settle(Activity screen, BackendStandIn server) throws InterruptedException {
        // The 15-second cap holds even while requests keep arriving.
        long quietSince = System.currentTimeMillis(), end = quietSince + 15000;
        int seen = server.requests().length();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent with no component is a request to the system. It is printed and dropped,
            // and waiting goes on.
            if (next != null && next.getComponent() == null) {
                System.out.println("   [asks the system: " + next.getAction() + (next.getData() == null ? "" : " " + next.getData())
                        + "; nothing answers here]");
            } else if (next != null) {
                // Idle again so the screen's own work after asking for the activity runs before it
                // is printed.
                shadowOf(Looper.getMainLooper()).idle();
                return next;
            }
            int now = server.requests().length();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > (screen instanceof SplashScreen ? 5000 : 1000)) {
                return null;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        for (String t : texts) System.out.println("   " + t);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also returns dialogs that were dismissed since.
            if (!dialog.isShowing()) continue;
            List<String> shown = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), shown);
            System.out.println("   [dialog] " + String.join(" / ", shown));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("   [toast] " + toast);
        // Reset, so each toast is printed under the screen that showed it, once.
        ShadowToast.reset();
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees are
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString().trim();
            // An empty field prints its hint in brackets.
            if (text.isEmpty() && view instanceof EditText && tv.getHint() != null) text = "[" + tv.getHint() + "]";
            // Newlines become " | ", so each text stays on one line.
            if (!text.isEmpty()) out.add(text.replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // a ViewPager keeps its neighbouring pages laid out beside the one on screen
                if (!(group instanceof ViewPager) || child.getLeft() == group.getScrollX()) collect(child, out);
            }
        }
    }
}
