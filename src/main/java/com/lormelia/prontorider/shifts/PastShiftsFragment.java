/*
 * Shows a rider's past shifts in a list fetched from the server, or an unapproved-rider panel
 * instead when the rider's status is "Registered". onCreateView builds the views, colors part of
 * each help label and wires label clicks to a dashboard tab switch, the phone dialer or a maps
 * link; it also creates the adapter and the backing list but does not attach the adapter. Each
 * onResume then picks which of the three panels to show and, for other riders, calls
 * loadPastShifts, whose callback turns the JSON array into OrderInfo rows and attaches the
 * adapter. onResume relies on onCreateView having set every view field first.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.ApiCallback;
import com.lormelia.prontorider.ApiClient;
import com.lormelia.prontorider.NavigationHandler;
import com.lormelia.prontorider.R;
import com.lormelia.prontorider.adapter.PastShiftAdapter;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.model.OrderInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastShiftsFragment extends Fragment {

    private TextView callView;
    private TextView locationView;
    private TextView availableView;
    private RecyclerView pastShiftsList;
    /**
     * Created in onCreateView but set on pastShiftsList only inside a successful response, so the
     * list shows no rows until the first load succeeds.
     */
    private PastShiftAdapter adapter;
    /**
     * Backing list handed to the adapter through setItems; emptied before each request and
     * refilled from the response.
     */
    private ArrayList<OrderInfo> shifts;
    private RelativeLayout noShiftsLayout;
    private LinearLayout unapprovedUserLayout;

    public PastShiftsFragment() {

    }

    @Override
    public void onResume() {

        // Only a non-null rider whose status is exactly "Registered" gets the unapproved panel and
        // no request; a null rider or null status falls to the else branch.
        if (AppState.rider != null && AppState.rider.getStatus() != null && AppState.rider.getStatus().equals("Registered") ){
            noShiftsLayout.setVisibility(View.GONE);
            unapprovedUserLayout.setVisibility(View.VISIBLE);
            pastShiftsList.setVisibility(View.GONE);
            shifts.clear();

        }
        else {
            noShiftsLayout.setVisibility(View.GONE);
            unapprovedUserLayout.setVisibility(View.GONE);
            pastShiftsList.setVisibility(View.VISIBLE);
            shifts.clear();
            // The rider's user id forms the request path, so without a rider no request is made
            // and the visible list stays empty.
            if (AppState.rider != null ){
                loadPastShifts(getContext());
            }
        }

        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_past_shift, container, false);
        TextView lable = view.findViewById(R.id.txt1);
        TextView lable2 = view.findViewById(R.id.txt2);
        Spannable WordtoSpan = new SpannableString(lable.getText().toString());
        Spannable WordtoSpan2 = new SpannableString(lable2.getText().toString());
        noShiftsLayout= view.findViewById(R.id.no_pastshifts);
        unapprovedUserLayout= view.findViewById(R.id.pastshowunapproveduser);



        // Colors characters 65 to 78 (end index exclusive) of the label text taken from the
        // layout; setSpan throws if that text is shorter than 79 characters, so these offsets must
        // follow any change to the text.
        WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_button)), 65, 79, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colors the first 16 characters of the second label the same way, which needs at least 16
        // characters of text.
        WordtoSpan2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_button)), 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lable.setText(WordtoSpan);
        lable2.setText(WordtoSpan2);
        // The host activity must implement NavigationHandler, otherwise the cast throws
        // ClassCastException on tap; this label selects dashboard tab 0.
        lable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationHandler) getActivity()).getDashboardFragment().selectTab(0);
            }
        });

        // The second label and availableView both select dashboard tab 3.
        lable2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationHandler) getActivity()).getDashboardFragment().selectTab(3);              }
        });

        callView = view.findViewById(R.id.past_call);
        availableView = view.findViewById(R.id.past_available);
        locationView = view.findViewById(R.id.past_location);

        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:03001234567"));
                startActivity(intent);
            }
        });

        Spannable descWordtoUpdate = new SpannableString(locationView.getText().toString());
        // Same offset rule as above: characters 24 to 27 of the location text are colored.
        descWordtoUpdate.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_button)), 24, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        locationView.setText(descWordtoUpdate);

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the maps URL for a fixed coordinate pair in whatever app handles
                // ACTION_VIEW; startActivity throws ActivityNotFoundException if no app does.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.co.in/maps?q=" + 12.3456789 + "," + 45.6789012));
                startActivity(intent);
            }
        });

        Spannable descWordtoUpdate2 = new SpannableString(availableView.getText().toString());
        // Colors characters 20 to 35, so the available text needs at least 36 characters.
        descWordtoUpdate2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_button)), 20, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        availableView.setText(descWordtoUpdate2);
        availableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationHandler) getActivity()).getDashboardFragment().selectTab(3);
            }
        });
        pastShiftsList= view.findViewById(R.id.pastshiftrec);
        pastShiftsList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PastShiftAdapter(getContext(), this);
        // Created here, so onResume and loadPastShifts throw NullPointerException if they run
        // before onCreateView.
        shifts = new ArrayList<>();
        return view;
    }

    /**
     * Load past shifts from server and display accordingly
     */
    public void loadPastShifts(Context context) {

        // Sent empty; the user id travels in the path instead.
        HashMap<String, Object> params = new HashMap<>();

        // Clears and notifies before the request so rows from an earlier load are not shown while
        // waiting.
        shifts.clear();
        adapter.notifyDataSetChanged();

        ApiClient api = ApiClient.getInstance();

        // AppState.rider must be non-null here; onResume checks that before calling.
        api.get(context, "rider/get_past_shifts/"+AppState.rider.getUserId(), params, new ApiCallback() {
            @Override
            public void onError(String error) {
                // Any failure reported by ApiClient shows the no-shifts panel, the same panel an
                // empty array gets.
                noShiftsLayout.setVisibility(View.VISIBLE);
                pastShiftsList.setVisibility(View.GONE);
                unapprovedUserLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {

                try {

                    JSONArray jsonArray = new JSONArray(response);
                    shifts.clear();

                    // An empty array shows the no-shifts panel while the empty list stays visible.
                    noShiftsLayout.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
                    unapprovedUserLayout.setVisibility(View.GONE);
                    pastShiftsList.setVisibility(View.VISIBLE);


                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject o = jsonArray.getJSONObject(i);
                        String id = o.getString("id");
                        String status = o.getString("status");
                        String penalty = o.getString("penalty_amount");
                        String totalPayout = o.getString("total_payout");
                        String shiftHours = o.getString("duration");
                        String startTime = o.getString("start_time");
                        String endTime = o.getString("end_time");
                        String shiftDate = o.getString("shift_date");
                        String completedOrders = o.getString("completed_orders");
                        String superLateOrders = o.getString("superlate_orders");
                        String lateOrders = o.getString("late_orders");
                        // optInt returns 0 when the key is missing or not numeric, so a missing
                        // flag counts as unconfirmed below.
                        int rider_shift_confirmed = o.optInt("rider_earnings_confirmed");

                        String confirmStatus="";
                        String earning="";
                        // The three cancelled values become "Cancelled" with the penalty wording;
                        // every other raw value, including unknown ones, is shown as "Completed"
                        // and "Confirmed".
                        if (status.equals("cancelled_informed") || status.equals("cancelled_uninformed") || status.equals("cancelled_without_penalty")) {
                            status = "Cancelled";
                             earning="Your Shift cancelation penalty";
                            confirmStatus="Cancelled";
                        } else {
                            status = "Completed";
                             earning= "You Earned";
                            confirmStatus="Confirmed";
                        }

                        // Only the exact raw value "completed" can need confirmation: status
                        // "completed" with rider_earnings_confirmed 0 or absent gives
                        // "Confirmation Required", while status "completed" with 1 stays
                        // "Confirmed".
                        if( o.getString("status").equals("completed") ){
                            if (rider_shift_confirmed ==0){
                                confirmStatus = "Confirmation Required";
                            }
                        }

                        int earningsPublished = o.optInt("earnings_published");
                        // Both the raw server status and the display status are passed;
                        // total_payout "1200" and duration "4 hrs" become "Rs. 1200" and "(4
                        // hrs)".
                        OrderInfo shift = new OrderInfo(id, o.getString("status"), status, penalty, "Rs. "+totalPayout,
                                "(" + shiftHours + ")",
                                startTime,
                                endTime,
                                shiftDate,
                                completedOrders,
                                superLateOrders,
                                lateOrders,
                                earning,confirmStatus, earningsPublished);
                        shifts.add(shift);
                    }

                    // The adapter is attached only after the list is filled, then refreshed to
                    // redraw the rows.
                    adapter.setItems(shifts);
                    pastShiftsList.setAdapter(adapter);
                    adapter.refresh();


                } catch (JSONException e) {
                    // A body that is not a JSON array, or any element missing one of the keys read
                    // with getString, lands here and shows the no-shifts panel; rows added before
                    // the failing element stay in shifts.
                    e.printStackTrace();
                    Log.e("Not available area", e.toString());
                    noShiftsLayout.setVisibility(View.VISIBLE);
                    pastShiftsList.setVisibility(View.GONE);
                }

            }

        });

    }

}
