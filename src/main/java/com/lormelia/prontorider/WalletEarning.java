/*
 * Shows the rider's wallet summary and shift earnings over a chosen date range, which defaults to
 * the seven days up to today. onCreate sets the range as ISO dates, binds the text views, and
 * starts two independent GET requests through ApiClient. loadShiftDetails fills the shift, bonus
 * and penalty figures for the range, and loadWalletSummary fills the balance and payout figures.
 * The calendar button opens a range picker whose result replaces startDate and endDate, reloads
 * the shift figures and rewrites the day and month labels. Dates are kept in two forms: yyyy-MM-dd
 * strings for the server and resource-defined patterns for the labels.
 */
package com.lormelia.prontorider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lormelia.prontorider.session.AppState;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import ru.slybeaver.slycalendarview.SlyCalendarDialog;

public class WalletEarning extends AppCompatActivity {

    private RelativeLayout transactionsLayout;
    private ImageView backButton, calendarButton;
    private TextView walletBalanceView, lastPayoutView, lastPayoutDateView, payoutInProcessView, payoutInProcessDateView,
            totalShiftsView, shiftEarningView, bonusView, penaltyView, unconfirmedShiftsView, startDateView,
            startMonthView, endDateView, endMonthView;

    /**
     * Only endDate has an initializer; both are set in onCreate before first use and rewritten by
     * the calendar callback.
     */
    private String startDate, endDate = "";

