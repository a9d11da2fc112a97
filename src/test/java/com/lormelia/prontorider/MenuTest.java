/*
 * Tests NavigationHandler's side drawer against the local test server. Each test opens the
 * activity through open(), which saves a session, waits for the home tab to load, and clears
 * dialogs, toasts and pending started activities, so each test sees only what it causes. choose()
 * opens the drawer and clicks an entry in the navigation header. animate() advances the main
 * looper in 16 ms steps and draws the window so the drawer's slide actually moves. The tests cover
 * tab switching, the screens each entry starts, the alert for a blocked rider, and how back
 * behaves with the drawer open and closed.
 */
package com.lormelia.prontorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.lormelia.prontorider.dashboard.DashboardFragment;
import com.lormelia.prontorider.session.AppState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** NavigationHandler's drawer menu against the server stand-in. */
public class MenuTest extends AppTest {
    /**
     * The decor view of the activity from the latest open(). animate() draws it, so open() must
     * run before any animate() or choose() call.
     */
    private View root;

    @Test
    public void menuSelectsTabsAndOpensScreens() {
        // The last argument is the block flag. Here "0" gives a rider who is not blocked, unlike
        // the next test.
        NavigationHandler nav = open("7", "Ali Khan", "0");
        DrawerLayout drawer = nav.findViewById(R.id.drawer_layout);
        nav.findViewById(R.id.btnMenu).performClick();
        assertTrue(animate(() -> drawer.isDrawerOpen(GravityCompat.END)));

        ViewPager pager = nav.findViewById(R.id.dash_tab_viewpager);
        // The two arrays are read in parallel, so tabs[i] must land the pager on index[i]. For
        // example, upcoming goes to page 1, past to 2, available to 3 and home to 0.
        int[] tabs = {R.id.upcoming_shifts, R.id.past_shifts, R.id.available_shifts, R.id.home};
        int[] index = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            choose(nav, tabs[i]);
            assertEquals(index[i], pager.getCurrentItem());
            // Choosing a tab must also close the drawer, not just move the pager.
            assertTrue(animate(() -> !drawer.isDrawerOpen(GravityCompat.END)));
        }

