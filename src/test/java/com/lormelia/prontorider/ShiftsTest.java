package com.lormelia.prontorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lormelia.prontorider.dashboard.DashboardFragment;
import com.lormelia.prontorider.session.AppState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The dashboard's shift tabs: available, upcoming and past shifts, and the links in their empty texts. */
public class ShiftsTest extends AppTest {

    @Test
    public void availableShiftsListDetailAndSignUp() throws Exception {
        NavigationHandler home = start("7", "Ali Khan", "tok-7-ali", "Active");
        RecyclerView list = tab(home, 3, R.id.availableshiftrec);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals(date(104), text(first, R.id.availableshiftdate));
        assertEquals("11:00 to 17:00", text(first, R.id.availbeshifttimings));
        assertEquals("(6 hrs)", text(first, R.id.availableshiftduration));
        assertEquals("Clifton, Boat Basin", text(first, R.id.availableshiftarea));
        assertEquals("Target Orders 10", text(first, R.id.availableshiftnumoforder));
        assertEquals("1900", text(first, R.id.availableshiftprice));
        assertEquals("LN", text(first, R.id.aberivatedname));
        assertEquals("(Lunch)", text(first, R.id.shift_timeperiod));
        assertFalse(shown(first.findViewById(R.id.availablelockimg)));

        first.findViewById(R.id.available_shiftdetails).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Lunch", text(popup, R.id.popshiftname));
        assertEquals("11:00 to 17:00 (6 hrs)", text(popup, R.id.popshifttimings));
        assertEquals("Rs. 8/km", text(popup, R.id.poplivedistancecons));
        assertEquals("Rs. 500", text(popup, R.id.popuninfocan));
        popup.findViewById(R.id.closesignuppopup).performClick();
        assertFalse(popup.isShowing());

        // shift 106 offers only the one-week bonus
        row(list, 2).findViewById(R.id.availableshiftsignbtn).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(shown(options.findViewById(R.id.btnsignupforshift)));
        assertTrue(shown(options.findViewById(R.id.btnsignupforoneweek)));
        assertFalse(shown(options.findViewById(R.id.btnsignupfortwoweek)));
        assertFalse(shown(options.findViewById(R.id.btnsignupforfourweek)));
        assertEquals("Sign up for 1 week you will earn 100 more every shift", text(options, R.id.signuptextshow));
        options.findViewById(R.id.closesignuppopup).performClick();

        row(list, 0).findViewById(R.id.availableshiftsignbtn).performClick();
        options = ShadowDialog.getLatestDialog();
        assertTrue(shown(options.findViewById(R.id.btnsignupfortwoweek)));
        assertTrue(shown(options.findViewById(R.id.btnsignupforfourweek)));
        assertEquals("Sign up for 1 week you will earn 150 more every shift \nSign up for 2 week you will earn 300 more every shift"
                + " \nSign up for 4 week you will earn 700 more every shift", text(options, R.id.signuptextshow));
        options.findViewById(R.id.btnsignupfortwoweek).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("Successfully Signup", ShadowToast.getTextOfLatestToast());
        JSONObject sent = sent("rider/sign_up_for_shift").getJSONObject("params");
        assertEquals("7/104/two_week", sent.get("id") + "/" + sent.get("instance_id") + "/" + sent.get("duration"));
        assertEquals("[105,106]", server.rider("7").getJSONArray("available_shifts").toString());
        assertEquals(date(105), text(row(list, 0), R.id.availableshiftdate));

        RecyclerView upcoming = tab(home, 1, R.id.upcomingshiftsrecycler);
        assertTrue(waitFor(() -> upcoming.getAdapter().getItemCount() == 3));
        assertEquals(date(104), text(row(upcoming, 2), R.id.upcomingday));
    }

    @Test
    public void unapprovedRiderIsLockedOutAndAFailedLoadShowsTheEmptyBlock() throws Exception {
        // SplashScreen restores the saved status ("Registered"); BaseActivity's own restore leaves it unset
        saveSession("9", "Sara Malik", "tok-9-sara", "Registered", "0");
        SplashScreen splash = launch(SplashScreen.class, null);
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        NavigationHandler home = (NavigationHandler) follow(splash);
        RecyclerView list = tab(home, 3, R.id.availableshiftrec);
        View first = row(list, 0);
        assertTrue(shown(first.findViewById(R.id.availablelockimg)));
        first.findViewById(R.id.availableshiftsignbtn).performClick();
        Dialog approval = ShadowDialog.getLatestDialog();
        assertTrue(shown(approval.findViewById(R.id.newusernotiokclose)));
        approval.findViewById(R.id.newusernotiokclose).performClick();
        assertFalse(approval.isShowing());
        first.findViewById(R.id.available_shiftdetails).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnsignuppop).performClick();
        assertTrue(shown(ShadowDialog.getLatestDialog().findViewById(R.id.newusernotiokclose)));
        settle();
        assertEquals(null, sent("rider/sign_up_for_shift"));
        assertFalse(shown(home.findViewById(R.id.no_availableshifts)));

