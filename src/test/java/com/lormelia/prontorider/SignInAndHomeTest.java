package com.lormelia.prontorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lormelia.prontorider.session.AppState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Sign in, Register and the Home tab against the server stand-in. */
public class SignInAndHomeTest extends AppTest {

    @Test
    public void signInStoresSessionSubscribesTopicsAndGreetsRider() {
        LoginActivity login = launch(LoginActivity.class, null);
        Activity home = signIn(login, "03001234567", "secret1");
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences("ProntoRider", 0);
        assertEquals("7", prefs.getString("userid", null));
        assertEquals("tok-7-ali", prefs.getString("token", null));
        assertEquals("Active", prefs.getString("status", null));
        assertEquals("0", prefs.getString("block_for_non_settlement", null));
        // Topic subscriptions are checked in the preferences where Firebase Messaging queues them.
        // They are queued asynchronously, hence the wait.
        SharedPreferences topics = context.getSharedPreferences("com.google.android.gms.appid", 0);
        assertTrue(waitFor(() -> topics.getString("topic_operation_queue", "").contains("S!rider_notification7")
                && topics.getString("topic_operation_queue", "").contains("S!general_rider")));
        assertTrue(home instanceof NavigationHandler);
        // Login finishes once the home screen is asked for.
        assertTrue(login.isFinishing());
        assertEquals("Hello Ali Khan!", text(home, R.id.userName));
    }

    @Test
    public void wrongPasswordShowsMessageAndStoresNothing() {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.input_username, "03001234567");
        type(login, R.id.input_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // Only the start of the toast is fixed.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid Num or Password"));
        assertNull(context.getSharedPreferences("ProntoRider", 0).getString("userid", null));
        assertNull(AppState.rider);
        // A failed sign-in starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerFromLoginLandsUnapprovedAndSignsInLater() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.login_register_btn).performClick();
        Activity register = follow(login);
        assertTrue(register instanceof RegisterActivity);
        type(register, R.id.input_name, "Omar Farooq");
        type(register, R.id.input_phone, "03219876543");
        type(register, R.id.input_password, "secret9");
        register.findViewById(R.id.btn_signup).performClick();
        // Once the first step is answered, the form moves on to the other-info step.
        assertTrue(waitFor(() -> shown(register.findViewById(R.id.register_step_other_info))));
        assertFalse(shown(register.findViewById(R.id.register_step_signup)));
        JSONObject rider = riderWithPhone("03219876543");

        type(register, R.id.input_email, "omar@example.com");
        type(register, R.id.input_nic, "42101-7777777-1");
        type(register, R.id.input_date_of_birth, "1998-01-20");
        type(register, R.id.input_area, "Saddar");
        register.findViewById(R.id.btn_other_info).performClick();
        // Wait until the next screen is asked for, so the second step has been answered before the
        // record is read.
        assertTrue(waitFor(() -> shadowOf(register).peekNextStartedActivity() != null));
        assertEquals("omar@example.com", rider.getString("email"));
        assertEquals("42101-7777777-1", rider.getString("nic"));
        assertEquals("1998-01-20", rider.getString("date_of_birth"));
        assertEquals("Saddar", rider.getString("area"));
        Activity nav = follow(register);
        assertTrue(nav instanceof NavigationHandler);
        assertEquals("Hello Omar Farooq!", text(nav, R.id.userName));
        assertEquals("You are not Approved", text(nav, R.id.userOnlineStatus));
        // An unapproved rider gets no status seekbar.
        assertFalse(shown(nav.findViewById(R.id.statusSeekbar)));
        while (shadowOf(nav).getNextStartedActivity() != null) { } // its permission request
        ((NavigationView) nav.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.active_orders).performClick();
        assertEquals(ActiveOrdersActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());

        // The credentials given at registration sign in later.
        Activity later = signIn(launch(LoginActivity.class, null), "03219876543", "secret9");
        assertEquals("Hello Omar Farooq!", text(later, R.id.userName));
        assertEquals(rider.getString("id"), context.getSharedPreferences("ProntoRider", 0).getString("userid", null));
    }

    @Test
    public void registerRefusesAMissingNameAndSendsNothing() {
        RegisterActivity register = launch(RegisterActivity.class, null);
        type(register, R.id.input_phone, "03219876543");
        type(register, R.id.input_password, "secret9");
        register.findViewById(R.id.btn_signup).performClick();
        // Validation runs on the click itself, before any request.
        assertEquals("Name is required", ((EditText) register.findViewById(R.id.input_name)).getError().toString());
        // Settle first, so a request, had one been sent, would be recorded.
        settle();
        assertEquals(0, server.requests().length());
        assertTrue(shown(register.findViewById(R.id.register_step_signup)));
    }

