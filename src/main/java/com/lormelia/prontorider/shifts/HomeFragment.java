/*
 * Builds the rider's home dashboard: the current shift card, earnings and account entries, payment
 * totals, time performance and alerts, plus quick actions for calling, the map, the helpline,
 * issues, shift tabs, payment details and going online. onCreateView binds the views and wires the
 * clicks, and onViewCreated adds pull-to-refresh. onResume and each refresh first choose the
 * approval layouts from AppState.rider's status and then call loadHomeData, whose callback fills
 * the views from one JSON object. State is shared through AppState (rider, currentShiftId,
 * issueType) and through static views on NavigationHandler (statusSeekBar, onlineStatusText). The
 * server's profile_status can change the rider's stored status, which switches which layouts are
 * shown.
 */
package com.lormelia.prontorider.shifts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lormelia.prontorider.ApiCallback;
import com.lormelia.prontorider.ApiClient;
import com.lormelia.prontorider.IssueCategoriesFragment;
import com.lormelia.prontorider.NavigationHandler;
import com.lormelia.prontorider.PaymentAndAccount;
import com.lormelia.prontorider.R;
import com.lormelia.prontorider.ShiftDetailsFragment;
import com.lormelia.prontorider.adapter.HomeEarningAdapter;
import com.lormelia.prontorider.model.EarningItem;
import com.lormelia.prontorider.session.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * statusText and goOnlineButton are public, so code outside this fragment can reach them. All view
 * fields are assigned in onCreateView, apart from refreshLayout, which is set in onViewCreated.
 */
public class HomeFragment extends Fragment {
    private View rootView;
    private TextView shiftDurationText,shiftTotalOrdersText,shiftTimingText,shiftEarningText,shiftDayText;
    private LinearLayout shiftInfoLayout,verifyDataLayout;
    private RecyclerView earningsRecycler;
    private TextView totalDueText, overdueText, potentialPenaltyText, performanceText, alertsText;
    private RelativeLayout noDataLayout;
    private LinearLayout unapprovedLayout;
    private HomeEarningAdapter earningsAdapter;
    private ArrayList<EarningItem> earningsList;
    private TextView upcomingText,availableShiftsText,officeLocationText, callText, paymentDetailText;
    public TextView statusText;
    private SwipeRefreshLayout refreshLayout;
    public Button goOnlineButton;
    private Button issuesButton, helplineButton;


