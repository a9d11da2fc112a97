/*
 * Walks each way a rider reports an issue: from the menu, the home tab, an order's details,
 * today's shift and a past shift's popup. Each path goes through the categories, the reasons list
 * and the details screen. It then reads the last entry of the server's "issues" array to check the
 * type, category, reason and ids sent. A successful report finishes the details screen with a
 * toast; a failed one leaves it open with an error. The last test adds issues to the server's
 * state and checks the reported issues screen's counts, order row and per-day groups. The helpers
 * search view trees for visible TextViews by id and text.
 */
package com.lormelia.prontorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import com.lormelia.prontorider.session.AppState;

/** Reporting a general, order or shift issue, and the reported issues screen. */
public class ReportIssueTest extends AppTest {

    @Before
    public void signedIn() {
        saveSession("7", "Ali Khan", "tok-7-ali", "Active", "0");
    }

    @Test
    public void reportGeneralIssueFromMenuAndHome() throws Exception {
        NavigationHandler nav = startFromSplash();
        nav.findViewById(R.id.report_issue).performClick();
        // The categories fragment replaces the content asynchronously, so the test waits for both
        // the fragment and its item.
        assertTrue(waitFor(() -> content(nav) instanceof IssueCategoriesFragment && shown(nav.findViewById(R.id.issue_other))));
        nav.findViewById(R.id.issue_other).performClick();
        Activity list = follow(nav);
        // The "other" category lists two reasons, so the third row is hidden.
        assertEquals("App is crashing", text(list, R.id.txtIssue_1));
        assertEquals("Tomorrow shift - leave required", text(list, R.id.txtIssue_2));
        assertFalse(shown(list.findViewById(R.id.issue_3)));
        Activity details = open(list, R.id.issue_1);
        assertEquals("App is crashing", text(details, R.id.txtDynamicIssue));
        details.findViewById(R.id.btnSendAndReport).performClick();
        // The details screen finishes only after the server accepts the report, so waiting for
        // finish means the report was stored.
        assertTrue(waitFor(details::isFinishing));
        assertEquals("Issue successfully reported", ShadowToast.getTextOfLatestToast());
        JSONObject sent = lastIssue();
        assertEquals("General", sent.getString("type"));
        assertEquals("other", sent.getString("category"));
        assertEquals("App is crashing", sent.getString("reason"));
        assertEquals("7", sent.getString("rider_id"));
        // A general issue is sent with an empty order number.
        assertEquals("", sent.getString("order_num"));

        // the home tab's Issues button
        nav.findViewById(R.id.home).performClick();
        // The home tab's Issues button appears once the tab has loaded.
        assertTrue(waitFor(() -> shown(nav.findViewById(R.id.btnIssues))));
        nav.findViewById(R.id.btnIssues).performClick();
        assertTrue(waitFor(() -> content(nav) instanceof IssueCategoriesFragment && shown(nav.findViewById(R.id.issue_payment))));
        nav.findViewById(R.id.issue_payment).performClick();
        list = follow(nav);
        assertEquals("Settlement delayed as Cashier not available", text(list, R.id.txtIssue_1));
        // Rows from the fourth on are hidden for this category.
        assertFalse(shown(list.findViewById(R.id.issue_4)));
        details = open(list, R.id.issue_2);
        ((Spinner) details.findViewById(R.id.spinner_mins)).setSelection(2);
        ((EditText) details.findViewById(R.id.txtDesc)).setText("Gave 2000, app shows 1500");
        details.findViewById(R.id.btnReport).performClick();
        assertTrue(waitFor(details::isFinishing));
        sent = lastIssue();
        assertEquals("General", sent.getString("type"));
        assertEquals("payment", sent.getString("category"));
        // The report sends the reason's full text, read from the second row.
        assertEquals("Settlement amount shown in app is not as per cash given", sent.getString("reason"));
        assertEquals("10", sent.getString("delay_time_mins"));
        assertEquals("Gave 2000, app shows 1500", sent.getString("comment"));

        // both show in the reported issues, opened from the menu
        nav.findViewById(R.id.order_issues).performClick();
        Activity reported = follow(nav);
        assertTrue(reported instanceof ReportedIssue);
        // The general count reads 3 once this screen's data is in, after the two reports made
        // above.
        assertTrue(waitFor(() -> "3".equals(text(reported, R.id.generalissues_count))));
    }

