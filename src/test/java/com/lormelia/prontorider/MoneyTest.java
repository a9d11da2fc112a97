/*
 * Tests the money screens against the local test server: the settlement wallet, PaymentAndAccount,
 * the earning wallet and its transactions list. Each test starts from home(), which saves rider
 * 7's session and opens NavigationHandler, and then follows the intents that clicks start. rows()
 * forces a full layout of a list so every row can be read. fetch() reads the server's JSON
 * directly so the screen can be compared with it. sent() counts the requests the app made, which
 * shows whether a button press fetched data again or reused what was already loaded. The earning
 * wallet test also picks a date range through the calendar dialog and then cancels it.
 */
package com.lormelia.prontorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lormelia.prontorider.session.AppState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The settlement wallet, payment and account, the earning wallet and its transactions. */
public class MoneyTest extends AppTest {

    /** NavigationHandler for rider 7, as the app opens it with a saved session. */
    private NavigationHandler home() {
        // The token and block flag "0" give an active rider who is not blocked. Tests that need
        // changed server data must set it before calling this.
        saveSession("7", "Ali Khan", "tok-7-ali", "Active", "0");
        return launch(NavigationHandler.class, null);
    }

    /** Clicks an entry of the side menu and starts the screen it asks for. */
    private static Activity menu(NavigationHandler home, int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id).performClick();
        // follow returns null when the click started nothing, which the callers' instanceof checks
        // then reject.
        return follow(home);
    }

    /** The stand-in's own answer to a GET, to compare the screen with. */
    private JSONObject fetch(String path) throws Exception {
        // Bypasses the app and reads the server's answer directly, so the expected values come
        // from the same data the screen received.
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The laid-out rows of a list. */
    private static List<View> rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A fixed, very tall exact size makes the RecyclerView lay out every row as a child. With
        // a short height only the visible rows would exist and later rows could not be checked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        // Children come back in layout order, so index 0 is the list's first row.
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A depth-first walk that adds pickers in tree order. The test relies on this order to treat
     * the first picker as the start date and the second as the end date.
     */
    private static void collect(View v, List<DatePicker> out) {
        if (v instanceof DatePicker) out.add((DatePicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Presses the calendar button and returns the date range dialog it shows. */
    private static AlertDialog openCalendar(Activity wallet) {
        wallet.findViewById(R.id.btnCalendar).performClick();
        // The dialog fragment is added asynchronously, so the test waits until the fragment with
        // tag TAG_SLYCALENDAR exists before reading its dialog.
        assertTrue(waitFor(() -> ((FragmentActivity) wallet).getSupportFragmentManager().findFragmentByTag("TAG_SLYCALENDAR") != null));
        DialogFragment f = (DialogFragment) ((FragmentActivity) wallet).getSupportFragmentManager().findFragmentByTag("TAG_SLYCALENDAR");
        return (AlertDialog) f.getDialog();
    }

    private static String fmt(LocalDate d, String pattern) {
        // Uses the default locale so month abbreviations match what the screen shows.
        return d.format(java.time.format.DateTimeFormatter.ofPattern(pattern, Locale.getDefault()));
    }

    @Test
    public void settlementWalletShowsDuesUnsettledOrdersAndHistory() throws Exception {
        String twoDaysAgo = LocalDate.now().minusDays(2).toString();
        // Delivery and drop-off times are set relative to today before the screen loads, so the
        // expected drop-off cell can be computed with AppState.formatDateTime whenever the test
        // runs.
        server.order("5003").put("rider_delivered_time", twoDaysAgo + " 11:58:00").put("order_droped_off_time", twoDaysAgo + " 11:50:00");
        Activity wallet = menu(home(), R.id.settelment_wallet);
        assertTrue(wallet instanceof SettlementWallet);
        assertTrue(waitFor(() -> text(wallet, R.id.txtAmountOverDue).equals("RS. 850")));
        assertEquals("850", text(wallet, R.id.txtOverDue));
        assertEquals("Order: 1", text(wallet, R.id.txtOverDueOrders));
        assertEquals("100", text(wallet, R.id.txtPotentialPlenty));
        // Builds the expected "Today:" label from the pattern of two-digit day, short month and
        // two-digit year, in the default time zone.
        SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yy");
        day.setTimeZone(TimeZone.getDefault());
        assertEquals("Today: " + day.format(Calendar.getInstance().getTime()), text(wallet, R.id.txtTodayDate));

        List<View> unsettled = rows(wallet, R.id.settlementRecycler);
        assertEquals(1, unsettled.size());
        assertEquals("5003", cell(unsettled.get(0), R.id.luordernum));
        assertEquals("Rs. 850", cell(unsettled.get(0), R.id.luorderprice));
        assertEquals("Saddar", cell(unsettled.get(0), R.id.ludropoffarea));
        assertEquals(AppState.formatDateTime(twoDaysAgo + " 11:50:00"), cell(unsettled.get(0), R.id.ludropoffdate));

        wallet.findViewById(R.id.btn_settlementHistory).performClick();
        // Pressing history fetches the account again, so two requests on that path and two settled
        // rows together mark the new list as loaded.
        assertTrue(waitFor(() -> rows(wallet, R.id.settlementRecycler).size() == 2 && sent("v3/rider/rider_payment_account/7").size() == 2));
        View settled = rows(wallet, R.id.settlementRecycler).get(0);
        assertEquals("Rs. 1800", cell(settled, R.id.lsprice));
        assertEquals("You paid to Hamza", cell(settled, R.id.lsridername));
        assertEquals("Voucher # V-2041", cell(settled, R.id.lsvouchernum));
        // The settled row's time is derived from yesterday at 19:00:00 through the same AppState
        // formatter the screen uses.
        assertEquals(AppState.formatDateTime(LocalDate.now().minusDays(1) + " 19:00:00"), cell(settled, R.id.lsdatetime));

        wallet.findViewById(R.id.btn_unsetteledOrders).performClick();
        // Switching back to unsettled orders makes a third request and shows the single unsettled
        // row again.
        assertTrue(waitFor(() -> sent("v3/rider/rider_payment_account/7").size() == 3 && rows(wallet, R.id.settlementRecycler).size() == 1));
        // The row's details control starts OrderDetailsActivity with the order id as the "id"
        // extra, and that screen then requests the order once.
        rows(wallet, R.id.settlementRecycler).get(0).findViewById(R.id.luorderdetails).performClick();
        Activity order = follow(wallet);
        assertTrue(order instanceof OrderDetailsActivity);
        assertEquals("5003", order.getIntent().getStringExtra("id"));
        assertTrue(waitFor(() -> sent("rider/order/5003").size() == 1));
    }

    @Test
    public void paymentAndAccountSwitchesSettledAndUnsettled() throws Exception {
        NavigationHandler home = home();
        // The payment detail view becomes visible only after the home tab has loaded, so the test
        // waits for it before clicking.
        assertTrue(waitFor(() -> shown(home.findViewById(R.id.home_paymentdetail))));
        home.findViewById(R.id.home_paymentdetail).performClick();
        Activity account = follow(home);
        assertTrue(account instanceof PaymentAndAccount);
        assertTrue(waitFor(() -> text(account, R.id.amount_lastsettled).equals("Rs. 1800")));
        // This date is compared raw, not through AppState.formatDateTime, because this screen
        // shows it unformatted.
        assertEquals(LocalDate.now().minusDays(1) + " 19:00:00", text(account, R.id.lastsettleddate));
        assertEquals("850", text(account, R.id.amount_unsettled));
        assertEquals("Rs. 0", text(account, R.id.amount_overdue));
        assertEquals("Rs. 0", text(account, R.id.amount_potentialplenty));
        assertEquals("Rs. 850", text(account, R.id.amount_totaldue));
        assertEquals("Rs. 850", text(account, R.id.total_dueamount));
        // The unsettled dues panel is hidden on the settled tab and shown only after switching to
        // unsettled.
        assertFalse(shown(account.findViewById(R.id.unsetteled_dues)));
        List<View> settled = rows(account, R.id.recpaymentandaccount);
        assertEquals(2, settled.size());
        assertEquals("Voucher # V-1987", cell(settled.get(1), R.id.lsvouchernum));

        account.findViewById(R.id.btnunsetteledorder).performClick();
        assertTrue(shown(account.findViewById(R.id.unsetteled_dues)));
        List<View> unsettled = rows(account, R.id.recpaymentandaccount);
        assertEquals(1, unsettled.size());
        assertEquals("5003", cell(unsettled.get(0), R.id.luordernum));
        assertEquals("Rs. 850", cell(unsettled.get(0), R.id.luorderprice));

        account.findViewById(R.id.btnsetteledorder).performClick();
        assertFalse(shown(account.findViewById(R.id.unsetteled_dues)));
        assertEquals("Rs. 1800", cell(rows(account, R.id.recpaymentandaccount).get(0), R.id.lsprice));
        // Only one request is made, so switching tabs on this screen reuses the data already
        // loaded, unlike the settlement wallet.
        assertEquals(1, sent("v3/rider/rider_payment_account/7").size());
    }

    @Test
    public void earningWalletShowsWeekAndChosenRange() throws Exception {
        Activity wallet = menu(home(), R.id.earning_wallet);
        assertTrue(wallet instanceof WalletEarning);
        // Waits for both the balance and the shift count, since they are filled at different
        // times.
        assertTrue(waitFor(() -> text(wallet, R.id.txtWalletBalance).equals("RS. 1930") && text(wallet, R.id.txtTotalShifts).equals("3")));
        assertEquals("3500", text(wallet, R.id.txtLastPayout));
        assertEquals(AppState.formatDateOnly(LocalDate.now().minusDays(7) + " 18:00:00"), text(wallet, R.id.txtLastPayoutDate));
        assertEquals("0", text(wallet, R.id.txtPayoutInProcess));
        assertEquals("3150", text(wallet, R.id.txtShiftEarning));
        assertEquals("250", text(wallet, R.id.txtBonus));
        assertEquals("250", text(wallet, R.id.txtPenalty));
        assertEquals("! 1 unconfirmed shifts in this date range.", text(wallet, R.id.txtUnConfirmShifts));
        // The default range runs from seven days ago to today. sent() joins start_date and
        // end_date with "/", which gives the exact string expected here.
        String week = LocalDate.now().minusDays(7) + "/" + LocalDate.now();
        assertEquals(List.of(week), sent("rider/shift-detail-by-date/7", "start_date", "end_date"));

        LocalDate from = LocalDate.now().minusDays(14), to = LocalDate.now().minusDays(10);
        AlertDialog dialog = openCalendar(wallet);
        List<DatePicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), pickers);
        assertEquals(2, pickers.size());
        // DatePicker months start at 0, so the LocalDate month value is reduced by one. For
        // example, a month value of 3 is passed as 2.
        pickers.get(0).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        pickers.get(1).updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        // Confirming the range sends a second request for the chosen dates, and the summary
        // figures change to that range's totals.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> text(wallet, R.id.txtTotalShifts).equals("1")));
        assertEquals("1730", text(wallet, R.id.txtShiftEarning));
        assertEquals("0", text(wallet, R.id.txtBonus));
        assertEquals("0", text(wallet, R.id.txtPenalty));
        assertEquals("! 0 unconfirmed shifts in this date range.", text(wallet, R.id.txtUnConfirmShifts));
        // The four date labels are compared as one string: start day, start month, end day and end
        // month.
        assertEquals(fmt(from, "dd") + fmt(from, "MMM") + fmt(to, "dd") + fmt(to, "MMM"), text(wallet, R.id.txtStartDate)
                + text(wallet, R.id.txtStartMonth) + text(wallet, R.id.txtEndDate) + text(wallet, R.id.txtEndMonth));
        assertEquals(List.of(week, from + "/" + to), sent("rider/shift-detail-by-date/7", "start_date", "end_date"));

        // Cancelling shows a "Cancel" toast, sends no request, and leaves the labels and totals at
        // the previously chosen range.
        openCalendar(wallet).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sent("rider/shift-detail-by-date/7").size());
        assertEquals(fmt(from, "dd"), text(wallet, R.id.txtStartDate));
        assertEquals("1730", text(wallet, R.id.txtShiftEarning));
    }

    @Test
    public void transactionsListEveryEntryInItsTab() throws Exception {
        Activity wallet = menu(home(), R.id.earning_wallet);
        wallet.findViewById(R.id.viewTransactions).performClick();
        Activity tx = follow(wallet);
        assertTrue(tx instanceof WalletEarningTransaction);
        // The test waits for the balance and for at least one row, since either can arrive first.
        assertTrue(waitFor(() -> text(tx, R.id.txtWalletBalance).equals("RS. 1930") && !rows(tx, R.id.recyclerTransaction).isEmpty()));
        // With the initial server data the payout block is hidden. The end of this test changes
        // that data to make it appear.
        assertFalse(shown(tx.findViewById(R.id.payoutLayout)));

        JSONArray entries = fetch("v3/rider/rider_payment_account/7").getJSONArray("your_account");
        // Tab "1" shows entries whose confirmed field is "1" and tab "0" those with "0". k walks
        // the shown rows in step with the matching server entries.
        for (String tab : new String[]{"1", "0"}) {
            tx.findViewById(tab.equals("1") ? R.id.btnConfirmTrans : R.id.btnUnConfirmTran).performClick();
            List<View> shown = rows(tx, R.id.recyclerTransaction);
            int k = 0;
            for (int i = 0; i < entries.length(); i++) {
                JSONObject e = entries.getJSONObject(i);
                if (!e.getString("confirmed").equals(tab)) continue;
                View row = shown.get(k++);
                assertEquals(e.getString("title"), cell(row, R.id.transactionDetails));
                assertEquals(e.getString("amount"), cell(row, R.id.transactionAmount));
                assertEquals(e.getString("running_balance"), cell(row, R.id.transactionBalance));
                // A negative amount must be drawn in red and any other amount in green.
                int color = tx.getResources().getColor(e.getInt("amount") < 0 ? R.color.red_color : R.color.green);
                assertEquals(color, ((TextView) row.findViewById(R.id.transactionAmount)).getCurrentTextColor());
            }
            // Every shown row must match an entry, so the list has no rows beyond the filtered
            // server entries.
            assertEquals(k, shown.size());
        }

        // Changes the rider's wallet on the server. Closing and reopening the transactions screen
        // must fetch it again and now show the payout block with its amount and date.
        server.rider("7").getJSONObject("wallet").put("payout_in_process", 1500).put("payout_in_process_date", "next Monday");
        tx.findViewById(R.id.backfromEarningTran).performClick();
        // The back control finishes the transactions screen, so the wallet can start a fresh one.
        assertTrue(tx.isFinishing());
        wallet.findViewById(R.id.viewTransactions).performClick();
        Activity again = follow(wallet);
        assertTrue(waitFor(() -> text(again, R.id.txtPayoutInProcess).equals("RS. 1500")));
        assertTrue(shown(again.findViewById(R.id.payoutLayout)));
        assertEquals("next Monday", text(again, R.id.txtPayoutInProcessDate));
    }
}