    @Test
    public void homeShowsShiftEarningsPaymentsAndAlertsAndPullToRefreshLoadsAgain() throws Exception {
        JSONObject rider = server.rider("7");
        saveSession("7", "Ali Khan", "tok-7-ali", "Active", "0");
        View home = homeTab(startFromSplash());
        // The performance value is the sign that the home load was answered.
        assertTrue(waitFor(() -> text(home, R.id.home_perfomance).equals("92%")));
        JSONArray past = rider.getJSONArray("past_shifts");
        // The current shift is the first in the shared shift list.
        assertEquals(server.state().getJSONArray("shifts").getJSONObject(0).getString("shift_date"), text(home, R.id.shift_home_day));
        assertEquals("11:00 to 17:00", text(home, R.id.shift_home_timing));
        assertEquals("(6 hrs)", text(home, R.id.shift_home_duration));
        assertEquals("Total Order: 10", text(home, R.id.shift_home_totalorder));
        assertEquals("1800", text(home, R.id.shifthomeearning));
        RecyclerView earnings = home.findViewById(R.id.home_earningrec);
        // The earnings rows fill in on their own, so wait until the account line appears.
        assertTrue(waitFor(() -> rows(earnings).contains("Unsettled cash Rs.850\n")));
        String rows = rows(earnings);
        assertTrue(rows, rows.contains(past.getJSONObject(0).getString("shift_date") + " Rs.1900 Confirmed\n"));
        assertTrue(rows, rows.contains(past.getJSONObject(1).getString("shift_date") + " Rs.1450 Unconfirmed\n"));
        // the last row (an account line, no label) reused for the first earning shows its label
        RecyclerView.ViewHolder row = earnings.findViewHolderForAdapterPosition(earnings.getAdapter().getItemCount() - 1);
        ((RecyclerView.Adapter) earnings.getAdapter()).bindViewHolder(row, 0);
        assertTrue(shown(row.itemView.findViewById(R.id.earning_confirmation)));
        assertEquals("Rs.850", text(home, R.id.home_totaldue));
        assertEquals("Rs.0", text(home, R.id.home_overdue));
        assertEquals("Rs.0", text(home, R.id.home_potentialplenty));
        assertEquals("\u25D5Wear your helmet on every ride\n\u25D5Settle cash collections within 24 hours\n"
                + "\u25D5You have 1 unsettled orders (Rs. 850)", text(home, R.id.homealerts));
        assertTrue(shown(home.findViewById(R.id.home_shiftinfo)));
        assertFalse(shown(home.findViewById(R.id.showunapproveduser)));

        synchronized (server) {
            // With no current shift the shift panel hides but the totals stay.
            rider.put("current_shift", JSONObject.NULL).put("time_performance", 80);
        }
        pullDown(home.findViewById(R.id.pullToRefresh));
        assertTrue(waitFor(() -> text(home, R.id.home_perfomance).equals("80%")));
        assertFalse(shown(home.findViewById(R.id.home_shiftinfo)));
        assertTrue(shown(home.findViewById(R.id.home_totaldue)));

        // a shift again: its panel shows again
        synchronized (server) {
            // Shift 101 becomes the current shift again.
            rider.put("current_shift", 101).put("time_performance", 85);
        }
        pullDown(home.findViewById(R.id.pullToRefresh));
        assertTrue(waitFor(() -> text(home, R.id.home_perfomance).equals("85%")));
        assertTrue(shown(home.findViewById(R.id.home_shiftinfo)));
    }

    @Test
    public void unapprovedRiderSeesUnapprovedBlock() {
        saveSession("9", "Sara Malik", "tok-9-sara", "Registered", "0");
        View home = homeTab(startFromSplash());
        assertTrue(waitFor(() -> text(home, R.id.homealerts).contains("Visit the office with your NIC to get approved")));
        // An unapproved rider sees the unapproved block and not the verify-data layout.
        assertTrue(shown(home.findViewById(R.id.showunapproveduser)));
        assertFalse(shown(home.findViewById(R.id.verifydatalayout)));
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Signs in on the login screen and opens the screen it asks for. */
    private static Activity signIn(LoginActivity login, String phone, String password) {
        while (shadowOf(login).getNextStartedActivity() != null) { } // earlier screens' requests
        type(login, R.id.input_username, phone);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // Signing in ends by asking for the next screen; wait for that.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        return follow(login);
    }

    private static View homeTab(Activity nav) {
        return ((NavigationHandler) nav).getDashboardFragment().getHomeFragment().getView();
    }

    private JSONObject riderWithPhone(String phone) throws Exception {
        JSONArray riders = server.state().getJSONArray("riders");
        for (int i = 0; i < riders.length(); i++)
            if (riders.getJSONObject(i).getString("phone").equals(phone)) return riders.getJSONObject(i);
        throw new AssertionError("no rider with phone " + phone);
    }

    /** Each row's texts, space-separated, one row a line. */
    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // Only rows currently attached to the list; rows scrolled out are not read.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            StringBuilder line = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Every child of a row must be a TextView, or the cast fails.
                TextView t = (TextView) row.getChildAt(j);
                // Hidden and empty texts are skipped, so a line holds only what the rider sees.
                if (t.isShown() && t.getText().length() > 0) line.append(line.length() > 0 ? " " : "").append(t.getText());
            }
            out.append(line).append('\n');
        }
        return out.toString();
    }

    /**
     * A finger drags the pull-to-refresh view down and lets go; its spinner then slides into place. Robolectric runs
     * that animation itself but never tells the view it ended: do what ViewGroup.finishAnimatingView does.
     */
    private static void pullDown(ViewGroup view) {
        // All events share down time t and are spaced 10 ms apart.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Down at y=10, ten moves of 40 px each, up at y=410: a 400-pixel drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 10 + 40 * i, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 410, 0));
        View spinner = null;
        // The spinner is the child that has an animation. If none has one, spinner stays null and
        // the next line throws.
        for (int i = 0; i < view.getChildCount(); i++) if (view.getChildAt(i).getAnimation() != null) spinner = view.getChildAt(i);
        Animation slide = spinner.getAnimation();
        // Each poll advances the main looper 16 ms, about one frame.
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return slide.hasEnded();
        }));
        // Without this call the view never runs its end-of-animation step.
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
    }
}