    @Test
    public void reportFailureShowsErrorAndStays() throws Exception {
        NavigationHandler nav = startFromSplash();
        // The current shift id "101" shows that the home tab has loaded today's shift.
        assertTrue(waitFor(() -> AppState.currentShiftId.equals("101")));
        nav.findViewById(R.id.btnIssues).performClick();
        assertTrue(waitFor(() -> shown(nav.findViewById(R.id.issue_pickup))));
        nav.findViewById(R.id.issue_pickup).performClick();
        Activity details = open(follow(nav), R.id.issue_1);
        // With the server stopped, the report fails: the app shows a generic error and the details
        // screen stays open.
        server.stop();
        details.findViewById(R.id.btnReport).performClick();
        assertTrue(waitFor(() -> "An unexpected error occurred".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(details.isFinishing());
    }

    @Test
    public void reportOrderIssueFromOrderDetails() throws Exception {
        startFromSplash();
        // The extras are what OrderDetailsActivity reads; "id" becomes the order number carried
        // into the issue screens.
        Intent intent = new Intent(context, OrderDetailsActivity.class).putExtra("id", "5001").putExtra("ticket_id", "9001")
                .putExtra("pickup_cash", "0").putExtra("dropoff_cash", "1500");
        OrderDetailsActivity order = launch(OrderDetailsActivity.class, intent);
        settle();

        order.findViewById(R.id.report_pickupissue).performClick();
        Activity list = follow(order);
        assertEquals("Sender is unable to give item", text(list, R.id.txtIssue_3));
        assertEquals("Over weight (above 7 kgs)", text(list, R.id.txtIssue_8));
        // The order number is passed on to the reasons list as the "order_num" extra.
        assertEquals("5001", list.getIntent().getStringExtra("order_num"));

        order.findViewById(R.id.report_dropoffissue).performClick();
        list = follow(order);
        assertEquals("Receiver not home - unable to receive item", text(list, R.id.txtIssue_3));
        // The drop-off list stops before its sixth row.
        assertFalse(shown(list.findViewById(R.id.issue_6)));
        Activity details = open(list, R.id.issue_4);
        details.findViewById(R.id.btnReport).performClick();
        assertTrue(waitFor(details::isFinishing));
        JSONObject sent = lastIssue();
        assertEquals("Order", sent.getString("type"));
        assertEquals("dropoff", sent.getString("category"));
        assertEquals("5001", sent.getString("order_num"));
        // An order issue is sent with an empty shift instance id.
        assertEquals("", sent.getString("instance_id"));
        assertEquals("Receiver wants to change DO address", sent.getString("reason"));

        order.findViewById(R.id.report_anyissue).performClick();
        Activity issues = follow(order);
        assertTrue(issues instanceof IssuesActivity);
        // From an order, the picker shows the four order categories but hides shift issues.
        for (int id : new int[]{R.id.issue_pickup, R.id.issue_dropoff, R.id.issue_payment, R.id.issue_other})
            assertTrue(shown(issues.findViewById(id)));
        assertFalse(shown(issues.findViewById(R.id.issue_shifts)));
        issues.findViewById(R.id.issue_payment).performClick();
        list = follow(issues);
        // An order's payment reasons differ from the general payment list's.
        assertEquals("Sender requested to change payment method", text(list, R.id.txtIssue_1));
        assertEquals("Sender / Receiver not giving payment as per Order Ticket", text(list, R.id.txtIssue_9));
        details = open(list, R.id.issue_3);
        details.findViewById(R.id.btnSendAndReport).performClick();
        assertTrue(waitFor(details::isFinishing));
        assertEquals("payment", lastIssue().getString("category"));
        assertEquals("5001", lastIssue().getString("order_num"));
        assertEquals("Minimum COP not available", lastIssue().getString("reason"));
    }

    @Test
    public void reportShiftIssueFromTodaysAndPastShift() throws Exception {
        NavigationHandler today = startFromSplash();
        assertTrue(waitFor(() -> AppState.currentShiftId.equals("101")));
        today.findViewById(R.id.home_shiftinfo).performClick();
        assertTrue(waitFor(() -> content(today) instanceof ShiftDetailsFragment && shown(today.findViewById(R.id.btn_shift_issue))));
        today.findViewById(R.id.btn_shift_issue).performClick();
        // A report from today's shift is sent with today's instance id, "101".
        reportAndCheck(follow(today), R.id.issue_5, "101");
        today.findViewById(R.id.btn_reportedorders).performClick();
        assertEquals(ReportedIssue.class.getName(), shadowOf(today).getNextStartedActivity().getComponent().getClassName());

        // a past shift, from its popup (a new start: the tabs don't come back after today's shift)
        NavigationHandler nav = startFromSplash();
        nav.findViewById(R.id.past_shifts).performClick();
        RecyclerView past = nav.findViewById(R.id.pastshiftrec);
        // The past shifts list loads asynchronously, so the test waits until it has rows.
        assertTrue(waitFor(() -> past != null && past.getAdapter() != null && past.getAdapter().getItemCount() > 0));
        row(past, R.id.past_shift_confirmation, "Confirmation Required").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pastreportissue).performClick();
        Activity list = follow(nav);
        assertEquals("Shift Earnings not correct", text(list, R.id.txtIssue_1));
        assertEquals("Unexpected emergency - cannot complete today's orders", text(list, R.id.txtIssue_6));
        assertFalse(shown(list.findViewById(R.id.issue_7)));
        // A past shift's report carries that shift's own instance id, "91".
        reportAndCheck(list, R.id.issue_1, "91");

        // the issue picker for a shift shows only its shift issues item, which opens the shift reasons
        AppState.issueType = "Shift";
        Activity picker = launch(IssuesActivity.class, null);
        assertTrue(shown(picker.findViewById(R.id.issue_shifts)));
        picker.findViewById(R.id.issue_shifts).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals("shift", next.getStringExtra("tab"));
        // Launching the list with the picker's intent, tab "shift", shows the shift reasons.
        assertEquals("Shift Earnings not correct", text(launch(IssuesListActivity.class, next), R.id.txtIssue_1));
    }

    @Test
    public void reportedIssuesShowCountsOrdersAndDays() throws Exception {
        JSONArray issues = server.state().getJSONArray("issues");
        JSONObject seeded = issues.getJSONObject(0);
        // The first ten characters of a datetime are its date part, so the new issue with id 4
        // lands on the seeded issue's day. The issue with id 5 copies the datetime of the third
        // issue.
        String day = seeded.getString("datetime").substring(0, 10), today = issues.getJSONObject(2).getString("datetime");
        issues.put(new JSONObject(seeded.toString()).put("id", 4).put("datetime", day + " 15:00:00")
                .put("reason", "Account balances not correct").put("status", "Rejected").put("resolved_statement", "Balance is correct"));
        issues.put(new JSONObject(seeded.toString()).put("id", 5).put("datetime", today).put("reason", "App is crashing"));
        NavigationHandler nav = startFromSplash();
        nav.findViewById(R.id.reported_issues).performClick();
        Activity reported = follow(nav);
        // Three general issues, one order issue and one shift issue are counted across the seeded
        // and added entries.
        assertTrue(waitFor(() -> "3".equals(text(reported, R.id.generalissues_count))));
        assertEquals("1", text(reported, R.id.orderissues_count));
        assertEquals("1", text(reported, R.id.shiftissues_count));

        RecyclerView rec = reported.findViewById(R.id.recreportedissues);
        // The screen opens on order issues: a single row.
        assertTrue(waitFor(() -> rec.getChildCount() == 1));
        View row = rec.getChildAt(0);
        assertEquals(AppState.formatDateTime(today), ((TextView) row.findViewById(R.id.order_repissuedate)).getText().toString());
        assertEquals("Customer not responding", ((TextView) row.findViewById(R.id.order_repissuemsg)).getText().toString());
        assertEquals("Delay: 10 mins", ((TextView) row.findViewById(R.id.order_repissuedelay)).getText().toString());
        assertEquals("Karachi Biryani House", ((TextView) row.findViewById(R.id.order_repissuepickname)).getText().toString());
        assertEquals("Clifton", ((TextView) row.findViewById(R.id.order_repissuepickarea)).getText().toString());
        // The pickup time is shown exactly as the server's order holds it, unformatted.
        assertEquals(server.order("5003").getString("order_picked_up_time"), ((TextView) row.findViewById(R.id.order_repissuepickdate)).getText().toString());
        assertEquals("Fahad Mirza", ((TextView) row.findViewById(R.id.order_repissuedropname)).getText().toString());
        assertEquals("Saddar", ((TextView) row.findViewById(R.id.order_repissuedroparea)).getText().toString());
        row.findViewById(R.id.order_repviewdetails).performClick();
        Intent open = shadowOf(reported).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), open.getComponent().getClassName());
        // View details opens that row's order, 5003, by its id.
        assertEquals("5003", open.getStringExtra("id"));

