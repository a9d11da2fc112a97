/*
 * Walks order PR-5004 on OrderDetailsActivity from arriving at pickup, through the sender's
 * signature and picked up, to arriving at drop-off and delivered. After each step it checks which
 * sliders are enabled and which fields the server's order record now holds. Orders are opened by
 * tapping rows of ActiveOrdersActivity through open. Slides are full touch gestures, so the seek
 * bar's own touch handling decides when a step completes, and notes dialogs are closed through
 * closeNotes. The second test checks that a missing amount blocks picked up and delivered without
 * any request, and that a step tried with the server stopped can be slid again.
 */
package com.lormelia.prontorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kyanogen.signatureview.SignatureView;
import com.lormelia.prontorider.session.AppState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

/** An order from pickup to drop-off on OrderDetailsActivity, each step recorded by the stand-in. */
public class OrderStepsTest extends AppTest {

    @Before
    public void riderAtThePickup() {
        // The coordinates set next are what every step is expected to record, as checked at the
        // end of the first test.
        saveSession("7", "Ali Khan", "tok-7-ali", "Active", "0");
        // where the location listener last put the rider
        AppState.lastLatitude = 24.795;
        AppState.lastLongitude = 67.061;
    }

    @Test
    public void orderGoesFromPickupToDropoffAndBecomesUnsettled() throws Exception {
        ActiveOrdersActivity active = launch(ActiveOrdersActivity.class, null);
        // Position 2 of the active list must be PR-5004, as open asserts from the order number
        // header.
        OrderDetailsActivity order = open(active, 2, "PR-5004");
        // shows reads pairs of view id and expected text; it is the package-visible helper in
        // OrdersTest.
        OrdersTest.shows(order.getWindow().getDecorView(), R.id.pickup_name, "Medi Pharmacy", R.id.pickup_area, "DHA Phase 5",
                R.id.dropoff_name, "Nadia Hussain", R.id.dropoff_area, "Clifton", R.id.remarks_note, "Call on arrival",
                R.id.orderdetail_distance, "2.5 km", R.id.orderdetail_parceltype, "Medicine", R.id.orderdetail_clientname, "Medi Pharmacy");
        SeekBar arrivedPickup = order.findViewById(R.id.order_arrived_for_pickup_button);
        SeekBar pickedUp = order.findViewById(R.id.order_picked_button);
        assertTrue(arrivedPickup.isEnabled());
        // Picked up stays disabled until arrival at pickup has been recorded.
        assertFalse(pickedUp.isEnabled());
        assertFalse(shown(order.findViewById(R.id.showactualarrivetime)));

        slide(arrivedPickup);
        closeNotes("Call on arrival");
        // pickedUp is polled through waitFor rather than checked once, then the server record must
        // hold a pickup_arrived value.
        assertTrue(waitFor(pickedUp::isEnabled));
        assertFalse(server.order("5004").isNull("pickup_arrived"));

        // the sender signs: sent as Base64 JPEG, then the saved one shows
        assertTrue(shown(order.findViewById(R.id.pu_signature_confirmation_box)));
        order.findViewById(R.id.pickup_signature_button).performClick();
        Dialog pad = dialogWith(R.id.signature);
        sign(pad.findViewById(R.id.signature));
        pad.findViewById(R.id.save_signature).performClick();
        assertTrue(shadowOf(pad).hasBeenDismissed());
        assertTrue(waitFor(() -> !server.order("5004").optString("sender_signature").isEmpty()));
        // The upload route uses 9004, not the order number 5004; sent returns the values posted
        // under the "image" field. The MIME decoder ignores line breaks inside the Base64 text.
        byte[] jpeg = Base64.getMimeDecoder().decode(sent("rider/signature_upload/9004/sender_signature", "image").get(0));
        // The first two bytes must be FF D8, the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // Waits until no ProgressDialog is still showing, so the next tap opens the pad with the
        // saved signature.
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing())));
        order.findViewById(R.id.pickup_signature_button).performClick();
        Dialog saved = dialogWith(R.id.signature);
        // Once a signature is saved, the pad shows see_signature and hides save_signature.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.see_signature).getVisibility());
        assertEquals(View.INVISIBLE, saved.findViewById(R.id.save_signature).getVisibility());
        saved.findViewById(R.id.cancel_signature).performClick();

        ((EditText) order.findViewById(R.id.pickup_cash)).setText("0");
        slide(pickedUp);
        // Picked up closes the details screen.
        assertTrue(waitFor(order::isFinishing));
        assertFalse(server.order("5004").isNull("rider_pickedup_time"));

        // opened again: the drop-off side
        OrderDetailsActivity dropoff = open(active, 2, "PR-5004");
        SeekBar arrivedDropoff = dropoff.findViewById(R.id.order_arrived_for_dropoff_button);
        SeekBar delivered = dropoff.findViewById(R.id.order_delivered_button);
        assertFalse(shown(dropoff.findViewById(R.id.pickup_container)));
        assertTrue(shown(dropoff.findViewById(R.id.do_signature_confirmation_box)));
        assertTrue(arrivedDropoff.isEnabled());
        assertFalse(delivered.isEnabled());
        slide(arrivedDropoff);
        closeNotes("Call on arrival");
        assertTrue(waitFor(delivered::isEnabled));
        assertFalse(server.order("5004").isNull("dropoff_arrived"));

        ((EditText) dropoff.findViewById(R.id.dropoff_cash)).setText("640");
        slide(delivered);
        assertTrue(waitFor(dropoff::isFinishing));
        JSONObject o = server.order("5004");
        // The typed "640" is stored as the number 640.
        assertEquals(640, o.getInt("dropoff_cash"));
        for (String step : new String[]{"pickup_arrived", "pickedup", "dropoff_arrived", "dropoff"})
            assertEquals(step, "24.795,67.061", o.getString(step + "_lat") + "," + o.getString(step + "_lon"));

        // delivered: out of the active orders, into the unsettled ones
        ActiveOrdersActivity after = launch(ActiveOrdersActivity.class, null);
        // The delivered order leaves the active list, which drops to 2 rows, and shows up in
        // unsettled row 1 as "Rs. 640".
        assertTrue(waitFor(() -> ((ListView) after.findViewById(R.id.Order_list)).getCount() == 2));
        UnsettledOrdersActivity unsettled = launch(UnsettledOrdersActivity.class, null);
        ListView list = unsettled.findViewById(R.id.Order_list);
        assertTrue(waitFor(() -> list.getCount() == 2));
        assertEquals("Rs. 640", OrdersTest.text(list.getAdapter().getView(1, null, list), R.id.amount));
    }

    @Test
    public void pickedUpAndDeliveredNeedTheirAmounts() {
        ActiveOrdersActivity active = launch(ActiveOrdersActivity.class, null);
        // Position 0 of the active list is PR-5001, whose arrival notes read "Handle with care".
        OrderDetailsActivity waiting = open(active, 0, "PR-5001");
        SeekBar pickedUp = waiting.findViewById(R.id.order_picked_button);
        slide(waiting.findViewById(R.id.order_arrived_for_pickup_button));
        closeNotes("Handle with care");
        assertTrue(waitFor(pickedUp::isEnabled));
        // Counting requests before the slide proves that the refused step sent nothing.
        int sent = server.requests().length();
        slide(pickedUp);
        assertEquals("Enter Pickup Amount", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(sent, server.requests().length());
        assertFalse(waiting.isFinishing());

        // PR-5002 at position 1 goes straight to the drop-off side, so its arrived-for-dropoff
        // slider is the first one used.
        OrderDetailsActivity pickedUpOrder = open(active, 1, "PR-5002");
        SeekBar delivered = pickedUpOrder.findViewById(R.id.order_delivered_button);
        slide(pickedUpOrder.findViewById(R.id.order_arrived_for_dropoff_button));
        assertTrue(waitFor(delivered::isEnabled));
        // PR-5002 has no remarks, so arriving shows no dialog holding order_notes.
        assertFalse("no remarks, no notes", ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.order_notes) != null));
        sent = server.requests().length();
        slide(delivered);
        assertEquals("Enter Dropoff Amount", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(sent, server.requests().length());

        // the server out of reach: the step can be slid again
        OrderDetailsActivity offline = open(active, 2, "PR-5004");
        SeekBar arrived = offline.findViewById(R.id.order_arrived_for_pickup_button);
        server.stop();
        slide(arrived);
        assertTrue(waitFor(() -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(arrived.isEnabled());
        // After the failure the slider is back at 0 and still enabled.
        assertEquals(0, arrived.getProgress());
    }

    private OrderDetailsActivity open(ActiveOrdersActivity active, int position, String orderNo) {
        ListView list = active.findViewById(R.id.Order_list);
        // Waits until the list has at least position + 1 rows, taps the row the adapter builds for
        // it, follows the activity that was started, then waits for its order number header.
        assertTrue(waitFor(() -> list.getCount() > position));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        OrderDetailsActivity order = (OrderDetailsActivity) follow(active);
        assertTrue(waitFor(() -> text(order, R.id.orderdetail_orderno).equals(orderNo)));
        return order;
    }

    /** The rider's thumb along the slider, from its start to its end. */
    private static void slide(SeekBar bar) {
        long t = SystemClock.uptimeMillis();
        // The stroke runs along the vertical middle, from x = 1 to width - 1, so every event stays
        // inside the bar; the single move through the middle gives a drag rather than a jump.
        float y = bar.getHeight() / 2f, end = bar.getWidth() - 1;
        // All four events share the down time t and are 50 ms apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, end / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, end, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, end, y, 0));
    }

    /** A stroke across the signature pad. */
    private static void sign(SignatureView pad) {
        long t = SystemClock.uptimeMillis();
        // A down, one move and an up, from (10,10) through (60,40) to (120,20), 50 ms apart.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 20, 0));
    }

    private static void closeNotes(String remarks) {
        // Checks that the notes dialog shows exactly the order's remarks and that Done dismisses
        // it.
        Dialog notes = dialogWith(R.id.order_notes);
        assertEquals(remarks, ((TextView) notes.findViewById(R.id.order_notes)).getText().toString());
        notes.findViewById(R.id.btn_done).performClick();
        assertTrue(shadowOf(notes).hasBeenDismissed());
    }

    /** The newest dialog shown that holds that view. */
    private static Dialog dialogWith(int id) {
        // Searches from the newest shown dialog to the oldest, skipping any that are no longer
        // showing; if none holds the view, the test fails with the view id in the message.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        throw new AssertionError("no dialog shows " + id);
    }
}
