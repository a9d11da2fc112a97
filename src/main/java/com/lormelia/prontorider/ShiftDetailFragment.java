/*
 * Shows one past shift, chosen by AppState.selectedShiftId, and lets the rider confirm its
 * earnings or report an issue. loadShiftDetail fetches the shift's JSON and writes its summary,
 * earnings, adjustments, orders and issues into views bound in onCreateView. It also decides
 * whether the confirm and report buttons are shown. The detail loads at the end of onCreateView
 * and again in every onResume, so the first display sends two requests. Confirming earnings posts
 * to the server and, on success, reloads the detail so the button states follow the server. The
 * order and issue buttons open other activities for the same shift id.
 */
package com.lormelia.prontorider;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lormelia.prontorider.session.AppState;

public class ShiftDetailFragment extends Fragment {

    private TextView shiftDateText;
    private TextView shiftTimeText;
    private TextView statusText;
    private TextView completedOrdersText;
    private TextView lateOrdersText;
    private TextView superLateOrdersText;
    private TextView availabilityEarningText;
    private TextView orderEarningText;
    private TextView maintenanceEarningText;
    private TextView lateEarningText;
    private TextView superLateEarningText;
    private TextView totalEarningText;
    private TextView deliveredOrdersText;
    private TextView reportedOrdersText;
    private TextView shiftIssueText;
    private Button reportIssueButton;
    private Button confirmEarningsButton;
    private LinearLayout deliveredOrdersLayout;
    private LinearLayout reportedOrdersLayout;
    private LinearLayout shiftEarningsLayout;
    private LinearLayout allAdjustmentsLayout;
    private TextView allAdjustmentsText;
    private TextView adjustmentSumText;
    private ImageView adjustmentIcon;

    /**
     * Whether the adjustment list is hidden; starts collapsed and is flipped only by the click
     * listener on allAdjustmentsLayout.
     */
    private Boolean adjustmentsCollapsed = true;

    /**
     * Reset on each load; set by any issue whose status is neither "Rejected" nor "Resolved".
     */
    private Boolean hasUnresolvedIssue = false;

    public ShiftDetailFragment(){

    }

