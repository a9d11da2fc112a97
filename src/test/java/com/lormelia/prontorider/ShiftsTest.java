/*
 * Robolectric tests for the dashboard's shift tabs, where index 0 is home, 1 upcoming, 2 past and
 * 3 available shifts. They cover sign-up, cancellation, confirmation and the links in the empty
 * texts. Static helpers here are also imported by ShiftDetailTest: tab selects a tab and plays the
 * pager's scroll, list waits for a row count, row returns a bound item view, and dialog returns
 * the latest dialog's view. texts and shown join several views into one string, so a single
 * assertion covers many views. date looks up a shift's seeded date so that expected strings match
 * the server's data.
 */
package com.lormelia.prontorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lormelia.prontorider.model.RiderProfile;
import com.lormelia.prontorider.session.AppState;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.BackendStandIn;

/** The dashboard's shift tabs: available, upcoming and past shifts, and the links in their empty texts (helpers shared with ShiftDetailTest). */
public class ShiftsTest extends AppTest {

    @Test
    public void availableShiftsListDetailAndSignUp() throws Exception {
        NavigationHandler home = start("7", "Ali Khan", "tok-7-ali", "Active");
        // An Active rider sees three available shifts, in the order the assertions below rely on:
        // 104 first, 106 third.
        RecyclerView list = list(home, 3, R.id.availableshiftrec, 3);
        View first = row(list, 0);
        assertEquals(date(server, 104) + "|11:00 to 17:00|(6 hrs)|Clifton, Boat Basin|Target Orders 10|1900|LN|(Lunch)", texts(first,
                R.id.availableshiftdate, R.id.availbeshifttimings, R.id.availableshiftduration, R.id.availableshiftarea,
                R.id.availableshiftnumoforder, R.id.availableshiftprice, R.id.aberivatedname, R.id.shift_timeperiod));
        // The lock image stays hidden for an Active rider; the Registered rider in the next test
        // sees it.
        assertFalse(shown(first.findViewById(R.id.availablelockimg)));

        first.findViewById(R.id.available_shiftdetails).performClick();
        View popup = dialog();
        assertEquals("Lunch|11:00 to 17:00 (6 hrs)|Rs. 8/km|Rs. 500",
                texts(popup, R.id.popshiftname, R.id.popshifttimings, R.id.poplivedistancecons, R.id.popuninfocan));
        popup.findViewById(R.id.closesignuppopup).performClick();

        // shift 106 offers only the one-week bonus, 104 all three
        row(list, 2).findViewById(R.id.availableshiftsignbtn).performClick();
        View options = dialog();
        // Only the single-shift and one-week buttons are visible, and the bonus text has a single
        // line to match.
        assertEquals("true true false false", shown(options, R.id.btnsignupforshift, R.id.btnsignupforoneweek,
                R.id.btnsignupfortwoweek, R.id.btnsignupforfourweek));
        assertEquals("Sign up for 1 week you will earn 100 more every shift", texts(options, R.id.signuptextshow));
        options.findViewById(R.id.closesignuppopup).performClick();
        row(list, 0).findViewById(R.id.availableshiftsignbtn).performClick();
        options = dialog();
        assertEquals("true true true true", shown(options, R.id.btnsignupforshift, R.id.btnsignupforoneweek,
                R.id.btnsignupfortwoweek, R.id.btnsignupforfourweek));
        assertEquals("Sign up for 1 week you will earn 150 more every shift \nSign up for 2 week you will earn 300 more every shift"
                + " \nSign up for 4 week you will earn 700 more every shift", texts(options, R.id.signuptextshow));
        // After a two-week sign-up for 104, the available list drops to two rows with 105 first.
        // Shift 104 then appears as the third upcoming row.
        options.findViewById(R.id.btnsignupfortwoweek).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("Successfully Signup", ShadowToast.getTextOfLatestToast());
        // The chosen option is sent as the duration value "two_week".
        assertEquals(List.of("7/104/two_week"), sent("rider/sign_up_for_shift", "id", "instance_id", "duration"));
        assertEquals(date(server, 105), texts(row(list, 0), R.id.availableshiftdate));

        RecyclerView upcoming = list(home, 1, R.id.upcomingshiftsrecycler, 3);
        assertEquals(date(server, 104), texts(row(upcoming, 2), R.id.upcomingday));
    }

