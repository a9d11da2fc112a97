/*
 * Lists a rider's upcoming shifts fetched from the server, or an unapproved-rider panel when the
 * rider's status is "Registered". onCreateView inflates the layout, colors part of several labels,
 * wires their clicks to a dashboard tab switch, the dialer or a maps link, and creates the adapter
 * and backing list. onResume picks the panel and, for other riders with a rider set, calls
 * loadUpcomingShifts, whose success callback turns the JSON array into UpcomingShift rows and
 * attaches the adapter. The view fields must be set by onCreateView before onResume runs.
 */
package com.lormelia.prontorider.shifts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.ApiCallback;
import com.lormelia.prontorider.ApiClient;
import com.lormelia.prontorider.NavigationHandler;
import com.lormelia.prontorider.R;
import com.lormelia.prontorider.adapter.UpcomingShiftsAdapter;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.model.UpcomingShift;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingShiftsFragment extends Fragment {
    private TextView callView;
    private TextView locationView;
    private TextView availableView;
    /**
     * Backing list passed to the adapter through setShifts; cleared in onResume and before each
     * request.
     */
    private ArrayList<UpcomingShift> shifts;
    /**
     * Created in onCreateView but set on upcomingShiftsList only after a successful response.
     */
    private UpcomingShiftsAdapter adapter;
    private RecyclerView upcomingShiftsList;
    private LinearLayout noShiftsLayout;
    private LinearLayout unapprovedUserLayout;

    public UpcomingShiftsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onResume() {
        shifts.clear();

        // A non-null rider with status exactly "Registered" gets the unapproved panel and no
        // request is made.
        if (AppState.rider != null && AppState.rider.getStatus() != null && AppState.rider.getStatus().equals("Registered") ){
            noShiftsLayout.setVisibility(View.GONE);
            unapprovedUserLayout.setVisibility(View.VISIBLE);
            upcomingShiftsList.setVisibility(View.GONE);

        } else {
            // The rider's user id forms the request path, so a null rider skips the request.
            if (AppState.rider != null ){
                loadUpcomingShifts(getContext());
            }

            // These run after the request is issued, so they override whatever a callback that had
            // already finished set.
            noShiftsLayout.setVisibility(View.GONE);
            unapprovedUserLayout.setVisibility(View.GONE);
            upcomingShiftsList.setVisibility(View.VISIBLE);
        }

        shifts.clear();
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_up_coming_shifts, container, false);
        // Inflate the layout for this fragment

        TextView lable = view.findViewById(R.id.signupshift_txt);

        Spannable WordtoSpan = new SpannableString(lable.getText().toString());
        noShiftsLayout= view.findViewById(R.id.no_upcomingshifts);
        unapprovedUserLayout= view.findViewById(R.id.upcomingshowunapproveduser);

        // Colors characters 11 to 27 (end exclusive) of the layout text; setSpan throws if the
        // text is shorter than 28 characters.
        WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_button)), 11, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lable.setText(WordtoSpan);
        // Selects dashboard tab 3; the host activity must implement NavigationHandler or the cast
        // throws ClassCastException.
        lable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((NavigationHandler) getActivity()).getDashboardFragment().selectTab(3);              }
        });

        upcomingShiftsList = view.findViewById(R.id.upcomingshiftsrecycler);
        upcomingShiftsList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new UpcomingShiftsAdapter(getContext(), this);
        // Created here, so onResume throws NullPointerException if it runs before onCreateView.
        shifts = new ArrayList<>();

        callView = view.findViewById(R.id.upcoming_call);
        availableView = view.findViewById(R.id.upcoming_available);
        locationView = view.findViewById(R.id.upcoming_location);

        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in without placing the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:03001234567"));
                startActivity(intent);
            }
        });

        Spannable descWordtoUpdate = new SpannableString(locationView.getText().toString());
        // Characters 24 to 27 of the location text are colored, needing at least 28 characters.
        descWordtoUpdate.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_button)), 24, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        locationView.setText(descWordtoUpdate);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException if no app handles this maps URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.co.in/maps?q=" + 12.3456789 + "," + 45.6789012));
                startActivity(intent);
            }
        });


        Spannable descWordtoUpdate2 = new SpannableString(availableView.getText().toString());
        // Colors characters 20 to 35 of the available text; a tap also selects dashboard tab 3.
        descWordtoUpdate2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_button)), 20, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        availableView.setText(descWordtoUpdate2);
        availableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationHandler) getActivity()).getDashboardFragment().selectTab(3);              }
        });


        return view;
    }

    /**
     * Load the upcoming shifts from the server and display them
     */
    public void loadUpcomingShifts(Context context) {

        // Sent empty; the user id goes in the path.
        HashMap<String, Object> params = new HashMap<>();

        ApiClient api = ApiClient.getInstance();

        // Clears and notifies before the request so earlier rows are not shown while waiting.
        shifts.clear();
        adapter.notifyDataSetChanged();

        api.get(context, "rider/get_upcoming_shifts/"+ AppState.rider.getUserId(), params, new ApiCallback() {
            @Override
            public void onError(String error) {
                // Any reported failure shows the no-shifts panel instead of the list.
                noShiftsLayout.setVisibility(View.VISIBLE);
                upcomingShiftsList.setVisibility(View.GONE);
                unapprovedUserLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {

                try {

                    JSONArray jsonArray = new JSONArray(response);
                    shifts.clear();

                    upcomingShiftsList.setVisibility(View.VISIBLE);
                    unapprovedUserLayout.setVisibility(View.GONE);
                    // An empty array shows the no-shifts panel while the empty list stays visible.
                    noShiftsLayout.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject o = jsonArray.getJSONObject(i);

                        String id = o.getString("id");
                        String shiftDate = o.getString("shift_date");
                        String shiftHours = o.getString("duration");
                        String startTime = o.getString("start_time");
                        String endTime = o.getString("end_time");
                        String totalOrders = o.getString("target_orders");
                        String expectedEarning = o.getString("expected_earning");
                        String uninformedCancellationPenalty = o.getString("uninformed_cancellation_penalty");

                        // Start "09:00", end "13:00", duration "4" and target_orders "12" become
                        // "09:00 to 13:00", "(4)" and "Total Order 12"; expected earning and
                        // penalty pass through unchanged.
                        UpcomingShift shift = new UpcomingShift(id,
                                shiftDate,
                                startTime + " to " + endTime,
                                "(" + shiftHours + ")",
                                "Total Order " + totalOrders,
                                expectedEarning,
                                uninformedCancellationPenalty);

                        shifts.add(shift);

                    }
                    adapter.setShifts(shifts);
                    // Setting the adapter binds the rows, so no separate refresh call follows.
                    upcomingShiftsList.setAdapter(adapter);


                } catch (JSONException e) {

                    // A body that is not a JSON array, or an element missing any key read with
                    // getString, shows the no-shifts panel; rows added before the failure stay in
                    // shifts.
                    e.printStackTrace();
                    Log.e("Not available area", e.toString());
                    noShiftsLayout.setVisibility(View.VISIBLE);
                    upcomingShiftsList.setVisibility(View.GONE);

                }
            }
        });
    }



}