    /**
     * Sends the rider and shift instance ids; an error shows as a long toast, and success triggers
     * a reload.
     */
    private void confirmShiftEarning(String rider_id, String shift_instance_id){
        HashMap<String,String> query_map = new HashMap<>();
        query_map.put("id", rider_id);
        query_map.put("instance_id", shift_instance_id);
        ApiClient.getInstance().post(getContext(), "rider/confirm_shift_earning", query_map, new ApiCallback() {
            @Override
            public void onError(String errordesc) {
                // Callbacks can arrive after the fragment has detached, when getContext() is null,
                // so every UI step checks it first.
                if(getContext()!=null){
                    Toast.makeText(getContext(),errordesc,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(String rider_state) {
                if(getContext()!=null){
                    Toast.makeText(getContext(),"Successfully Confirmed",Toast.LENGTH_SHORT).show();
                    // The reload uses AppState.selectedShiftId, not the shift_instance_id passed
                    // to this method.
                    loadShiftDetail(AppState.selectedShiftId);

                }
            }
        });
    }

    /**
     * Any missing required key throws JSONException, which is shown as a toast. Views written
     * before the throw keep their new values, and later ones keep their old ones.
     */
    private void loadShiftDetail(String shift_instance_id){
        HashMap<String,String> query_map = new HashMap<>();
        query_map.put("id", AppState.rider.getUserId());
        query_map.put("instance_id", shift_instance_id);
        ApiClient.getInstance().get(getContext(), "rider/get_past_shift_detail", query_map, new ApiCallback() {
            @Override
            public void onError(String errordesc) {
                if(getContext()!=null){
                    Toast.makeText(getContext(),errordesc,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(String rider_state) {
                try {
                    JSONObject resp = new JSONObject(rider_state);
                    // The four sections are all required; a missing one aborts the update before
                    // any view changes.
                    JSONObject shift_summary = resp.getJSONObject("shift_summary");
                    JSONObject shift_earnings = resp.getJSONObject("shift_earnings");
                    JSONObject shift_orders = resp.getJSONObject("shift_orders");
                    JSONArray shift_issues = resp.getJSONArray("shift_issues");

                    String shift_instance_id = shift_summary.getString("id");
                    String shift_status = shift_summary.getString("status");
                    String total_penalty = shift_summary.getString("penalty_amount");
                    String total_payout = shift_summary.getString("total_payout");
                    String shift_duration = shift_summary.getString("duration");
                    String shift_start_time = shift_summary.getString("start_time");
                    String shift_end_time = shift_summary.getString("end_time");
                    String shift_date = shift_summary.getString("shift_date");
                    String allocated_orders = shift_summary.getString("schedule_orders");
                    String completed_orders = shift_summary.getString("completed_orders");
                    String late_orders = shift_summary.getString("late_orders");
                    String superlate_orders = shift_summary.getString("superlate_orders");
                    // earnings_published must be present, while the optInt values below default to
                    // 0 when absent.
                    int earnings_published = shift_summary.getInt("earnings_published");

                    int live_km_travelled = shift_summary.optInt("live_distance");
                    int dead_km_travelled = shift_summary.optInt("dead_distance");
                    int rider_availability_min = shift_summary.optInt("rider_availability_min");
                    // A missing confirmation flag reads as 0, which counts as unconfirmed.
                    int rider_confirmed_earnings = shift_summary.optInt("rider_earnings_confirmed");

                    // Integer division splits minutes, e.g. 135 min gives 2 h and 135 - 120 = 15
                    // min, shown as "2h 15m".
                    int total_available_hours = (int) Math.floor(rider_availability_min/60);
                    int total_available_mins = rider_availability_min - (total_available_hours*60);

                    String total_available_hours_txt = total_available_hours+"h "+total_available_mins+"m";

                    // Unpublished earnings hide both the earnings block and the confirm button.
                    // Published earnings show the block, and show the button only while the rider
                    // has not confirmed.
                    if(earnings_published==0){
                        shiftEarningsLayout.setVisibility(View.GONE);
                        confirmEarningsButton.setVisibility(View.GONE);
                    } else {
                        shiftEarningsLayout.setVisibility(View.VISIBLE);
                        if(rider_confirmed_earnings==0){
                            confirmEarningsButton.setVisibility(View.VISIBLE);
                        } else {
                            confirmEarningsButton.setVisibility(View.GONE);
                        }
                    }
                    // Confirmed earnings or a "closed" status hide the report button. Nothing here
                    // makes it visible again, so it stays hidden for the rest of this view's life.
                    if(rider_confirmed_earnings==1||shift_status.equals("closed")){
                        reportIssueButton.setVisibility(View.GONE);
                    } 

                    statusText.setText(shift_status);
                    shiftDateText.setText(shift_date);
                    shiftTimeText.setText(total_available_hours_txt);
                    completedOrdersText.setText(completed_orders);
                    lateOrdersText.setText(late_orders);
                    superLateOrdersText.setText(superlate_orders);

                    String availability_price = shift_earnings.getString("availability_earnings");
                    // Gives labels like "(2h 15m) Rs.500", where the price comes from the server
                    // string as is.
                    String availability_text = "("+total_available_hours_txt+")";
                    String order_price = shift_earnings.getString("order_earnings");
                    String order_text = "("+completed_orders+" orders)";
                    String km_price = shift_earnings.getString("km_earning");
                    // Distances appear as live and dead km, e.g. "(12km L, 3km D)".
                    String km_text = "("+live_km_travelled+"km L, "+dead_km_travelled+"km D)";
                    String late_order_price = shift_earnings.getString("late_order_deduction");
                    String late_order_text = "("+late_orders+" orders)";
                    String superlate_order_price = shift_earnings.getString("super_late_order_deduction");
                    String superlate_order_text = "("+superlate_orders+ " orders)";
                    String total_earning = shift_earnings.getString("total_earning");
                    // Only the adjustment total is optional and falls back to "0".
                    String adjustment_sum = shift_earnings.optString("adjustment","0");

                    availabilityEarningText.setText(availability_text+" Rs."+availability_price);
                    orderEarningText.setText(order_text+" Rs."+order_price);
                    maintenanceEarningText.setText(km_text+" Rs."+km_price);
                    // Deductions get a "-Rs." prefix, so a server value "40" for 2 late orders
                    // reads "(2 orders) -Rs.40".
                    lateEarningText.setText(late_order_text+" -Rs."+late_order_price);
                    superLateEarningText.setText(superlate_order_text+" -Rs."+superlate_order_price);
                    totalEarningText.setText("Rs."+total_earning);
                    adjustmentSumText.setText("Rs."+adjustment_sum);

                    //Adjustments Array
                    String adjustments_details_text = "";
                    JSONArray adjustments_array = shift_earnings.getJSONArray("adjustments_array");
                    // Each adjustment adds "Type: Rs. amount, ", with missing type as "Pay" and
                    // missing amount as "0". Two entries give "Bonus: Rs. 50, Pay: Rs. 0, " with
                    // the trailing separator kept, and an empty array gives empty text.
                    for (int j=0; j<=adjustments_array.length()-1; j++){
                        JSONObject earnings_obj = adjustments_array.getJSONObject(j);
                        String adjustment_type = earnings_obj.optString("type","Pay")+":";
                        String adjustment_amount = " Rs. "+earnings_obj.optString("amount","0");

                        adjustments_details_text += (adjustment_type + adjustment_amount + ", ");
                    }
                    allAdjustmentsText.setText(adjustments_details_text);

                    // The key is spelled "deliverd_orders" and is required; "flagged_orders" falls
                    // back to an empty string.
                    String shift_delivered_orders = shift_orders.getString("deliverd_orders");
                    String shift_reported_orders = shift_orders.optString("flagged_orders");

                    deliveredOrdersText.setText(shift_delivered_orders);
                    reportedOrdersText.setText(shift_reported_orders);

                    String issues_detail = "";
                    hasUnresolvedIssue = false;
                    // Exact, case-sensitive status matches choose the mark: ✖ for Rejected, ✔ for
                    // Resolved, ◕ for anything else, which also counts as unresolved.
                    for (int k=0; k<=shift_issues.length()-1; k++){
                        JSONObject issue_obj = shift_issues.getJSONObject(k);
                        String issue_category = issue_obj.getString("reason");
                        String issue_status = issue_obj.getString("status");
                        if(issue_status.equals("Rejected")){
                            issues_detail += ("✖ "+issue_category+"\n");
                        }else if(issue_status.equals("Resolved")){
                            issues_detail += ("✔ "+issue_category+"\n");
                        } else {
                            issues_detail += ("◕ "+issue_category+"\n");
                            hasUnresolvedIssue = true;
                        }
                        // The issue view is shown once any issue exists; with no issues its
                        // visibility is left unchanged.
                        shiftIssueText.setVisibility(View.VISIBLE);
                    }
                    // trim drops the final newline left by the last entry.
                    shiftIssueText.setText(issues_detail.trim());

                    // Any unresolved issue overrides the earlier decision and hides the confirm
                    // button.
                    if(hasUnresolvedIssue){
                        confirmEarningsButton.setVisibility(View.GONE);
                    }

                } catch (JSONException err){
                    // Parse errors appear as a short toast with the exception text and are logged
                    // only while attached.
                    if(getContext()!=null){
                        Toast.makeText(getContext(),err.toString(),Toast.LENGTH_SHORT).show();
                        err.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads on every return to the fragment, so changes made in the launched activities show
        // up.
        loadShiftDetail(AppState.selectedShiftId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_shift_detail, container, false);

        shiftDateText =  rootView.findViewById(R.id.sddate);
        shiftTimeText =  rootView.findViewById(R.id.sdtime);
        statusText =  rootView.findViewById(R.id.sdstatus);
        completedOrdersText =  rootView.findViewById(R.id.sdcomporders);
        lateOrdersText =  rootView.findViewById(R.id.sdnooflates);
        superLateOrdersText =  rootView.findViewById(R.id.sdnoofsuperlates);
        availabilityEarningText =  rootView.findViewById(R.id.sdavailableearning);
        orderEarningText =  rootView.findViewById(R.id.sdorderearning);
        maintenanceEarningText =  rootView.findViewById(R.id.sdmaintearning);
        lateEarningText =  rootView.findViewById(R.id.sdlateearning);
        superLateEarningText =  rootView.findViewById(R.id.sdsuperlateearning);
        totalEarningText =  rootView.findViewById(R.id.sdtotalshiftearning);
        deliveredOrdersText =  rootView.findViewById(R.id.sddelivered);
        reportedOrdersText =  rootView.findViewById(R.id.sdreported);
        allAdjustmentsLayout = rootView.findViewById(R.id.view_alladjustments);
        allAdjustmentsText = rootView.findViewById(R.id.alladjustments);
        adjustmentSumText = rootView.findViewById((R.id.adjustmentsum));
        adjustmentIcon = rootView.findViewById(R.id.adjustmenticon);
        // Toggles the adjustment list and swaps the arrow icon to match the new state.
        allAdjustmentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(adjustmentsCollapsed){
                    allAdjustmentsText.setVisibility(View.VISIBLE);
                    adjustmentIcon.setImageResource(R.drawable.arrowup);
                    adjustmentsCollapsed = false;
                } else {
                    allAdjustmentsText.setVisibility(View.GONE);
                    adjustmentIcon.setImageResource(R.drawable.arrow_down);
                    adjustmentsCollapsed = true;
                }
            }
        });

        shiftIssueText = rootView.findViewById(R.id.shiftissue);

        shiftEarningsLayout = rootView.findViewById(R.id.shift_earnings_layout);
        deliveredOrdersLayout = rootView.findViewById(R.id.btndetail_delivered_orders);
        reportedOrdersLayout = rootView.findViewById(R.id.btndetail_reportedorders);
        deliveredOrdersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() != null) {
                    Intent deliveredOrdersIntent = new Intent(getContext(), OrderHistoryActivity.class);
                    // The shift id travels as the "shiftid" extra; the reported-orders button
                    // below does the same.
                    deliveredOrdersIntent.putExtra("shiftid", AppState.selectedShiftId);
                    startActivity(deliveredOrdersIntent);
                }

            }
        });

        reportedOrdersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() != null) {
                    Intent shiftReportedOrders = new Intent(getContext(), ReportedIssue.class);
                    shiftReportedOrders.putExtra("shiftid", AppState.selectedShiftId);
                    startActivity(shiftReportedOrders);
                }

            }
        });

        reportIssueButton = rootView.findViewById(R.id.btnReportIssue);
        reportIssueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() != null) {
                    Intent reportIssueIntent = new Intent(getContext(), IssuesListActivity.class);
                    reportIssueIntent.putExtra("tab", "shift");
                    // The AppState fields are set before the activity starts, with the selected
                    // shift as instanceId, next to the "tab" extra.
                    AppState.issueType = "Shift";
                    AppState.category = "earnings";
                    AppState.instanceId = AppState.selectedShiftId;
                    getContext().startActivity(reportIssueIntent);
                }

            }
        });
        confirmEarningsButton = rootView.findViewById(R.id.btnConfirmEarnings);
        confirmEarningsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() != null) {
                    // The user id comes from AppState.rider at click time, as in loadShiftDetail.
                    confirmShiftEarning(AppState.rider.getUserId(), AppState.selectedShiftId);
                }

            }
        });


        // The load runs last because its callback writes to every view bound above.
        loadShiftDetail(AppState.selectedShiftId);
        return rootView;
    }
}