    /**
     * Requires the views, adapter and list from onCreateView and a non-null AppState.rider. The
     * views are filled in response order. If a required key is missing, a JSONException stops the
     * remaining updates and leaves the earlier ones on screen.
     */
    private void loadHomeData(final Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        ApiClient.getInstance().get(activity, "rider/get_home_data/" + AppState.rider.getUserId(), params, new ApiCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success this stores the shift id in AppState.currentShiftId for use
                    // elsewhere. When there is no shift, that id keeps whatever value it had
                    // before.
                    if (!jsonObject.isNull("current_shift")) {
                        JSONObject dataObject = jsonObject.getJSONObject("current_shift");
                        AppState.currentShiftId = dataObject.getString("id");
                        String shiftDuration = dataObject.getString("duration").trim();
                        String shiftTotalOrders = dataObject.getString("schedule_orders");
                        String shiftTiming = dataObject.getString("start_time");
                        String shiftEndTiming = dataObject.getString("end_time");
                        String shiftEarning = dataObject.getString("expected_earning");
                        String shiftDate = dataObject.getString("shift_date");
                        // For example, a duration of " 6 hrs " is trimmed and shown as "(6 hrs)",
                        // and a start and end of "10:00" and "16:00" are shown as "10:00 to
                        // 16:00".
                        shiftDurationText.setText("(" + shiftDuration + ")");
                        shiftTotalOrdersText.setText("Total Order: " + shiftTotalOrders);
                        shiftTimingText.setText(shiftTiming + " to " + shiftEndTiming);
                        shiftEarningText.setText(shiftEarning);
                        shiftDayText.setText(shiftDate);
                        shiftInfoLayout.setVisibility(View.VISIBLE);
                    }
                    // isNull is true both for a JSON null and for an absent key, so in either case
                    // the shift card is hidden.
                    if (jsonObject.isNull("current_shift")) {
                        shiftInfoLayout.setVisibility(View.GONE);
                    }

                    // The earnings key is required. The list is cleared so that a refresh replaces
                    // entries rather than appending to them.
                    JSONArray objshift = jsonObject.getJSONArray("earnings");
                    earningsList.clear();
                    for (int i = 0; i < objshift.length(); i++) {
                        // The verify layout is shown only when at least one entry exists and the
                        // rider's status is not "Registered".
                        if (!"Registered".equals(AppState.rider.getStatus())) verifyDataLayout.setVisibility(View.VISIBLE);
                        JSONObject objDate = objshift.getJSONObject(i);
                        String totalPayout = objDate.getString("total_payout");
                        String shiftdate = objDate.getString("shift_date");
                        // optInt returns 0 when the flag is missing or not numeric, so such
                        // entries count as "Unconfirmed". Any other value counts as "Confirmed".
                        int status = objDate.optInt("rider_earnings_confirmed");
                        String issueStatus = "Unconfirmed";
                        if (status == 0) {
                            issueStatus = "Unconfirmed";
                        } else {
                            issueStatus = "Confirmed";
                        }
                        // The same formatted payout fills both amount slots. A total_payout of
                        // "1500" becomes "Rs.1500".
                        earningsList.add(new EarningItem("Rs." + totalPayout, "Rs." + totalPayout, shiftdate, issueStatus));
                    }

                    // Account entries are added after the earnings in the same list. The title
                    // takes the date slot and the status is blank. A missing amount becomes 0 and
                    // is shown as "Rs.0".
                    JSONArray objAccount = jsonObject.getJSONArray("account_info");
                    for (int i = 0; i < objAccount.length(); i++) {
                        if (!"Registered".equals(AppState.rider.getStatus())) verifyDataLayout.setVisibility(View.VISIBLE);
                        JSONObject objAccDetail = objAccount.getJSONObject(i);
                        String title = objAccDetail.getString("title");
                        int amount = objAccDetail.optInt("amount");
                        earningsList.add(new EarningItem("Rs." + amount, "Rs." + amount, title, ""));
                    }

                    earningsAdapter.setItems(earningsList);
                    earningsRecycler.setAdapter(earningsAdapter);

                    JSONObject objPayments = jsonObject.getJSONObject("payments");
                    String totalDue = objPayments.getString("total_due");
                    String amountOverdue = objPayments.getString("amount_overdue");
                    String potentialPenaltyToday = objPayments.getString("potential_penalty_today");
                    // time_performance is read from the top-level object, not from payments. A
                    // value of "87" is shown as "87%".
                    String timePerformance = jsonObject.getString("time_performance");

                    totalDueText.setText("Rs." + totalDue);
                    overdueText.setText("Rs." + amountOverdue);
                    potentialPenaltyText.setText("Rs." + potentialPenaltyToday);
                    performanceText.setText(timePerformance + "%");
                    String alerts = "";
                    // The key is "Alerts", with a capital A. Each alert gets a newline and a
                    // circle glyph in front of it, and trim removes the first newline. ["A","B"]
                    // gives "\n◕A\n◕B", which becomes "◕A\n◕B". An empty array shows an empty
                    // string.
                    JSONArray jarr = jsonObject.getJSONArray("Alerts");
                    for (int i = 0; i < jarr.length(); i++) {
                        alerts = alerts + "\n\u25D5" + jarr.getString(i);
                    }
                    alertsText.setText(alerts.trim());

                    // The "null" comparison also catches a JSON null, which optString returns as
                    // that text. Either case counts as unapproved, and the rider's status is
                    // forced to "Registered".
                    String profileStatus = jsonObject.optString("profile_status", "");
                    if (profileStatus.equals("") || profileStatus.equals("null")) {
                        verifyDataLayout.setVisibility(View.GONE);
                        unapprovedLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        AppState.rider.setStatus("Registered");
                    } else {
                        // The status is updated only when the server's value differs from the
                        // stored one. If the stored status is null, nothing changes here.
                        if (AppState.rider != null && AppState.rider.getStatus() != null && !AppState.rider.getStatus().equals(profileStatus)) {
                            AppState.rider.setStatus(profileStatus);
                            try {
                                //show hide views
                                if (AppState.rider.getStatus().equals("Registered")) {
                                    verifyDataLayout.setVisibility(View.GONE);
                                    unapprovedLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // The shared seek bar at progress 100 is read as online. Any
                                    // other value shows the offline text.
                                    if (NavigationHandler.statusSeekBar.getProgress() == 100) {
                                        NavigationHandler.onlineStatusText.setText("You are Online");
                                    } else {
                                        NavigationHandler.onlineStatusText.setText("You are offline");
                                    }
                                    NavigationHandler.statusSeekBar.setVisibility(View.VISIBLE);
                                    verifyDataLayout.setVisibility(View.VISIBLE);
                                    unapprovedLayout.setVisibility(View.GONE);
                                }

                                noDataLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Not available area", e.toString());
                }
            }

            // On a failed request, all views keep their current contents.
            @Override
            public void onError(String result) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_shifts, container, false);

        noDataLayout = rootView.findViewById(R.id.layoutnodata);
        verifyDataLayout = rootView.findViewById(R.id.verifydatalayout);
        unapprovedLayout = rootView.findViewById(R.id.showunapproveduser);
        TextView Shifts = rootView.findViewById(R.id.shift_txt);
        shiftDurationText = rootView.findViewById(R.id.shift_home_duration);
        shiftTotalOrdersText = rootView.findViewById(R.id.shift_home_totalorder);
        shiftTimingText = rootView.findViewById(R.id.shift_home_timing);
        shiftEarningText = rootView.findViewById(R.id.shifthomeearning);
        shiftInfoLayout = rootView.findViewById(R.id.home_shiftinfo);
        totalDueText = rootView.findViewById(R.id.home_totaldue);
        overdueText = rootView.findViewById(R.id.home_overdue);
        potentialPenaltyText = rootView.findViewById(R.id.home_potentialplenty);
        performanceText = rootView.findViewById(R.id.home_perfomance);
        alertsText = rootView.findViewById(R.id.homealerts);
        shiftDayText = rootView.findViewById(R.id.shift_home_day);
        // The adapter and the list are created here. loadHomeData depends on both.
        earningsRecycler = (RecyclerView) rootView.findViewById(R.id.home_earningrec);
        earningsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        earningsAdapter = new HomeEarningAdapter(getContext());
        earningsList = new ArrayList<>();
        upcomingText = rootView.findViewById(R.id.btnupcoming);
        issuesButton = rootView.findViewById(R.id.btnIssues);
        goOnlineButton = rootView.findViewById(R.id.btngetonline);
        helplineButton = rootView.findViewById(R.id.btnHelpline);
        statusText = rootView.findViewById(R.id.shift_home_status);
        paymentDetailText = rootView.findViewById(R.id.home_paymentdetail);

        callText = rootView.findViewById(R.id.home_call);
        availableShiftsText = rootView.findViewById(R.id.home_availablehifts);
        officeLocationText = rootView.findViewById(R.id.home_officelocation);

        callText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in. It does not place the
                // call itself.
                callIntent.setData(Uri.parse("tel:00000000000"));
                startActivity(callIntent);
            }
        });

        //For color change
        String officecontent = officeLocationText.getText().toString();
        SpannableString contentSelected = new SpannableString(officecontent);
        // Colours characters 24 through 27 of the layout's text; the end index 28 is exclusive.
        // setSpan throws if the text is shorter than 28 characters.
        contentSelected.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_button)), 24, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        officeLocationText.setText(contentSelected);
        officeLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the map URL in whichever app handles ACTION_VIEW for it.
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.co.in/maps?q=0.0,0.0"));
                startActivity(mapIntent);
            }
        });

        String avalableshiftcontent = availableShiftsText.getText().toString();
        SpannableString Selected = new SpannableString(avalableshiftcontent);
        // Colours characters 20 through 35. The text must be at least 36 characters long.
        Selected.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_button)), 20, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        availableShiftsText.setText(Selected);
        // The cast assumes the host activity is NavigationHandler. The tap selects dashboard tab
        // 3.
        availableShiftsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationHandler) getActivity()).getDashboardFragment().selectTab(3);
            }
        });

        paymentDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    Intent paymentIntent = new Intent(getContext(), PaymentAndAccount.class);
                    // Passes the extra "button" with the value "setteled" exactly as written to
                    // PaymentAndAccount.
                    paymentIntent.putExtra("button", "setteled");
                    startActivity(paymentIntent);
                }
            }
        });

        // The initial button and status visibility follow the rider's online flag, and going
        // online flips them.
        if (!AppState.rider.isOnline()) {
            goOnlineButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
        } else {
            goOnlineButton.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
        }

        helplineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // startActivity throws when no app can open the URL. The catch then falls back to
                // the dialer.
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + "+920000000000"));
                    startActivity(sendIntent);
                }
                catch (Exception e) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:000000"));
                    startActivity(callIntent);}

            }
        });

        issuesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before IssueCategoriesFragment is shown, so that screen starts with the
                // "General" issue type.
                AppState.issueType = "General";
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment fragment = new IssueCategoriesFragment();
                    // Replaces the main content frame and adds the transaction to the back stack,
                    // so Back returns to home.
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack("report");
                    fragmentTransaction.commit();
                }
            }
        });

        // The cast assumes the host activity is NavigationHandler. The tap selects dashboard tab
        // 1.
        upcomingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationHandler) getActivity()).getDashboardFragment().selectTab(1);
            }
        });

        goOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws if the fragment is no longer attached to an activity.
                // Preferences are stored in the "ProntoRider" file.
                SharedPreferences sharedPref = Objects.requireNonNull(getActivity()).getSharedPreferences("ProntoRider", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = sharedPref.edit();
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // With GPS off, only isOnline=false is saved, and the screen stays as it is.
                if (!Objects.requireNonNull(locationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    prefsEditor.putBoolean("isOnline", false);
                } else {
                    // Order of steps: the host goes online, then the shared seek bar and text are
                    // updated, then the local views, rider state and preference. Any exception is
                    // silently dropped and the later steps are skipped. In that case isOnline is
                    // not written, but the other edits are still saved below.
                    try {
                        ((NavigationHandler) getActivity()).goOnline();
                        NavigationHandler.statusSeekBar.setThumb(getResources().getDrawable(R.drawable.thumb_online));
                        NavigationHandler.onlineStatusText.setText("You are online");
                        NavigationHandler.onlineStatusText.setTextColor(getResources().getColor(R.color.text_orange));
                        goOnlineButton.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        AppState.rider.setOnline();
                        prefsEditor.putBoolean("isOnline", true);
                        NavigationHandler.statusSeekBar.setProgress(100);
                    } catch (Exception e) {
                    }
                }
                prefsEditor.apply();
                prefsEditor.commit();
            }
        });

        // Tapping the shift card opens ShiftDetailsFragment on the back stack under "detail".
        shiftInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment fragment = new ShiftDetailsFragment();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack("detail");
                    fragmentTransaction.commit();
                }
            }
        });

        //For color change
        String shifttext = Shifts.getText().toString();
        SpannableString shinextext = new SpannableString(shifttext);
        // Colours characters 11 through 26 of the shift label's text.
        shinextext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_button)), 11, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Shifts.setText(shinextext);
        Shifts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The refresh repeats what onResume does: it sets the layouts for the current status and
        // then reloads.
        refreshLayout = view.findViewById(R.id.pullToRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A "Registered" status shows the unapproved layout. Any other or null status
                // shows the verify layout.
                if (AppState.rider != null && AppState.rider.getStatus() != null && AppState.rider.getStatus().equals("Registered")) {
                    verifyDataLayout.setVisibility(View.GONE);
                    unapprovedLayout.setVisibility(View.VISIBLE);
                } else {
                    verifyDataLayout.setVisibility(View.VISIBLE);
                    unapprovedLayout.setVisibility(View.GONE);
                }
                noDataLayout.setVisibility(View.GONE);
                loadHomeData(getActivity());
                // The spinner is stopped right after the request is issued, not in its callback.
                refreshLayout.setRefreshing(false);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    // Updates the layout for the profile state and reloads the home data
    @Override
    public void onResume() {
        // Both the first display and every return to this screen trigger a fresh loadHomeData. It
        // relies on the views bound in onCreateView.
        if (AppState.rider != null && AppState.rider.getStatus() != null && AppState.rider.getStatus().equals("Registered")) {
            verifyDataLayout.setVisibility(View.GONE);
            unapprovedLayout.setVisibility(View.VISIBLE);
        } else {
            verifyDataLayout.setVisibility(View.VISIBLE);
            unapprovedLayout.setVisibility(View.GONE);
        }
        noDataLayout.setVisibility(View.GONE);
        loadHomeData(getActivity());
        super.onResume();
    }
}