    @Test
    public void unapprovedRiderIsLockedOutAndAFailedLoadShowsTheEmptyBlock() throws Exception {
        // SplashScreen restores the saved status ("Registered"); BaseActivity's own restore leaves it unset
        saveSession("9", "Sara Malik", "tok-9-sara", "Registered", "0");
        // startFromSplash goes through the splash path so the saved Registered status is restored.
        NavigationHandler home = startFromSplash();
        RecyclerView list = list(home, 3, R.id.availableshiftrec, 2);
        View first = row(list, 0);
        assertTrue(shown(first.findViewById(R.id.availablelockimg)));
        // Both routes to sign-up, the row button and the details popup, lead to the new-user
        // notice instead of sign-up options.
        first.findViewById(R.id.availableshiftsignbtn).performClick();
        assertEquals("true", shown(dialog(), R.id.newusernotiokclose));
        dialog().findViewById(R.id.newusernotiokclose).performClick();
        first.findViewById(R.id.available_shiftdetails).performClick();
        dialog().findViewById(R.id.btnsignuppop).performClick();
        assertEquals("true", shown(dialog(), R.id.newusernotiokclose));
        settle();
        assertEquals(List.of(), sent("rider/sign_up_for_shift"));
        // The empty block stays hidden while the list has rows; it only appears after the failed
        // reload below.
        assertFalse(shown(home.findViewById(R.id.no_availableshifts)));
        RiderProfile rider = AppState.rider;
        AppState.rider = null; // no rider in session: the sign-up options, and no sign-up
        first.findViewById(R.id.availableshiftsignbtn).performClick();
        dialog().findViewById(R.id.btnsignupforshift).performClick();
        settle();
        assertEquals(List.of(), sent("rider/sign_up_for_shift"));
        // The rider is put back because the reload below runs with this static session.
        AppState.rider = rider;

        server.state().getJSONArray("riders").remove(2); // the stand-in no longer knows rider 9
        // Switching away and back reloads available shifts; with rider 9 gone the load fails,
        // showing the empty block and hiding the list.
        tab(home, 0, R.id.home_shiftinfo);
        tab(home, 3, R.id.availableshiftrec);
        assertTrue(waitFor(() -> shown(home.findViewById(R.id.no_availableshifts)) && !shown(home.findViewById(R.id.availableshiftrec))));
    }

    @Test
    public void upcomingShiftCancelledAfterConfirmation() throws Exception {
        NavigationHandler home = start("7", "Ali Khan", "tok-7-ali", "Active");
        RecyclerView list = list(home, 1, R.id.upcomingshiftsrecycler, 2);
        View first = row(list, 0);
        assertEquals(date(server, 102) + "|12:00 to 18:00|(6 hrs)|Total Order 10|1800", texts(first, R.id.upcomingday,
                R.id.upcomingtime, R.id.upcomingduration, R.id.upcomingtotalorder, R.id.upcomingtextRupees));

        first.performClick();
        assertEquals(date(server, 102) + "|12:00 to 18:00", texts(dialog(), R.id.ucshiftdate, R.id.ucshifttiming));
        dialog().findViewById(R.id.popupcomingcancelshift).performClick();
        assertEquals("Cancellation will cost you Rs.500 deduction and affect performance score", texts(dialog(), R.id.cancelationplenty));
        // The count of upcoming-shift loads before the cancel lets the test prove that no reload
        // happens until the cancel is answered.
        int loads = sent("rider/get_upcoming_shifts/7").size();
        dialog().findViewById(R.id.upcomingshiftcancel).performClick();
        Thread.sleep(500); // the cancel is not answered yet: no reload
        assertEquals(loads, sent("rider/get_upcoming_shifts/7").size());
        // Once the cancel is answered, a second dialog reports the amount charged; the test waits
        // for it.
        assertTrue(waitFor(() -> dialog().findViewById(R.id.cancelshiftamountcharged) != null));
        assertEquals("Cancellation will cost you Rs.500 deduction and affect performance score",
                texts(dialog(), R.id.cancelshiftamountcharged));
        assertEquals(List.of("7/102"), sent("rider/cancel_shift", "id", "instance_id"));
        // The upcoming list shrinks from two rows to one once the cancellation is done.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));

        tab(home, 3, R.id.availableshiftrec);
        // After visiting another tab, the reloaded upcoming list holds only shift 103.
        RecyclerView again = list(home, 1, R.id.upcomingshiftsrecycler, 1);
        assertEquals(date(server, 103), texts(row(again, 0), R.id.upcomingday));
    }

