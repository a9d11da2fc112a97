/*
 * Robolectric tests that drive the NavigationHandler dashboard into a past shift's detail screen
 * and into today's shift screen. They check the shown texts, which buttons are visible, the
 * activities started and the requests the test server recorded. Each test calls start first, then
 * reaches a screen through openPastShift or openTodaysShift, which reuse the ShiftsTest helpers
 * (tab, list, row, dialog) and wait until the screen has loaded. Server state is changed before
 * start or between visits to vary what the app receives. AppState is static, so tests read and
 * reset its fields directly.
 */
package com.lormelia.prontorider;

import static com.lormelia.prontorider.ShiftsTest.date;
import static com.lormelia.prontorider.ShiftsTest.dialog;
import static com.lormelia.prontorider.ShiftsTest.list;
import static com.lormelia.prontorider.ShiftsTest.row;
import static com.lormelia.prontorider.ShiftsTest.tab;
import static com.lormelia.prontorider.ShiftsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lormelia.prontorider.session.AppState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A past shift's detail (ShiftDetailFragment) and today's shift (ShiftDetailsFragment). */
public class ShiftDetailTest extends AppTest {

    @Test
    public void pastShiftDetailShownAndConfirmed() throws Exception {
        // Issue 1 becomes Resolved and a Rejected issue is added for instance 91, so the issue
        // text below carries the ✔ and ✖ markers instead of the pending ◕ seen in the next test.
        JSONArray issues = server.state().getJSONArray("issues");
        issues.getJSONObject(1).put("status", "Resolved");
        issues.put(new JSONObject().put("id", 4).put("rider_id", 7).put("type", "Shift").put("instance_id", "91")
                .put("reason", "Late marked wrongly").put("status", "Rejected"));
        NavigationHandler home = start("7", "Ali Khan", "tok-7-ali", "0");
        View screen = openPastShift(home, 1, 91);
        assertEquals("completed|4h 50m|7|1|1", texts(screen, R.id.sdstatus, R.id.sdtime, R.id.sdcomporders, R.id.sdnooflates, R.id.sdnoofsuperlates));
        // The adjustment sum of Rs.100 comes from the two adjustments listed further down: Fuel
        // 150 plus Uniform -50.
        assertEquals("(4h 50m) Rs.600|(7 orders) Rs.700|(35km L, 6km D) Rs.200|(1 orders) -Rs.50|(1 orders) -Rs.100|Rs.1450|Rs.100",
                texts(screen, R.id.sdavailableearning, R.id.sdorderearning, R.id.sdmaintearning, R.id.sdlateearning,
                        R.id.sdsuperlateearning, R.id.sdtotalshiftearning, R.id.adjustmentsum));
        // The assertion comes before each click, so visibility goes hidden, shown, hidden; the
        // third click leaves the adjustments shown, and the text check after the loop passes
        // either way.
        for (boolean open : new boolean[]{false, true, false}) {
            assertEquals(open, shown(screen.findViewById(R.id.alladjustments)));
            screen.findViewById(R.id.view_alladjustments).performClick();
        }
        assertEquals("Fuel: Rs. 150, Uniform: Rs. -50, ", texts(screen, R.id.alladjustments));
        assertEquals("7|0|✔ Fuel allowance missing\n✖ Late marked wrongly", texts(screen, R.id.sddelivered, R.id.sdreported, R.id.shiftissue));

        screen.findViewById(R.id.btndetail_delivered_orders).performClick();
        // getNextStartedActivity removes the intent it returns, so each button's intent is checked
        // on its own.
        Intent delivered = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderHistoryActivity.class.getName() + " 91", delivered.getComponent().getClassName() + " " + delivered.getStringExtra("shiftid"));
        screen.findViewById(R.id.btndetail_reportedorders).performClick();
        Intent reported = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportedIssue.class.getName() + " 91", reported.getComponent().getClassName() + " " + reported.getStringExtra("shiftid"));
        screen.findViewById(R.id.btnReportIssue).performClick();
        Activity reasons = follow(home);
        assertEquals("Shift Earnings not correct", text(reasons, R.id.txtIssue_1));
        // Reporting stores the issue type, category and instance in static AppState fields, which
        // the reasons screen then reads.
        assertEquals("Shift/earnings/91", AppState.issueType + "/" + AppState.category + "/" + AppState.instanceId);

        assertTrue(shown(screen.findViewById(R.id.btnConfirmEarnings)));
        screen.findViewById(R.id.btnConfirmEarnings).performClick();
        // The confirmation reaches the server asynchronously, so the test waits for the button to
        // disappear instead of checking right after the click.
        assertTrue(waitFor(() -> !shown(screen.findViewById(R.id.btnConfirmEarnings))));
        assertEquals("Successfully Confirmed", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(screen.findViewById(R.id.btnReportIssue)));
        // Exactly one confirm request was recorded, carrying rider 7 and instance 91.
        assertEquals(List.of("7/91"), sent("rider/confirm_shift_earning", "id", "instance_id"));

        home.onBackPressed();
        // Visiting the home tab first means the past shifts tab is shown again, and its row 1 must
        // now read Confirmed.
        tab(home, 0, R.id.home_shiftinfo);
        assertEquals("Confirmed", texts(row(list(home, 2, R.id.pastshiftrec, 5), 1), R.id.past_shift_confirmation));
    }

    @Test
    public void confirmOnlyWhenPublishedUnconfirmedAndNoIssuePending() throws Exception {
        NavigationHandler home = start("7", "Ali Khan", "tok-7-ali", "0");
        View screen = openPastShift(home, 2, 94); // earnings not published
        assertEquals("false false", ShiftsTest.shown(screen, R.id.shift_earnings_layout, R.id.btnConfirmEarnings));
        home.onBackPressed();
        screen = openPastShift(home, 1, 91); // an issue pending
        assertEquals("true false", ShiftsTest.shown(screen, R.id.shift_earnings_layout, R.id.btnConfirmEarnings));
        assertEquals("◕ Fuel allowance missing", texts(screen, R.id.shiftissue));
        home.onBackPressed();
        screen = openPastShift(home, 0, 90); // already confirmed
        assertEquals("false false", ShiftsTest.shown(screen, R.id.btnConfirmEarnings, R.id.btnReportIssue));
        // settle lets pending work finish, so the empty list proves that none of the three screens
        // sent a confirmation.
        settle();
        assertEquals(List.of(), sent("rider/confirm_shift_earning"));
    }

    @Test
    public void todaysShiftFromTheHomeShiftBlock() throws Exception {
        NavigationHandler home = start("7", "Ali Khan", "tok-7-ali", "0");
        View screen = openTodaysShift(home);
        // The end time is empty, which is why the joined text ends with a bare separator.
        assertEquals("2|35|0|20|" + date(server, 101) + " 11:02:00|", texts(screen, R.id.txtPHours, R.id.txtPMins,
                R.id.txtUnpHours, R.id.txtUnpMins, R.id.txtSTime, R.id.txtETime));
        assertEquals("3|1|1|2 Lates|0 Super Lates|Total active orders: 3|Karachi Biryani House", texts(screen, R.id.txtAct,
                R.id.txtDel, R.id.txtRep, R.id.riderlates, R.id.ridersuperlates, R.id.txtactiveorders, R.id.txtnextpickup));
        // Earlier detail requests may exist, so only the last one is checked against rider 7 and
        // shift 101.
        List<String> asked = sent("rider/get_shift_detail", "id", "instance_id");
        assertEquals("7/101", asked.get(asked.size() - 1));

        screen.findViewById(R.id.btn_active_orders).performClick();
        assertTrue(follow(home) instanceof ActiveOrdersActivity);
        // ActiveOrdersActivity loads on its own, so the test waits for its request, whose path
        // carries the rider id.
        assertTrue(waitFor(() -> !sent("rider/active_orders/7").isEmpty()));
    }

    @Test
    public void blockedRiderGetsTheErrorAndTheBlockedAlert() throws Exception {
        // Rider 8 is saved with block flag "1", so the session starts out blocked.
        NavigationHandler home = start("8", "Bilal Ahmed", "tok-8-bilal", "1");
        View screen = openTodaysShift(home);
        assertTrue(waitFor(() -> "Rider is blocked for non settlement. Please clear your dues.".equals(ShadowToast.getTextOfLatestToast())));
        // When the detail load fails, all three order buttons are hidden.
        assertEquals("false false false", ShiftsTest.shown(screen, R.id.btn_active_orders, R.id.btn_delivered_orders, R.id.btn_reportedorders));

        // the stand-in lifts its block; the app's session still says blocked for non-settlement
        server.rider("8").put("block_for_non_settlement", "0");
        home.onBackPressed();
        // Reopening fetches the detail again; the server now answers it, so the order buttons come
        // back.
        screen = openTodaysShift(home);
        assertTrue(shown(screen.findViewById(R.id.btn_active_orders)));
        while (shadowOf(home).getNextStartedActivity() != null) ; // what the start asked for (permissions)
        // The block check uses the saved session, so the tap shows the alert dialog. The intent
        // queue was drained just before, so a null next intent proves that no activity started.
        screen.findViewById(R.id.btn_active_orders).performClick();
        assertEquals("Your account has been blocked due to non settlement. Please clear your settlement dues.", texts(dialog(), R.id.txtMsg));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private NavigationHandler start(String id, String name, String token, String block) {
        // AppState is static and outlives a test, so the current shift id is cleared here;
        // openTodaysShift then waits until this launch fills it in again.
        AppState.currentShiftId = "";
        saveSession(id, name, token, "Active", block);
        NavigationHandler home = launch(NavigationHandler.class, null);
        settle();
        return home;
    }

    /** Past shifts tab, the shift's row, Show details in its popup: the detail for that shift. */
    private View openPastShift(NavigationHandler home, int position, int instance) throws Exception {
        // position is the row in the past shifts list; instance is that shift's id, used to check
        // the date and the request.
        row(list(home, 2, R.id.pastshiftrec, 5), position).performClick();
        dialog().findViewById(R.id.pastshowdetails).performClick();
        String day = date(server, instance);
        // sddate is absent until the detail fragment is attached, hence the null check before
        // reading its text.
        assertTrue(waitFor(() -> home.findViewById(R.id.sddate) != null && text(home, R.id.sddate).equals(day)));
        List<String> asked = sent("rider/get_past_shift_detail", "instance_id");
        // Only the newest past-detail request must name this instance; earlier visits leave their
        // own requests behind.
        assertEquals(String.valueOf(instance), asked.get(asked.size() - 1));
        return home.findViewById(R.id.content_frame);
    }

    /** Home tab, its shift block: today's shift. */
    private View openTodaysShift(NavigationHandler home) {
        View block = tab(home, 0, R.id.home_shiftinfo);
        // Tapping the block needs the current shift id, so the test waits until the dashboard has
        // loaded it.
        assertTrue(waitFor(() -> !AppState.currentShiftId.isEmpty()));
        block.performClick();
        // loaded, or the three order rows hidden by an error
        assertTrue(waitFor(() -> home.findViewById(R.id.txtnextpickup) != null
                && (!text(home, R.id.txtnextpickup).isEmpty() || !shown(home.findViewById(R.id.btn_active_orders)))));
        // The detail fragment is shown inside content_frame, so callers search for its views from
        // there.
        return home.findViewById(R.id.content_frame);
    }
}
