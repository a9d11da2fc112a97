/*
 * Checks the order screens reached from the home screen. These are a ticket_assigned push with its
 * notification, bell and unseen-order dialog, the active orders list with its lateness banners,
 * the shift's order history with its lateness filters, and unsettled orders. Each test edits the
 * server's order records before launching, so the screens load the changed data. It then follows
 * each started activity with follow and reads rows built by the list adapter. The text and shows
 * helpers are package-visible, and OrderStepsTest uses them too.
 */
package com.lormelia.prontorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lormelia.prontorider.io.NotificationsListenerService;
import com.lormelia.prontorider.session.AppState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** New order push and dialog, active orders, order history and unsettled orders. */
public class OrdersTest extends AppTest {

    @Before
    public void freshScreenState() {
        // bellPlayer is static, so clearing it stops a player left by an earlier test from
        // reaching this one; the push test expects onMessageReceived to create a new one.
        NotificationsListenerService.bellPlayer = null;
    }

    @Test
    public void ticketAssignedPushNotifiesRingsAndShowsTheUnseenOrder() throws Exception {
        // Marked seen first, so opening the home screen shows no dialog; waiting for the un_seen
        // request for rider 7 proves the check has run.
        server.order("5004").put("seen", true);
        saveSession("7", "Ali Khan", "tok-7-ali", "Active", "0");
        NavigationHandler home = launch(NavigationHandler.class, null);
        assertTrue(waitFor(() -> !sent("rider/un_seen/7").isEmpty()));

        // Flipped back to unseen, so the check triggered by the push returns this order.
        server.order("5004").put("seen", false);
        // the bell is a blank placeholder: the host tells the media player what it holds
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.bell),
                new ShadowMediaPlayer.MediaInfo());
        NotificationsListenerService service = Robolectric.setupService(NotificationsListenerService.class);
        // A data-only FCM message is built and handed straight to the service's onMessageReceived.
        service.onMessageReceived(new RemoteMessage.Builder("123@gcm.googleapis.com").addData("notification_type", "ticket_assigned")
                .addData("order_id", "5004").addData("t_id", "9004").addData("status", "Assigned").addData("type", "Express")
                .addData("title", "New order").addData("body", "Order 9004 from Medi Pharmacy").build());

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by tag "Status Notification" and id 101; the same pair is
        // expected to be cleared after mark as read.
        Notification n = shadowOf(nm).getNotification("Status Notification", 101);
        assertNotNull(n);
        assertEquals("New order", shadowOf(n).getContentTitle().toString());
        // Channel "10001" must exist under the name "Order Updates".
        assertEquals("Order Updates", nm.getNotificationChannel("10001").getName().toString());
        assertTrue(NotificationsListenerService.bellPlayer.isPlaying());

        assertTrue(waitFor(() -> newOrderDialog() != null));
        Dialog dialog = newOrderDialog();
        // The first 11 characters of the order's datetimeset are the prefix expected before each
        // pickup and drop-off time below.
        String day = server.order("5004").getString("datetimeset").substring(0, 11);
        shows(dialog.getWindow().getDecorView(), R.id.order_id, "New Order # 9004", R.id.sender_name, "Medi Pharmacy",
                R.id.receiver_name, "Nadia Hussain", R.id.txt_date_pickup, day + "12:40:00", R.id.txt_date_dropoff, day + "13:10:00",
                R.id.txt_pickup_area, "Shop 11, Street 10, DHA Phase 5", R.id.txt_dropoff_area, "Sea View Apartments, Flat 702, Clifton");

        dialog.findViewById(R.id.seedetails).performClick();
        assertFalse(dialog.isShowing());
        // See details closes the dialog and starts OrderTicketOverViewActivity, which loads the
        // order number "5004".
        Activity ticket = follow(home);
        assertTrue(ticket instanceof OrderTicketOverViewActivity);
        assertTrue(waitFor(() -> text(ticket, R.id.txt_order_no).equals("5004")));
        shows(ticket.getWindow().getDecorView(), R.id.sender_name, "Medi Pharmacy", R.id.dropoff_area, "Clifton");
        ticket.findViewById(R.id.btnSeeDetails).performClick();
        Activity details = follow(ticket);
        assertTrue(details instanceof OrderDetailsActivity);
        assertTrue(waitFor(() -> text(details, R.id.orderdetail_orderno).equals("PR-5004")));

        // opened from the notification: back goes home, where the order is still unseen: mark it as read
        details.findViewById(R.id.backfromorderdetail).performClick();
        assertTrue(details.isFinishing());
        // Finishing details starts NavigationHandler again, and its unseen check shows a new
        // dialog, not the first one.
        Activity back = follow(details);
        assertTrue(back instanceof NavigationHandler);
        assertTrue(waitFor(() -> newOrderDialog() != null && newOrderDialog() != dialog));
        Dialog again = newOrderDialog();
        again.findViewById(R.id.markasread).performClick();
        assertFalse(again.isShowing());
        // Mark as read sets seen on the server, cancels the notification and stops the bell.
        assertTrue(waitFor(() -> server.order("5004").optBoolean("seen")));
        assertTrue(waitFor(() -> shadowOf(nm).getNotification("Status Notification", 101) == null));
        assertFalse(NotificationsListenerService.bellPlayer.isPlaying());

        back.findViewById(R.id.active_orders).performClick();
        assertTrue(follow(back) instanceof ActiveOrdersActivity);
    }

    @Test
    public void activeOrdersFromMenuOpenTheTappedOrder() throws Exception {
        // Order 5001 is given a superlate drop-off of 31 mins, so its row shows the drop-off late
        // banner.
        server.order("5001").put("dropoff_status", "superlate").put("dropoff_late_time", "31 mins");
        saveSession("7", "Ali Khan", "tok-7-ali", "Active", "0");
        NavigationHandler home = launch(NavigationHandler.class, null);
        home.findViewById(R.id.active_orders).performClick();
        Activity active = follow(home);
        assertTrue(active instanceof ActiveOrdersActivity);
        ListView list = active.findViewById(R.id.Order_list);
        assertTrue(waitFor(() -> list.getCount() == 3));
        // Row 1 is the late order PR-5002 and row 0 the superlate PR-5001.
        View late = row(list, 1), superLate = row(list, 0);
        shows(late, R.id.sender_name, "Chic Boutique", R.id.receiver_name, "Usman Tariq", R.id.txt_pickup_area, "Clifton",
                R.id.txt_dropoff_area, "Gulshan-e-Iqbal", R.id.txt_cop, "Rs. 200", R.id.txt_cod, "Rs. 0", R.id.txt_distance, "6.8KM",
                R.id.txt_late_time, "13 mins");
        assertEquals(View.VISIBLE, late.findViewById(R.id.container_late).getVisibility());
        // A late order without superlate drop-off shows container_late and hides the drop-off late
        // banner.
        assertEquals(View.GONE, late.findViewById(R.id.container_dropoff_late).getVisibility());
        assertEquals(View.VISIBLE, superLate.findViewById(R.id.container_dropoff_late).getVisibility());
        shows(superLate, R.id.txt_dropoff_late_time, "31 mins", R.id.txt_cod, "Rs. 1500");

        list.performItemClick(late, 1, 1);
        Activity details = follow(active);
        assertTrue(details instanceof OrderDetailsActivity);
        assertTrue(waitFor(() -> text(details, R.id.orderdetail_orderno).equals("PR-5002")));
        // The details screen shows the pickup amount in parentheses: COP 200 becomes "(Rs. 200)".
        assertEquals("(Rs. 200)", text(details, R.id.orderdetailpickupamount));
        assertTrue(text(details, R.id.dropoff_date).endsWith("12:40 PM"));
        // The picked-up-side order shows the pickup signature box and hides the drop-off one.
        assertEquals(View.VISIBLE, details.findViewById(R.id.pu_signature_confirmation_box).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.do_signature_confirmation_box).getVisibility());
    }

    @Test
    public void orderHistoryOfTheShiftFiltersByLateness() throws Exception {
        // Order 5002 gets a delivered time copied from its picked-up time, which puts it in the
        // history, plus a superlate drop-off of 22 mins.
        server.order("5002").put("rider_delivered_time", server.order("5002").get("rider_pickedup_time"))
                .put("dropoff_status", "superlate").put("dropoff_late_time", "22 mins");
        saveSession("7", "Ali Khan", "tok-7-ali", "Active", "0");
        NavigationHandler home = launch(NavigationHandler.class, null);
        // Waits for shift "101" to load before opening the history, which lists that shift's
        // deliveries.
        assertTrue(waitFor(() -> "101".equals(AppState.currentShiftId)));
        home.findViewById(R.id.delivered_order).performClick();
        Activity history = follow(home);
        assertTrue(history instanceof OrderHistoryActivity);
        ListView list = history.findViewById(R.id.Order_list);
        assertTrue(waitFor(() -> list.getCount() == 2));
        assertEquals("Chic Boutique", text(row(list, 0), R.id.sender_name));
        assertEquals("Fahad Mirza", text(row(list, 1), R.id.receiver_name));

        // The late filter keeps both orders; super late keeps only 5002; all shows both again.
        history.findViewById(R.id.btn_late).performClick();
        assertEquals(2, list.getCount()); // 5002 was late at pickup, 5003 at drop-off
        assertEquals("8 mins", text(row(list, 1), R.id.txt_dropoff_late_time));
        history.findViewById(R.id.btn_super_late).performClick();
        assertEquals(1, list.getCount());
        assertEquals("22 mins", text(row(list, 0), R.id.txt_dropoff_late_time));
        history.findViewById(R.id.btn_all).performClick();
        assertEquals(2, list.getCount());

        // opened from history: no actions, the actual times and the order's issues
        list.performItemClick(row(list, 1), 1, 1);
        Activity details = follow(history);
        assertTrue(waitFor(() -> text(details, R.id.orderdetail_orderno).equals("PR-5003")));
        // Opened from history, the details hide the step controls and the issue report, and show
        // the actual times instead.
        assertFalse(shown(details.findViewById(R.id.pickup_container)));
        assertFalse(shown(details.findViewById(R.id.dropoff_container)));
        assertFalse(shown(details.findViewById(R.id.report_anyissue_layout)));
        assertTrue(shown(details.findViewById(R.id.showactualarrivetime)));
        // The expected text goes through AppState.formatDateTime, so it follows that formatter's
        // output.
        assertEquals(AppState.formatDateTime(server.order("5003").getString("rider_delivered_settime")), text(details, R.id.txtactualdroppedoff));
        androidx.recyclerview.widget.RecyclerView issues = details.findViewById(R.id.rec_orderdetailissues);
        assertTrue(shown(issues));
        // Order 5003 is expected to have exactly one recorded issue.
        assertEquals(1, issues.getAdapter().getItemCount());
    }

    @Test
    public void unsettledOrdersFromMenuShowAmountCopAndCodAndOpenTheOrder() throws Exception {
        // Order 5005 becomes unsettled with no pick-up time, so its row should hide the
        // dropped_off label.
        server.order("5005").put("settled", false).put("rider_pickedup_time", org.json.JSONObject.NULL);
        saveSession("7", "Ali Khan", "tok-7-ali", "Active", "0");
        NavigationHandler home = startFromSplash();
        home.findViewById(R.id.unsettled_orders).performClick();
        Activity unsettled = follow(home);
        assertTrue(unsettled instanceof UnsettledOrdersActivity);
        ListView list = unsettled.findViewById(R.id.Order_list);
        assertTrue(waitFor(() -> list.getCount() == 2));
        View row = row(list, 0);
        // A freshly built row 0 shows dropped_off.
        assertEquals(View.VISIBLE, row.findViewById(R.id.dropped_off).getVisibility());
        // the row made again for an order without a pick-up time hides the label
        assertEquals(View.GONE, list.getAdapter().getView(1, row, list).findViewById(R.id.dropped_off).getVisibility());
        // Row 0 is built again because the previous line passed this view as convertView for row
        // 1, and the adapter may have reused it.
        row = row(list, 0);
        assertEquals("Karachi Biryani House", text(row, R.id.client_name));
        assertEquals("Rs. 850", text(row, R.id.amount));
        // The settlement line reads "COP: Rs. 0   COD: Rs. 850", with three spaces before COD.
        assertEquals("COP: Rs. 0   COD: Rs. 850", text(row, R.id.settlement));
        list.performItemClick(row, 0, 0);
        Activity details = follow(unsettled);
        assertTrue(details instanceof OrderDetailsActivity);
        assertTrue(waitFor(() -> text(details, R.id.orderdetail_orderno).equals("PR-5003")));
    }

    @Test
    public void withNothingToShowNoDialogAndNoRecords() {
        // Rider 9 is "Registered" and has no orders, so every list should be empty.
        saveSession("9", "Sara Malik", "tok-9-sara", "Registered", "0");
        NavigationHandler home = launch(NavigationHandler.class, null);
        assertTrue(waitFor(() -> !sent("rider/un_seen/9").isEmpty()));
        settle();
        assertNull(newOrderDialog());
        home.findViewById(R.id.delivered_order).performClick();
        Activity history = follow(home);
        // The id emmpty is used as it stands in the layout; the wait covers the list loading after
        // the activity starts.
        assertTrue(waitFor(() -> text(history, R.id.emmpty).equals("No Records Found")));
        assertEquals(0, ((ListView) history.findViewById(R.id.Order_list)).getCount());
        home.findViewById(R.id.unsettled_orders).performClick();
        Activity unsettled = follow(home);
        assertTrue(waitFor(() -> text(unsettled, R.id.emmpty).equals("No Records Found")));
        assertEquals(0, ((ListView) unsettled.findViewById(R.id.Order_list)).getCount());
    }

    /** The row the list shows for that position (rows below the fold are made as the list would make them). */
    private static View row(ListView list, int position) {
        // With convertView null, each call builds a new row, so two calls never return the same
        // view.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not found.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Dialog newOrderDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and it counts only if it holds markasread; a
        // new-order dialog under a newer dialog gives null.
        return d != null && d.findViewById(R.id.markasread) != null ? d : null;
    }

    /** Each view id given shows the text after it. */
    static void shows(View root, Object... idsAndTexts) {
        // Even indexes hold Integer view ids and odd indexes the expected text. An odd-length
        // array throws ArrayIndexOutOfBoundsException at its last id.
        for (int i = 0; i < idsAndTexts.length; i += 2)
            assertEquals(idsAndTexts[i + 1], text(root, (Integer) idsAndTexts[i]));
    }
}