    @Test
    public void pastShiftsListedWithTheirPopup() throws Exception {
        NavigationHandler home = start("7", "Ali Khan", "tok-7-ali", "Active");
        RecyclerView list = list(home, 2, R.id.pastshiftrec, 5);
        int[] ids = {R.id.past_shift_day, R.id.past_shift_timing, R.id.past_shift_totalorder, R.id.past_shift_expectedearn,
                R.id.past_shift_status, R.id.pastshiftearningmsg, R.id.past_shift_confirmation};
        assertEquals(date(server, 90) + "|11:00 to 17:00|Total Orders:9|Rs. 1900|Completed|You Earned|Confirmed", texts(row(list, 0), ids));
        // Shift 91 is published and unconfirmed, so its row asks for confirmation.
        assertEquals("Confirmation Required", texts(row(list, 1), R.id.past_shift_confirmation));
        View cancelled = row(list, 3);
        assertEquals("Cancelled|Your Shift cancelation penalty", texts(cancelled, R.id.past_shift_status, R.id.pastshiftearningmsg));
        assertEquals(Color.RED, ((TextView) cancelled.findViewById(R.id.past_shift_status)).getCurrentTextColor());
        // A cancelled shift has nothing to confirm, so its confirmation text is hidden.
        assertFalse(shown(cancelled.findViewById(R.id.past_shift_confirmation)));

        row(list, 1).performClick();
        assertEquals("Confirmation Required|7|1|1|Rs. 1450", texts(dialog(), R.id.shift_status, R.id.shift_numoforders,
                R.id.shift_numoflates, R.id.shift_numofsuperlates, R.id.shift_earning));
        // For shift 91 both report and confirm are offered in the popup.
        assertEquals("true true", shown(dialog(), R.id.pastreportissue, R.id.pastconfirmearning));
        row(list, 2).performClick(); // earnings not published
        assertEquals("Confirmation Required|true false", texts(dialog(), R.id.shift_status) + "|"
                + shown(dialog(), R.id.pastreportissue, R.id.pastconfirmearning));
        row(list, 0).performClick();
        // A confirmed shift offers no report button.
        assertEquals("Confirmed|false", texts(dialog(), R.id.shift_status) + "|" + shown(dialog(), R.id.pastreportissue));

        row(list, 1).performClick();
        dialog().findViewById(R.id.pastconfirmearning).performClick();
        assertTrue(waitFor(() -> "Successfully Confirmed".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(List.of("7/91"), sent("rider/confirm_shift_earning", "id", "instance_id"));
        // Reopening the past tab lists the shifts again, and row 1 now reads Confirmed.
        assertEquals("Confirmed", texts(row(list(home, 2, R.id.pastshiftrec, 5), 1), R.id.past_shift_confirmation));
    }

    @Test
    public void emptyTextLinksSelectTheTabTheyName() {
        NavigationHandler home = start("99", "Nobody", "tok-99", "Active"); // a rider the stand-in doesn't know: loads fail
        ViewPager pager = home.findViewById(R.id.dash_tab_viewpager);
        tab(home, 1, R.id.upcomingshiftsrecycler);
        // The failed load shows the empty block, which holds the links tested below.
        assertTrue(waitFor(() -> shown(home.findViewById(R.id.no_upcomingshifts))));
        home.findViewById(R.id.signupshift_txt).performClick();
        assertEquals(3, pager.getCurrentItem());
        // Each pass reopens the past tab because the previous link moved the pager away; txt1
        // leads to tab 0 and txt2 to tab 3.
        for (int link : new int[]{R.id.txt1, R.id.txt2}) {
            tab(home, 2, R.id.pastshiftrec);
            assertTrue(waitFor(() -> shown(home.findViewById(R.id.no_pastshifts))));
            home.findViewById(link).performClick();
            assertEquals(link == R.id.txt1 ? 0 : 3, pager.getCurrentItem());
        }
    }

    private NavigationHandler start(String id, String name, String token, String status) {
        // The block flag is always "0" here; only the status varies between these tests.
        saveSession(id, name, token, status, "0");
        NavigationHandler home = launch(NavigationHandler.class, null);
        settle();
        return home;
    }

    /** Taps the dashboard tab and returns the view the tab shows, once its page is there. */
    static <T extends View> T tab(NavigationHandler home, int index, int viewId) {
        ((TabLayout) home.findViewById(R.id.dash_tab_layout)).getTabAt(index).select();
        // Selecting a tab starts a smooth scroll that does not finish by itself under Robolectric.
        ViewPager pager = home.findViewById(R.id.dash_tab_viewpager);
        for (int frame = 0; frame < 20; frame++) { // the frames the phone draws while the pager scrolls to the tab
            // Twenty steps of 50 ms advance the main looper by one second in all, and
            // computeScroll moves the pager along each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
        // The page's view may not exist until its fragment is created, so the test waits for it
        // and then settles pending loads.
        assertTrue(waitFor(() -> home.findViewById(viewId) != null));
        settle();
        return home.findViewById(viewId);
    }

    /** The tab's list, once it holds that many rows. */
    static RecyclerView list(NavigationHandler home, int index, int viewId, int rows) {
        RecyclerView list = tab(home, index, viewId);
        // The adapter is null until the fragment sets it, and the count only reaches rows once the
        // load has answered.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows));
        return list;
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so the row is
        // scrolled into view first and then awaited.
        list.scrollToPosition(position);
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View dialog() {
        // Older dialogs stay open, so this always reads the dialog opened last; callers must call
        // it right after the click that opens one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        // Separators go only between values, so ids showing "a" and "" give "a|". A view that is
        // not a TextView throws a ClassCastException.
        for (int id : ids) s.append(s.length() == 0 ? "" : "|").append(((TextView) root.findViewById(id)).getText());
        return s.toString();
    }

    static String shown(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        // Each view's visibility from the single-view shown overload, separated by spaces, for
        // example "true false".
        for (int id : ids) s.append(s.length() == 0 ? "" : " ").append(shown(root.findViewById(id)));
        return s.toString();
    }

    /** The date the stand-in gave that shift (dates in the seed are relative to today). */
    static String date(BackendStandIn server, int shiftId) throws Exception {
        // Shared shifts are searched first, then rider 7's past shifts. The first match gives the
        // date; an unknown id returns null.
        for (JSONArray shifts : new JSONArray[]{server.state().getJSONArray("shifts"), server.rider("7").getJSONArray("past_shifts")})
            for (int i = 0; i < shifts.length(); i++)
                if (shifts.getJSONObject(i).getInt("id") == shiftId) return shifts.getJSONObject(i).getString("shift_date");
        return null;
    }
}