        reported.findViewById(R.id.btn_generalissues).performClick();
        // both day rows bound, then laid out again (as scrolling does): each keeps its own day's issues
        assertTrue(waitFor(() -> rec.getAdapter().getItemCount() == 2 && rec.findViewHolderForAdapterPosition(1) != null));
        for (int i = 0; i < 2; i++) rec.getChildAt(i).findViewById(R.id.recDayIssues).requestLayout();
        // Waits until layout has settled and all three general messages are shown across both day
        // groups.
        assertTrue(waitFor(() -> !rec.isLayoutRequested() && texts(rec, R.id.general_repmsg).size() == 3));
        // Position 0 is the day holding only the issue with id 5.
        View group = rec.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(AppState.formatDateOnly(today), ((TextView) group.findViewById(R.id.groupItemDate)).getText().toString());
        assertEquals("1", ((TextView) group.findViewById(R.id.groupItemCount)).getText().toString());
        assertEquals(List.of("App is crashing"), texts(group, R.id.general_repmsg));
        group = rec.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2", ((TextView) group.findViewById(R.id.groupItemCount)).getText().toString());
        assertEquals(AppState.formatDateOnly(day + " 12:30:00"), ((TextView) group.findViewById(R.id.groupItemDate)).getText().toString());
        // The older day lists its two issues in this order, each with a delay of 0 minutes.
        assertEquals(List.of("Account balances not correct", "Payout not received"), texts(group, R.id.general_repmsg));
        assertEquals(List.of("Delay: 0 mins", "Delay: 0 mins"), texts(group, R.id.general_repdelaytime));
        // A rejected issue's status has a red background, and its resolution statement shows as
        // the response.
        assertEquals(Color.RED, ((ColorDrawable) withText(group, R.id.status, "Rejected").getBackground()).getColor());
        assertNotNull(withText(group, R.id.response, "Balance is correct"));
        assertNotNull(withText(group, R.id.status, "Resolved"));