        // Each row pairs a menu entry with the activity it must start. Both issue entries start
        // ReportedIssue.
        Object[][] screens = {{R.id.active_orders, ActiveOrdersActivity.class}, {R.id.delivered_order, OrderHistoryActivity.class},
                {R.id.order_issues, ReportedIssue.class}, {R.id.reported_issues, ReportedIssue.class},
                {R.id.settelment_wallet, SettlementWallet.class}, {R.id.earning_wallet, WalletEarning.class},
                {R.id.imgeditprofile, EditProfile.class}};
        for (Object[] screen : screens) {
            choose(nav, (Integer) screen[0]);
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the intent its own click started.
            Intent next = shadowOf(nav).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), next.getComponent().getClassName());
            if (screen[1] == OrderHistoryActivity.class) assertEquals("101", next.getStringExtra("shiftid"));
            if (screen[1] == SettlementWallet.class) assertEquals("unsetteled", next.getStringExtra("button"));
        }

        choose(nav, R.id.report_issue);
        // This entry swaps a fragment into the content frame instead of starting an activity, so
        // no intent may be pending.
        assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IssueCategoriesFragment);
        assertNull(shadowOf(nav).getNextStartedActivity());

        // from that detail screen, opened on the home tab, the menu's Past shifts shows the past shifts
        choose(nav, R.id.past_shifts);
        // After leaving the issue fragment, past shifts still maps to page 2. The list must also
        // really appear with rows, not just the pager index.
        assertEquals(2, pager.getCurrentItem());
        androidx.recyclerview.widget.RecyclerView past = nav.findViewById(R.id.pastshiftrec);
        assertTrue(waitFor(() -> shown(past) && past.getChildCount() > 0));

        // a tab chosen on a dashboard not yet shown, while a shift notice waits: the notice waits on
        ReflectionHelpers.setStaticField(DashboardFragment.class, "viewPager", null);
        AppState.pendingTarget = "shifts";
        new DashboardFragment().selectTab(1);
        assertEquals("shifts", AppState.pendingTarget);
        // The base class set-up does not reset pendingTarget, so it is cleared here to keep it out
        // of later tests.
        AppState.pendingTarget = "";
    }

    @Test
    public void riderBlockedForNonSettlementGetsAlertInsteadOfActiveOrders() {
        // The block flag "1" makes this rider blocked for non-settlement.
        NavigationHandler nav = open("8", "Bilal Ahmed", "1");
        choose(nav, R.id.active_orders);
        // No activity is started. The check is that a dialog is shown instead, and that its OK
        // button dismisses it.
        assertNull(shadowOf(nav).getNextStartedActivity());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Alert", ((TextView) alert.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Your account has been blocked due to non settlement. Please clear your settlement dues.",
                ((TextView) alert.findViewById(R.id.txtMsg)).getText().toString());
        alert.findViewById(R.id.btn_ok).performClick();
        assertFalse(alert.isShowing());
    }

    @Test
    public void backClosesOpenDrawerThenAsksOnceMoreBeforeExit() {
        NavigationHandler nav = open("7", "Ali Khan", "0");
        DrawerLayout drawer = nav.findViewById(R.id.drawer_layout);
        nav.findViewById(R.id.btnMenu).performClick();
        assertTrue(animate(() -> drawer.isDrawerOpen(GravityCompat.END)));
        // The first back press only closes the drawer: no toast appears and the activity keeps
        // running.
        nav.onBackPressed();
        assertTrue(animate(() -> !drawer.isDrawerOpen(GravityCompat.END)));
        assertFalse(nav.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the drawer closed, one press shows the exit hint and the next press finishes, so it
        // takes two presses.
        nav.onBackPressed();
        assertEquals("Please click back once again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(nav.isFinishing());
        nav.onBackPressed();
        assertTrue(nav.isFinishing());
    }

    /** NavigationHandler with that rider's saved session, once its home tab has loaded. */
    private NavigationHandler open(String id, String name, String block) {
        // The token is built from the id so each rider's requests carry a distinct token.
        saveSession(id, name, "tok-" + id, "Active", block);
        NavigationHandler nav = launch(NavigationHandler.class, null);
        TextView performance = nav.getDashboardFragment().getHomeFragment().getView().findViewById(R.id.home_perfomance);
        // A filled performance label is taken as the sign that the home tab has loaded. settle()
        // then lets any other requests still in flight come back.
        assertTrue(waitFor(() -> performance.length() > 0));
        settle();
        // A dialog about a new order can appear at start and would hide the ones the tests look
        // for.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss(); // the new order's
        ShadowDialog.reset();
        ShadowToast.reset();
        // Drains every pending started intent, such as the permission request, so the tests only
        // see intents their own clicks start.
        while (shadowOf(nav).getNextStartedActivity() != null) { } // its permission request
        root = nav.getWindow().getDecorView();
        return nav;
    }

    /** Opens the drawer with the menu button and clicks that entry of its menu. */
    private void choose(NavigationHandler nav, int id) {
        nav.findViewById(R.id.btnMenu).performClick();
        DrawerLayout drawer = nav.findViewById(R.id.drawer_layout);
        assertTrue(animate(() -> drawer.isDrawerOpen(GravityCompat.END)));
        // The menu entries are plain views inside the navigation header, not menu items, so they
        // are found through getHeaderView(0).
        View header = ((NavigationView) nav.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(id).performClick();
        // Idles the looper so work posted by the click runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws frames of the window, 16 ms apart as the phone does while the drawer slides, until the condition holds. */
    private boolean animate(BooleanSupplier condition) {
        return waitFor(() -> {
            // Moving the clock alone does not slide the drawer. Drawing the window runs the
            // layout's scroll step each frame, so both are needed before the condition can become
            // true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            return condition.getAsBoolean();
        });
    }
}
