/*
 * Fetches the shifts open to the signed-in rider from the server and shows them as a list, or
 * shows a placeholder layout when none come back or the request fails. onCreateView must run
 * first, because it creates the list, adapter and views that onResume and loadAvailableShifts use.
 * On each resume the list is cleared and requested again. The success callback turns a JSON array
 * into Shift objects, formats time ranges and money fields as display text, and hands the list to
 * the adapter.
 */
package com.lormelia.prontorider.shifts;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.ApiCallback;
import com.lormelia.prontorider.ApiClient;
import com.lormelia.prontorider.R;
import com.lormelia.prontorider.adapter.ShiftsAdapter;
import com.lormelia.prontorider.model.Shift;
import com.lormelia.prontorider.session.AppState;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are set in onCreateView. shiftsList is the same list object that setShifts passes to
 * the adapter on every successful load.
 */
public class AvailableShiftsFragment extends Fragment {
    private RecyclerView shiftsRecycler;
    private ShiftsAdapter shiftsAdapter;
    private ArrayList<Shift> shiftsList;
    private RelativeLayout noShiftsLayout;

    // Reloads the available shifts
    @Override
    public void onResume() {
        // Empties the old entries before a new request. loadAvailableShifts clears the list again
        // and notifies the adapter.
        shiftsList.clear();
        loadAvailableShifts(getContext());
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View vw = inflater.inflate(R.layout.fragment_available_shifts, container, false);
        shiftsRecycler = vw.findViewById(R.id.availableshiftrec);
        shiftsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets this fragment as well as the context.
        shiftsAdapter=new ShiftsAdapter(getContext(), this);
        shiftsList = new ArrayList<>();
        noShiftsLayout = vw.findViewById(R.id.no_availableshifts);
        return vw;
    }


    /**
     * Needs onCreateView to have run and AppState.rider to be set. The list is cleared and the
     * adapter notified first, so the old shifts disappear while the request is in flight. The new
     * data arrives only through the callback below.
     */
    public void loadAvailableShifts(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        shiftsList.clear();
        shiftsAdapter.notifyDataSetChanged();

        // The endpoint path ends with the rider's user id, so an id of 42 gives
        // "rider/get_available_shifts/42". The params map is empty.
        ApiClient.getInstance().get(context,"rider/get_available_shifts/" + AppState.rider.getUserId(), params, new ApiCallback() {

            @Override
            public void onSuccess(String result) {

                try {
                    JSONArray availableshifts = new JSONArray(result);
                    // Each response clears the list before it adds anything, so two completed
                    // loads do not stack duplicate shifts.
                    shiftsList.clear();
                    // An empty array shows the placeholder but leaves the list visible, showing no
                    // rows.
                    noShiftsLayout.setVisibility(availableshifts.length() == 0 ? View.VISIBLE : View.GONE);
                    shiftsRecycler.setVisibility(View.VISIBLE);
                    for (int i = 0; i < availableshifts.length(); i++) {
                        JSONObject objShift = availableshifts.getJSONObject(i);
                        // Each getString throws JSONException when its key is missing, which
                        // aborts the whole loop into the catch below. The optString fields fall
                        // back to an empty string instead.
                        String shiftId = objShift.getString("id");
                        String shiftdate = objShift.getString("shift_date");
                        String shiftStartTiming = objShift.getString("start_time");
                        String shiftEndTiming = objShift.getString("end_time");
                        String shiftDuration = objShift.getString("duration");
                        String shiftDescription = objShift.getString("description");
                        String shiftTotalOrders = objShift.getString("target_orders");
                        String shiftEarning = objShift.getString("expected_earning");
                        String oneweekbonus = objShift.getString("one_week_bonus");
                        String twoweekbonus = objShift.getString("two_week_bonus");
                        String fourweekbonus = objShift.getString("four_week_bonus");
                        String shift_abbr = objShift.optString("shift_abbreviation");
                        String shift_name = objShift.optString("shift_name");
                        String min_guar_orders = objShift.optString("min_guar_orders");
                        String dead_dist_comp = objShift.optString("dead_dist_comp");
                        String live_dist_comp = objShift.optString("live_dist_comp");
                        String per_order = objShift.optString("per_order");
                        String avl_earnings = objShift.optString("avl_earnings");
                        String late_order_deduction = objShift.optString("late_order_deduction");
                        String super_late_order_deduction = objShift.optString("super_late_order_deduction");
                        String uninformed_cancellation_penalty = objShift.optString("uninformed_cancellation_penalty");
                        String informed_cancellation_penalty = objShift.optString("informed_cancellation_penalty");

                        // The values are joined into display text. For example, a start of
                        // "09:00", an end of "17:00" and a duration of "8 hrs" become "09:00 to
                        // 17:00" and "(8 hrs)", and a per_order of "50" becomes "Rs. 50". A
                        // missing optional amount still gets the prefix, giving "Rs. " alone.
                        shiftsList.add(new Shift(shiftId, shiftdate, shiftStartTiming + " to " + shiftEndTiming, "(" + shiftDuration + ")", shiftDescription, shiftTotalOrders, shiftEarning, oneweekbonus, twoweekbonus, fourweekbonus, shift_abbr, shift_name, min_guar_orders, "Rs. " + dead_dist_comp, "Rs. " + live_dist_comp, "Rs. " + per_order, "Rs. " + avl_earnings, "Rs. " + late_order_deduction, "Rs. " + super_late_order_deduction, "Rs. " + uninformed_cancellation_penalty, "Rs. " + informed_cancellation_penalty));
                    }
                    // The adapter is attached again on every successful load.
                    shiftsAdapter.setShifts(shiftsList);
                    shiftsRecycler.setAdapter(shiftsAdapter);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Not available area", e.toString());
                    // A malformed response is treated like having no shifts, and the list is
                    // hidden.
                    noShiftsLayout.setVisibility(View.VISIBLE);
                    shiftsRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String result) {
                // A failed request also hides the list and shows the placeholder.
                noShiftsLayout.setVisibility(View.VISIBLE);
                shiftsRecycler.setVisibility(View.GONE);
            }
        });
    }

}