    /**
     * The two dates go out as the start_date and end_date query parameters, in whatever order the
     * HashMap yields them. Each call updates only the five shift views and leaves the wallet
     * figures alone.
     */
    private void loadShiftDetails(String startDate, String endDate){
        HashMap params = new HashMap();
        params.put("start_date", startDate);
        params.put("end_date", endDate);

        ApiClient.getInstance().get(this, "rider/shift-detail-by-date/" + AppState.rider.getUserId(), params, new ApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(WalletEarning.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                try{
                    JSONObject objectDetails = new JSONObject(result);
                    // optString returns "" for a missing key, so an absent figure blanks its view
                    // instead of throwing.
                    String totalShiftCount = objectDetails.optString("shift_count");
                    String shiftEarning = objectDetails.optString("shift_earning");
                    String bonus = objectDetails.optString("bonus");
                    String penalty = objectDetails.optString("penalty");
                    String messageCount = objectDetails.optString("unconfirmed_shift_counts");

                    totalShiftsView.setText(totalShiftCount);
                    shiftEarningView.setText(shiftEarning);
                    bonusView.setText(bonus);
                    penaltyView.setText(penalty);
                    // A count of 3 shows "! 3 unconfirmed shifts in this date range."; a missing
                    // count leaves an empty gap after the marker.
                    unconfirmedShiftsView.setText("! " + messageCount + " unconfirmed shifts in this date range.");

                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(WalletEarning.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadWalletSummary() {
        HashMap params = new HashMap();
        ApiClient.getInstance().get(this, "rider/wallet_summary/" + AppState.rider.getUserId(), params, new ApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(WalletEarning.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                try{
                    JSONObject objectDetails = new JSONObject(result);
                    String walletBalance = objectDetails.optString("available_balance");
                    // Only the two payout amounts fall back to "0" when missing; the other fields
                    // become empty strings.
                    String lastPayout = objectDetails.optString("last_payout", "0");
                    String lastPayoutDate = objectDetails.optString("last_payout_date");
                    String payoutInProcess = objectDetails.optString("payout_in_process", "0");
                    String payoutInProcessDate = objectDetails.optString("payout_in_process_date");

                    // Only the balance gets the "RS. " prefix; the payout amounts are shown as
                    // plain numbers.
                    walletBalanceView.setText("RS. " + walletBalance);
                    lastPayoutView.setText(lastPayout);
                    // Only the last payout date goes through AppState.formatDateOnly; the
                    // in-process date is shown exactly as the server sent it.
                    lastPayoutDateView.setText(AppState.formatDateOnly(lastPayoutDate));
                    payoutInProcessView.setText(payoutInProcess);
                    payoutInProcessDateView.setText(payoutInProcessDate);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(WalletEarning.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The display pattern comes from the calendar library's single-date string resource, and the
     * formatter uses the default locale and time zone.
     */
    private String getTodayDate() {
        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.slycalendar_singledate));
        formatter.setTimeZone(TimeZone.getDefault());
        Date today = Calendar.getInstance().getTime();
        return formatter.format(today);
    }

    private String getCurrentMonth() {
        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.slycalendar_singlemonth));
        formatter.setTimeZone(TimeZone.getDefault());
        Date today = Calendar.getInstance().getTime();
        return formatter.format(today);
    }

    /**
     * Fixed yyyy-MM-dd pattern, the form sent to the server as start_date and end_date,
     * independent of any resource string.
     */
    private String getTodayIsoDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        formatter.setTimeZone(TimeZone.getDefault());
        Date today = Calendar.getInstance().getTime();
        return formatter.format(today);
    }

    /**
     * The three week-ago helpers each compute now minus seven days on their own Calendar and
     * differ only in the output pattern.
     */
    private String getWeekAgoDate() {
        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.slycalendar_singledate));
        formatter.setTimeZone(TimeZone.getDefault());
        Calendar cal = Calendar.getInstance();
        // DAY_OF_YEAR arithmetic rolls over month and year ends, so from the 3rd of a month the
        // result lands in the previous month, and early in January in the previous year.
        cal.add(Calendar.DAY_OF_YEAR, -7);
        Date weekAgo = cal.getTime();

        return formatter.format(weekAgo);
    }

    private String getWeekAgoMonth() {
        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.slycalendar_singlemonth));
        formatter.setTimeZone(TimeZone.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        Date weekAgo = cal.getTime();

        return formatter.format(weekAgo);
    }

    private String getWeekAgoIsoDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        formatter.setTimeZone(TimeZone.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        Date weekAgo = cal.getTime();

        return formatter.format(weekAgo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_earning);

        // The request range and the labels written below both run from seven days back to today,
        // so the first view covers one week.
        startDate = getWeekAgoIsoDate();
        endDate = getTodayIsoDate();

        // Views are bound before any request is queued so the response callbacks always find their
        // fields assigned.
        walletBalanceView = (TextView) findViewById(R.id.txtWalletBalance);
        lastPayoutView = (TextView) findViewById(R.id.txtLastPayout);
        lastPayoutDateView = (TextView) findViewById(R.id.txtLastPayoutDate);
        payoutInProcessView = (TextView) findViewById(R.id.txtPayoutInProcess);
        payoutInProcessDateView = (TextView) findViewById(R.id.txtPayoutInProcessDate);
        totalShiftsView = (TextView) findViewById(R.id.txtTotalShifts);
        shiftEarningView = (TextView) findViewById(R.id.txtShiftEarning);
        bonusView = (TextView) findViewById(R.id.txtBonus);
        penaltyView = (TextView) findViewById(R.id.txtPenalty);
        unconfirmedShiftsView = (TextView) findViewById(R.id.txtUnConfirmShifts);
        startDateView = (TextView) findViewById(R.id.txtStartDate);
        startMonthView = (TextView) findViewById(R.id.txtStartMonth);
        endDateView = (TextView) findViewById(R.id.txtEndDate);
        endMonthView = (TextView) findViewById(R.id.txtEndMonth);

        loadShiftDetails(startDate, endDate);

        startDateView.setText(getWeekAgoDate());
        startMonthView.setText(getWeekAgoMonth());
        endDateView.setText(getTodayDate());
        endMonthView.setText(getCurrentMonth());

        calendarButton = (ImageView) findViewById(R.id.btnCalendar);
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SlyCalendarDialog dialog = new SlyCalendarDialog();
                dialog.setCallback(new SlyCalendarDialog.Callback() {
                    @Override
                    public void onCancelled() {
                        Toast.makeText(WalletEarning.this, "Cancel", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDataSelected(Calendar calendarStart, Calendar calendarEnd, int daysInMonth, int daysInYear) {
                        try{
                            SimpleDateFormat sdfStart = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            startDate = sdfStart.format(calendarStart.getTime());

                            SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            endDate = sdfEnd.format(calendarEnd.getTime());

                            // Only shift details are reloaded for a new range, because the wallet
                            // summary request takes no dates.
                            loadShiftDetails(startDate, endDate);

                            SimpleDateFormat sdfMonth = new SimpleDateFormat(getString(R.string.slycalendar_singlemonth), Locale.getDefault());
                            startMonthView.setText(sdfMonth.format(calendarStart.getTime()));

                            SimpleDateFormat sdfDay = new SimpleDateFormat(getString(R.string.slycalendar_singledate), Locale.getDefault());
                            startDateView.setText(sdfDay.format(calendarStart.getTime()));

                            sdfMonth = new SimpleDateFormat(getString(R.string.slycalendar_singlemonth), Locale.getDefault());
                            endMonthView.setText(sdfMonth.format(calendarEnd.getTime()));

                            sdfDay = new SimpleDateFormat(getString(R.string.slycalendar_singledate), Locale.getDefault());
                            endDateView.setText(sdfDay.format(calendarEnd.getTime()));
                        } catch (Exception e){
                            Toast.makeText(WalletEarning.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // setSingle(false) asks the picker for a start and an end day instead of one date;
                // setFirstMonday(false) keeps weeks from starting on Monday.
                dialog.setSingle(false);
                dialog.setFirstMonday(false);
                dialog.show(getSupportFragmentManager(), "TAG_SLYCALENDAR");
            }
        });

        transactionsLayout = (RelativeLayout) findViewById(R.id.viewTransactions);
        transactionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is passed in the Intent; the transactions screen fetches its own data.
                Intent intent = new Intent(WalletEarning.this, WalletEarningTransaction.class);
                startActivity(intent);
            }
        });

        backButton = (ImageView) findViewById(R.id.backfromEarningwallet);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The wallet summary is requested last and independently of the date range; like the shift
        // request it goes through ApiClient.get, which opens the progress dialog.
        loadWalletSummary();
    }
}