        server.state().getJSONArray("riders").remove(2);
        tab(home, 0, R.id.home_shiftinfo);
        tab(home, 3, R.id.availableshiftrec);
        assertTrue(waitFor(() -> shown(home.findViewById(R.id.no_availableshifts))));
        assertFalse(shown(home.findViewById(R.id.availableshiftrec)));
    }

    @Test
    public void upcomingShiftCancelledAfterConfirmation() throws Exception {
        NavigationHandler home = start("7", "Ali Khan", "tok-7-ali", "Active");
        RecyclerView list = tab(home, 1, R.id.upcomingshiftsrecycler);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals(date(102), text(first, R.id.upcomingday));
        assertEquals("12:00 to 18:00", text(first, R.id.upcomingtime));
        assertEquals("(6 hrs)", text(first, R.id.upcomingduration));
        assertEquals("Total Order 10", text(first, R.id.upcomingtotalorder));
        assertEquals("1800", text(first, R.id.upcomingtextRupees));

        first.performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(date(102), text(details, R.id.ucshiftdate));
        assertEquals("12:00 to 18:00", text(details, R.id.ucshifttiming));
        details.findViewById(R.id.popupcomingcancelshift).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Cancellation will cost you Rs.500 deduction and affect performance score", text(confirm, R.id.cancelationplenty));
        confirm.findViewById(R.id.upcomingshiftcancel).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cancelshiftamountcharged) != null));
        assertFalse(confirm.isShowing());
        assertEquals("Cancellation will cost you Rs.500deduction and affect performance score",
                text(ShadowDialog.getLatestDialog(), R.id.cancelshiftamountcharged));
        JSONObject sent = sent("rider/cancel_shift").getJSONObject("params");
        assertEquals("7/102", sent.get("id") + "/" + sent.get("instance_id"));
        JSONObject rider = server.rider("7");
        assertEquals("[103]", rider.getJSONArray("upcoming_shifts").toString());
        assertEquals("cancelled_informed", rider.getJSONArray("past_shifts").getJSONObject(0).get("status"));

        tab(home, 3, R.id.availableshiftrec);
        RecyclerView again = tab(home, 1, R.id.upcomingshiftsrecycler);
        assertTrue(waitFor(() -> again.getAdapter().getItemCount() == 1));
        assertEquals(date(103), text(row(again, 0), R.id.upcomingday));
    }

    @Test
    public void pastShiftsListedWithPopupReportIssueAndDetails() throws Exception {
        NavigationHandler home = start("7", "Ali Khan", "tok-7-ali", "Active");
        RecyclerView list = tab(home, 2, R.id.pastshiftrec);
        assertEquals(5, list.getAdapter().getItemCount());
        View confirmed = row(list, 0);
        assertEquals(date(90), text(confirmed, R.id.past_shift_day));
        assertEquals("11:00 to 17:00", text(confirmed, R.id.past_shift_timing));
        assertEquals("Total Orders:9", text(confirmed, R.id.past_shift_totalorder));
        assertEquals("Rs. 1900", text(confirmed, R.id.past_shift_expectedearn));
        assertEquals("Completed", text(confirmed, R.id.past_shift_status));
        assertEquals("Confirmed", text(confirmed, R.id.past_shift_confirmation));
        assertEquals("You Earned", text(confirmed, R.id.pastshiftearningmsg));
        assertEquals("Confirmation Required", text(row(list, 1), R.id.past_shift_confirmation));
        View cancelled = row(list, 3);
        assertEquals("Cancelled", text(cancelled, R.id.past_shift_status));
        assertEquals(Color.RED, ((TextView) cancelled.findViewById(R.id.past_shift_status)).getCurrentTextColor());
        assertEquals("Your Shift cancelation penalty", text(cancelled, R.id.pastshiftearningmsg));
        assertFalse(shown(cancelled.findViewById(R.id.past_shift_confirmation)));

        row(list, 1).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Confirmation Required", text(popup, R.id.shift_status));
        assertEquals("7 1 1 Rs. 1450", text(popup, R.id.shift_numoforders) + " " + text(popup, R.id.shift_numoflates) + " "
                + text(popup, R.id.shift_numofsuperlates) + " " + text(popup, R.id.shift_earning));
        assertTrue(shown(popup.findViewById(R.id.pastreportissue)));
        popup.findViewById(R.id.pastreportissue).performClick();
        Intent report = shadowOf(home).getNextStartedActivity();
        assertEquals(IssuesListActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("shift", report.getStringExtra("tab"));
        assertEquals("Shift/earnings/91", AppState.issueType + "/" + AppState.category + "/" + AppState.instanceId);

        row(list, 0).performClick();
        popup = ShadowDialog.getLatestDialog();
        assertEquals("Confirmed", text(popup, R.id.shift_status));
        assertFalse(shown(popup.findViewById(R.id.pastreportissue)));
        popup.findViewById(R.id.pastshowdetails).performClick();
        String day = date(90);
        assertTrue(waitFor(() -> home.findViewById(R.id.sddate) != null && text(home, R.id.sddate).equals(day)));
        assertFalse(popup.isShowing());
        assertEquals("90", sent("rider/get_past_shift_detail").getJSONObject("params").get("instance_id"));
    }

    @Test
    public void emptyTextLinksSelectTheTabTheyName() throws Exception {
        NavigationHandler home = start("99", "Nobody", "tok-99", "Active");
        ViewPager pager = home.findViewById(R.id.dash_tab_viewpager);
        tab(home, 1, R.id.upcomingshiftsrecycler);
        assertTrue(waitFor(() -> shown(home.findViewById(R.id.no_upcomingshifts))));
        home.findViewById(R.id.signupshift_txt).performClick();
        assertTrue(waitFor(() -> pager.getCurrentItem() == 3));

        tab(home, 2, R.id.pastshiftrec);
        assertTrue(waitFor(() -> shown(home.findViewById(R.id.no_pastshifts))));
        home.findViewById(R.id.txt1).performClick();
        assertTrue(waitFor(() -> pager.getCurrentItem() == 0));
        tab(home, 2, R.id.pastshiftrec);
        assertTrue(waitFor(() -> shown(home.findViewById(R.id.no_pastshifts))));
        home.findViewById(R.id.txt2).performClick();
        assertTrue(waitFor(() -> pager.getCurrentItem() == 3));
    }

    @After
    public void firstTabAgain() throws Exception {
        java.lang.reflect.Field selected = DashboardFragment.class.getDeclaredField("selectedTab");
        selected.setAccessible(true);
        selected.set(null, 0);
    }

    private NavigationHandler start(String id, String name, String token, String status) {
        saveSession(id, name, token, status, "0");
        NavigationHandler home = launch(NavigationHandler.class, null);
        settle();
        return home;
    }

    /** Taps the dashboard tab and returns the view the tab shows, once its page is there. */
    private static <T extends View> T tab(NavigationHandler home, int index, int viewId) {
        ((TabLayout) home.findViewById(R.id.dash_tab_layout)).getTabAt(index).select();
        ViewPager pager = home.findViewById(R.id.dash_tab_viewpager);
        for (int frame = 0; frame < 20; frame++) { // the frames the phone draws while the pager scrolls to the tab
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
        assertTrue(waitFor(() -> home.findViewById(viewId) != null));
        settle();
        return home.findViewById(viewId);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The last request the stand-in received on that path, or null. */
    private JSONObject sent(String path) throws Exception {
        JSONArray all = server.requests();
        for (int i = all.length() - 1; i >= 0; i--)
            if (all.getJSONObject(i).getString("path").equals(path)) return all.getJSONObject(i);
        return null;
    }

    private String date(int shiftId) throws Exception {
        JSONArray shifts = server.state().getJSONArray("shifts");
        for (int i = 0; i < shifts.length(); i++)
            if (shifts.getJSONObject(i).getInt("id") == shiftId) return shifts.getJSONObject(i).getString("shift_date");
        JSONArray past = server.rider("7").getJSONArray("past_shifts");
        for (int i = 0; i < past.length(); i++)
            if (past.getJSONObject(i).getInt("id") == shiftId) return past.getJSONObject(i).getString("shift_date");
        return null;
    }
}
