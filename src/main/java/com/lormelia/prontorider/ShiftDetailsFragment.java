/*
 * Shows the signed-in rider's figures for the shift in AppState.currentShiftId and opens the order
 * and issue screens for it. onCreateView binds the views, wires the buttons and starts
 * loadShiftDetails, which requests rider/get_shift_detail through ApiClient.get and writes the
 * reply's rider_availability and shift_detail values into the text views; onResume loads again.
 * Errors arrive as toasts, and an error mentioning "blocked" hides the three order buttons. The
 * active-orders button also checks the rider's non-settlement flag and shows an alert instead of
 * the list when the rider is blocked.
 */
package com.lormelia.prontorider;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lormelia.prontorider.session.AppState;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftDetailsFragment extends Fragment {

    /**
     * Bound in onCreateView; loadShiftDetails' callbacks write into these, so a load must not
     * finish before the views are bound.
     */
    private TextView activeHoursText, activeMinsText, offlineHoursText, offlineMinsText, startTimeText,endTimeText,
            activeOrdersText,reportedOrdersText,deliveredOrdersText,nextPickupText,totalActiveOrdersText,lateOrdersText,superLateOrdersText;
    private Button shiftIssueButton,helplineButton;
    private LinearLayout activeOrdersLayout,deliveredOrdersLayout,reportedOrdersLayout;

    /**
     * Sends the rider's user id as "id" and the shift id as "instance_id"; AppState.rider must be
     * set, since its id is read before any request.
     */
    private void loadShiftDetails(String shiftId){
        HashMap map = new HashMap();
        map.put("id", AppState.rider.getUserId());
        map.put("instance_id", shiftId);

        ApiClient.getInstance().get(getContext(), "rider/get_shift_detail", map, new ApiCallback() {
            @Override
            public void onError(String error) {
                // The error text is parsed as JSON with an "error" field; if it isn't JSON, the
                // raw text is toasted instead.
                try {
                    JSONObject json = new JSONObject(error);
                    // optString gives an empty string when the field is absent, which shows an
                    // empty toast and never matches "blocked".
                    String errorMessage = json.optString("error");
                    // The reply can arrive after the fragment is detached, when getContext returns
                    // null, so the toast is skipped then.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }

                    // Any message containing "blocked" hides the three order buttons, so their
                    // click handlers can no longer be reached from this screen.
                    if(errorMessage.contains("blocked")){
                        activeOrdersLayout.setVisibility(View.GONE);
                        deliveredOrdersLayout.setVisibility(View.GONE);
                        reportedOrdersLayout.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onSuccess(String response) {

                try {
                    // getJSONObject and getString throw on a missing key: if shift_detail is
                    // absent, nothing is updated; if only, say, next_pickup is absent, the times
                    // and hour counts are already shown but none of the order counts are, and the
                    // exception text is toasted.
                    JSONObject mainObj = new JSONObject(response);
                    JSONObject riderShiftDetails = mainObj.getJSONObject("rider_availability");
                    JSONObject todayShiftDetails = mainObj.getJSONObject("shift_detail");


                    String ActiveHours =  riderShiftDetails.getString("active_hours");
                    String ActiveMins =riderShiftDetails.getString("active_mins");
                    String OfflineHours =riderShiftDetails.getString("offline_hours");
                    String OfflineMins =riderShiftDetails.getString("offline_mins");
                    String StartTime =riderShiftDetails.getString("time_app_online");
                    String EndTime =riderShiftDetails.getString("time_app_offline");

                    endTimeText.setText(EndTime);
                    startTimeText.setText(StartTime);

                    activeHoursText.setText(ActiveHours);
                    activeMinsText.setText(ActiveMins);

                    offlineHoursText.setText(OfflineHours);
                    offlineMinsText.setText(OfflineMins);

                    String ActiveOrder = todayShiftDetails.getString("active_orders");
                    String DeliveredOrder = todayShiftDetails.getString("completed_orders");
                    String ReportedOrder = todayShiftDetails.getString("flagged_orders");
                    String Late = todayShiftDetails.getString("late_orders");
                    String SuperLate = todayShiftDetails.getString("superlate_orders");
                    String TotalActiveOrders = todayShiftDetails.getString("total_active_orders");
                    String NextPickup = todayShiftDetails.getString("next_pickup");

                    activeOrdersText.setText(ActiveOrder);
                    deliveredOrdersText.setText(DeliveredOrder);
                    reportedOrdersText.setText(ReportedOrder);
                    // Counts get a suffix, so a late_orders value of "3" shows as "3 Lates" and
                    // total_active_orders "5" as "Total active orders: 5".
                    lateOrdersText.setText(Late+" Lates");
                    superLateOrdersText.setText(SuperLate+" Super Lates");
                    totalActiveOrdersText.setText("Total active orders: "+TotalActiveOrders);
                    nextPickupText.setText(NextPickup);

                } catch (JSONException e) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment returns to the front, with the shift id current at that
        // moment; on first display this runs right after the load started in onCreateView.
        loadShiftDetails(AppState.currentShiftId);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_currentshiftdetails, container, false);
        activeHoursText = view.findViewById(R.id.txtPHours);
        activeMinsText = view.findViewById(R.id.txtPMins);
        offlineHoursText = view.findViewById(R.id.txtUnpHours);
        offlineMinsText = view.findViewById(R.id.txtUnpMins);
        startTimeText = view.findViewById(R.id.txtSTime);
        endTimeText = view.findViewById(R.id.txtETime);
        activeOrdersText = view.findViewById(R.id.txtAct);
        reportedOrdersText = view.findViewById(R.id.txtRep);
        deliveredOrdersText = view.findViewById(R.id.txtDel);
        totalActiveOrdersText = view.findViewById(R.id.txtactiveorders);
        nextPickupText = view.findViewById(R.id.txtnextpickup);
        superLateOrdersText = view.findViewById(R.id.ridersuperlates);
        lateOrdersText = view.findViewById(R.id.riderlates);


        shiftIssueButton = view.findViewById(R.id.btn_shift_issue);
        helplineButton = view.findViewById(R.id.btndetailHelpline);
        helplineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the helpline in WhatsApp, falling back to the dialer
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + "+10000-0000000"));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:000000"));
                    startActivity(callIntent);
                }

            }
        });

        activeOrdersLayout = view.findViewById(R.id.btn_active_orders);
        deliveredOrdersLayout  = view.findViewById(R.id.btn_delivered_orders);
        reportedOrdersLayout = view.findViewById(R.id.btn_reportedorders);

        activeOrdersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" marks an account blocked for non-settlement
                if(AppState.rider != null && AppState.rider.getBlockForNonSettlement() != null && !AppState.rider.getBlockForNonSettlement().equals("1")) {
                    // currentActivity supplies the context for this intent and the alert below, so
                    // a BaseActivity must be resumed when the button is tapped.
                    Intent intent = new Intent(BaseActivity.currentActivity, ActiveOrdersActivity.class);
                    startActivity(intent);
                }
                else{
                    final Dialog alert = new Dialog(BaseActivity.currentActivity);
                    alert.setContentView(R.layout.acceptance_popup);
                    TextView title =  alert.findViewById(R.id.txtTitle);
                    title.setText("Alert");
                    TextView msg =  alert.findViewById(R.id.txtMsg);
                    msg.setText("Your account has been blocked due to non settlement. Please clear your settlement dues.");
                    alert.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        });

        deliveredOrdersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(), OrderHistoryActivity.class);
                    // The current shift id goes along as the "shiftid" extra for the history
                    // screen.
                    intent.putExtra("shiftid",AppState.currentShiftId);
                    startActivity(intent);
                }
            }
        });

        reportedOrdersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(),  ReportedIssue.class);
                    startActivity(intent);
                }
            }
        });

        // Called after all bindings, including the three layouts a "blocked" error hides, so the
        // callbacks find every view set.
        loadShiftDetails(AppState.currentShiftId);

        shiftIssueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getContext() != null) {
                    Intent intent = new Intent(getContext(),  IssuesListActivity.class);
                    intent.putExtra("tab", "shift");
                    // Unlike the category menu, this also sets issueType and instanceId, and
                    // stores category "earnings" while the tab extra is "shift".
                    AppState.issueType = "Shift";
                    AppState.category = "earnings";
                    AppState.instanceId = AppState.currentShiftId;
                    Objects.requireNonNull(getContext()).startActivity(intent);
                }
            }
        });
        return view;
    }
}