        reported.findViewById(R.id.btn_shiftsissues).performClick();
        // The shift tab holds a single pending issue.
        assertTrue(waitFor(() -> texts(rec, R.id.general_repmsg).equals(List.of("Fuel allowance missing"))));
        assertEquals("1", ((TextView) rec.getChildAt(0).findViewById(R.id.groupItemCount)).getText().toString());
        assertNotNull(withText(rec, R.id.status, "Pending"));
    }

    // ---------------------------------------------------------------- helpers

    private static Fragment content(FragmentActivity activity) {
        // Returns the fragment currently held in the navigation screen's content frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Clicks a reason in IssuesListActivity and returns the IssueDetailsActivity it opens. */
    private static Activity open(Activity list, int reason) {
        list.findViewById(reason).performClick();
        // follow gives the screen the click started; it must be the details screen.
        Activity details = follow(list);
        assertTrue(details instanceof IssueDetailsActivity);
        return details;
    }

    /** Reports the reason as a shift issue and checks the stand-in holds it with that shift's instance. */
    private void reportAndCheck(Activity list, int reason, String instance) throws Exception {
        // Only issue_1 and issue_5 are mapped to their text ids; any other reason would read
        // issue_5's text.
        String text = text(list, reason == R.id.issue_1 ? R.id.txtIssue_1 : R.id.txtIssue_5);
        Activity details = open(list, reason);
        details.findViewById(R.id.btnReport).performClick();
        assertTrue(waitFor(details::isFinishing));
        JSONObject sent = lastIssue();
        assertEquals("Shift", sent.getString("type"));
        // Both shift reasons used here are sent in the "earnings" category.
        assertEquals("earnings", sent.getString("category"));
        assertEquals(instance, sent.getString("instance_id"));
        assertEquals(text, sent.getString("reason"));
    }

    /** Scrolls the list row by row to the view with that id and text. */
    private static TextView row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int at = i;
            // A RecyclerView binds only rows near the visible area, so each position is scrolled
            // to and awaited before it is searched.
            list.scrollToPosition(at);
            assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(at) != null));
            TextView found = withText(list.findViewHolderForAdapterPosition(at).itemView, id, text);
            if (found != null) return found;
        }
        // The search fails the test when no bound row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    private JSONObject lastIssue() throws Exception {
        JSONArray all = server.state().getJSONArray("issues");
        // The newest report is taken as the array's last element.
        return all.getJSONObject(all.length() - 1);
    }

    private static List<TextView> all(View root, int id, List<TextView> out) {
        // Collects only shown TextViews with the id, in depth-first order with each parent before
        // its children.
        if (root.getId() == id && root instanceof TextView && root.isShown()) out.add((TextView) root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), id, out);
        return out;
    }

    private static TextView withText(View root, int id, String text) {
        // Returns the first match in tree order, or null when none shows that text.
        for (TextView v : all(root, id, new ArrayList<>())) if (v.getText().toString().equals(text)) return v;
        return null;
    }

    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // Texts are in tree order, which for a list follows its rows top to bottom.
        for (TextView v : all(root, id, new ArrayList<>())) out.add(v.getText().toString());
        return out;
    }
}
