/*
 * Shows one delivery order to a rider and drives its four-step slider workflow: arrived at pickup,
 * picked up, arrived at drop-off, delivered. onCreate binds views and listeners, and onResume
 * calls loadOrderDetails, which fetches the order by id, fills every view and decides which slider
 * is live from the server's stage timestamps. Each slider step posts the ticket id and the last
 * known location from AppState; the two arrival steps advance the sliders in place, while a
 * successful pickup or drop-off closes the screen. Signatures are captured in a dialog, uploaded
 * as Base64 JPEG, and the returned image URL is kept in a field for later viewing.
 */
package com.lormelia.prontorider;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.kyanogen.signatureview.SignatureView;
import com.lormelia.prontorider.AvailableFonts.OpenSansRegularTextView;
import com.lormelia.prontorider.AvailableFonts.OpenSansboldTextView;
import com.lormelia.prontorider.adapter.OrderDetailIssueAdapter;
import com.lormelia.prontorider.io.NotificationsListenerService;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.model.GeneralIssue;
import com.lormelia.prontorider.model.RiderProfile;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class OrderDetailsActivity extends Activity {

    /**
     * The back button goes to NavigationHandler or just closes the screen; the two call buttons
     * open the dialer with the number currently shown for that side.
     */
    private ImageView backButton,callPickupButton,callDropoffButton;
    /**
     * The container layouts are shown or hidden by order stage and by the history mode;
     * pickupContainerLayout is the tappable header that toggles pickupContainer.
     */
    private LinearLayout pickupContainer, pickupContainerLayout,dropoffContainer, arrivedTimeContainer,droppedTimeContainer,pickupCallLayout,dropoffCallLayout;
    /**
     * The rider types the collected cash amounts here; each field must be non-empty before its
     * pickup or delivery slider will post.
     */
    private EditText pickupCashField,dropoffCashField;
    private OpenSansboldTextView reportPickupIssueButton,reportDropoffIssueButton,reportAnyIssueButton;

    /**
     * orderId is used only for fetching the order and for issue reports, while ticketId goes into
     * every POST path. The two cash strings come from intent extras with minus signs removed and
     * are only displayed.
     */
    private String orderId,ticketId,pickupCash,dropoffCash;
    /**
     * Each holds the server URL of a stored signature, or an empty string when none exists;
     * showSignatureDialog compares against "" to choose between viewing and signing.
     */
    private String senderSignature,receiverSignature="";
    /**
     * Map query text built by loadOrderDetails, either a coordinate form or a landmark and area
     * form; it stays empty until the first successful load.
     */
    private String pickupLocation="",dropoffLocation="";
    /**
     * Set to "history" by the caller for a past order, which puts the whole screen into read-only
     * mode.
     */
    private String lastActivity="";
    private TextView pickupDateText,pickupAreaText,pickupLandmarkText,pickupAddress1Text,pickupAddress2Text,pickupNameText,pickupNumberText,
            dropoffDateText,dropoffAreaText,dropoffLandmarkText,dropoffAddress1Text,dropoffAddress2Text,dropoffNameText,dropoffNumberText;
    private TextView remarksText,actualPickupText,actualPickedUpText,actualDropoffText,actualDroppedOffText,pickupAmountText,dropoffAmountText;
    private ImageView pickupThumb1,pickupThumb2,pickupThumb3,dropoffThumb1,dropoffThumb2,dropoffThumb3;
    private OpenSansRegularTextView distanceText,parcelTypeText,itemNameText,clientNameText,datetimeText,orderNoText;

    /**
     * The four step sliders; each fires its action when released past the halfway mark, and
     * enabling and disabling them enforces the step order.
     */
    private SeekBar pickedUpSeekBar,deliveredSeekBar,arrivedPickupSeekBar,arrivedDropoffSeekBar;

    private ImageButton pickupSignatureButton,dropoffSignatureButton;
    private LinearLayout pickupSignatureBox,dropoffSignatureBox,reportAnyIssueLayout;

    private ImageView pickupReportImage,dropoffReportImage;

    private ImageView pickedUpIcon,dropoffIcon;

    private RecyclerView issuesRecyclerView;
    /**
     * A single list reused across reloads; it is cleared before each fetch and again inside the
     * success handler, so repeated resumes do not duplicate issues.
     */
    private final ArrayList<GeneralIssue> orderIssues = new ArrayList<>();
    private OrderDetailIssueAdapter issuesAdapter;

    /**
     * Compresses the bitmap to JPEG at full quality and returns its bytes as Base64 text.
     * Base64.DEFAULT wraps lines, so the string contains newlines. uploadSignature sends the
     * result as the "image" parameter.
     */
    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String base64String = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return base64String;
    }

    /**
     * Asynchronous GET of the order; all view updates happen in the callback. onResume calls it,
     * so it runs on every return to the screen.
     */
    private void loadOrderDetails() {
        HashMap<String, String> params = new HashMap<>();
        orderIssues.clear();
        // The path is the order id appended to "rider/order/"; params is empty, so nothing besides
        // the path identifies the order.
        ApiClient.getInstance().get(this, "rider/order/" + orderId, params, new ApiCallback() {
            @Override
            public void onError(String error) {
                // On failure only a toast is shown; views keep whatever the previous successful
                // load put in them.
                Toast.makeText(OrderDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    orderIssues.clear();
                    // getJSONObject and getJSONArray throw when "items" or "issues" is missing,
                    // which jumps straight to the catch at the bottom before any view is touched.
                    JSONObject result = new JSONObject(response);
                    JSONObject item = result.getJSONObject("items");
                    JSONArray issues=result.getJSONArray("issues");

                    // The issue list is only ever made visible here, never hidden, so it keeps the
                    // layout's initial visibility until an order with issues loads.
                    if(issues.length()>0){
                        issuesRecyclerView.setVisibility(View.VISIBLE);
                    }

                    for(int i=0;i<issues.length();i++) {
                        JSONObject issue = issues.getJSONObject(i);
                        // getString throws on a missing key, so one incomplete issue aborts the
                        // rest of this handler through the JSONException catch.
                        String date = issue.getString("datetime");
                        String reasonName = issue.getString("reason");
                        String delay = issue.getString("delay_time_mins");
                        String comment = issue.getString("comment");
                        date = AppState.formatDateTime(date);
                        // The delay is shown with a prefix, for example "15" becomes "Delay: 15";
                        // the last two constructor arguments are passed empty.
                        GeneralIssue issuesModel = new GeneralIssue(date, reasonName, "Delay: " + delay, comment,"", "");
                        orderIssues.add(issuesModel);
                    }

                    // The adapter is handed the refreshed list and reattached on every load.
                    issuesAdapter.setItems(orderIssues);
                    issuesRecyclerView.setAdapter(issuesAdapter);

                    // The scheduled pickup time is displayed as received, without
                    // AppState.formatDateTime, unlike the drop-off time further down.
                    String datetime = item.optString("order_picked_up_time");
                    String area = item.optString("pickup_location_area","");
                    String landmark = item.optString("pickup_location_landmark","");
                    String address1 = item.optString("pickup_location_address1","");
                    String bldg = item.optString("pickup_location_building_name","");
                    String address2 = item.optString("pickup_location_address2","");
                    String name = item.optString("pickup_location_name","");
                    String number = item.optString("pickup_location_phone");
                    // A missing coordinate defaults to 0.0, which the location code below treats
                    // as "no coordinates".
                    Double pickupLat =item.optDouble("pickup_location_lat",0.0);
                    Double pickupLon =item.optDouble("pickup_location_lon",0.0);
                    // optInt yields 0 when the key is absent, and 0 matches no case in the switch
                    // below, so no thumb changes.
                    int pickupThumbs =item.optInt("pickup_thumbs_up");
                    int dropoffThumbs = item.optInt("dropoff_thumbs_up");
                    String remarks =item.optString("remarks");
                    String distance =item.optString("order_distance");
                    String parcelType =item.optString("parcel_type_name");
                    String itemName =item.optString("item_name");
                    String clientName =item.optString("client_name");
                    String datetimeset =item.optString("datetimeset");
                    String no =item.optString("unique_id");
                    // Signature parts
                    senderSignature = item.optString("sender_signature");
                    receiverSignature = item.optString("receiver_signature");
                    boolean senderSignatureNeeded = item.optBoolean("pickup_signature_needed");
                    boolean receiverSignatureNeeded = item.optBoolean("dropoff_signature_needed");

                    // Thumbs ups
                    switch (pickupThumbs){
                        // Counts 1 to 3 turn that many leading pickup thumbs blue, for example 2
                        // lights thumb1 and thumb2. Other values change nothing, and nothing here
                        // resets a thumb to its unlit image.
                        case 1:
                            pickupThumb1.setImageDrawable((getResources().getDrawable(R.drawable.thumbblue)));
                            break;
                        case 2:
                            pickupThumb1.setImageDrawable((getResources().getDrawable (R.drawable.thumbblue)));
                            pickupThumb2.setImageDrawable((getResources().getDrawable(R.drawable.thumbblue)));
                            break;
                        case 3:
                            pickupThumb1.setImageDrawable((getResources().getDrawable(R.drawable.thumbblue)));
                            pickupThumb2.setImageDrawable((getResources().getDrawable(R.drawable.thumbblue)));
                            pickupThumb3.setImageDrawable((getResources().getDrawable(R.drawable.thumbblue)));
                            break;
                    }

                    switch (dropoffThumbs){
                        // Same rule for the drop-off thumbs: count N lights the first N of the
                        // three.
                        case 1:
                            dropoffThumb1.setImageDrawable((getResources().getDrawable(R.drawable.thumbblue)));
                            break;
                        case 2:
                            dropoffThumb1.setImageDrawable((getResources().getDrawable(R.drawable.thumbblue)));
                            dropoffThumb2.setImageDrawable((getResources().getDrawable(R.drawable.thumbblue)));
                            break;
                        case 3:
                            dropoffThumb1.setImageDrawable((getResources().getDrawable(R.drawable.thumbblue)));
                            dropoffThumb2.setImageDrawable((getResources().getDrawable(R.drawable.thumbblue)));
                            dropoffThumb3.setImageDrawable((getResources().getDrawable(R.drawable.thumbblue)));
                            break;
                    }


                    // The signature box and its button are looked up only when the server asks for
                    // a signature. The box is shown and wired here but never hidden by this code.
                    if(senderSignatureNeeded){
                        pickupSignatureBox = findViewById(R.id.pu_signature_confirmation_box);
                        pickupSignatureButton = findViewById(R.id.pickup_signature_button);
                        pickupSignatureBox.setVisibility(View.VISIBLE);
                        pickupSignatureButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showSignatureDialog("sender_signature");
                            }
                        });
                    }

                    // Receiver side of the same rule; the button opens the dialog with the
                    // "receiver_signature" type, which selects the field and the upload path
                    // segment.
                    if(receiverSignatureNeeded){
                        dropoffSignatureBox = findViewById(R.id.do_signature_confirmation_box);
                        dropoffSignatureButton = findViewById(R.id.dropoff_signature_button);
                        dropoffSignatureBox.setVisibility(View.VISIBLE);
                        dropoffSignatureButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showSignatureDialog("receiver_signature");
                            }
                        });
                    }
                    datetimeset = AppState.formatDateTime(datetimeset);

                    pickupDateText.setText(datetime);
                    pickupAreaText.setText(area);
                    pickupLandmarkText.setText(landmark);
                    // Joins building, address1 and address2 with bare commas, for example "Tower
                    // A,Street 5,Block 2". An empty part leaves an empty segment, such as ",Street
                    // 5,Block 2". The separate address2 view is filled but hidden.
                    pickupAddress1Text.setText(bldg+","+address1+","+address2);
                    pickupAddress2Text.setText(address2);
                    pickupAddress2Text.setVisibility(View.GONE);
                    pickupNameText.setText(name);
                    pickupNumberText.setText(number);
                    remarksText.setText(remarks);
                    distanceText.setText(distance+" km");
                    parcelTypeText.setText(parcelType);
                    itemNameText.setText(itemName);
                    clientNameText.setText(clientName);
                    datetimeText.setText(datetimeset);
                    orderNoText.setText(no);

                    // The amounts shown come from the intent extras read in onCreate, not from
                    // this response.
                    pickupAmountText.setText("(Rs. "+pickupCash+")");
                    dropoffAmountText.setText("(Rs. "+dropoffCash+")");

                    String dropoffDatetime = item.optString("order_droped_off_time");
                    String dropoffArea = item.optString("dropoff_location_area","");
                    String dropoffLandmark = item.optString("dropoff_location_landmark","");
                    String dropoffAddress1 = item.optString("dropoff_location_address1","");
                    String dropoffBldg = item.optString("dropoff_location_building_name","");
                    String dropoffAddress2 = item.optString("dropoff_location_address2","");
                    String dropoffName = item.optString("dropoff_location_name","");
                    String dropoffNumber = item.optString("dropoff_location_phone","");
                    String pickupARTime = item.optString("pickup_arrived","");
                    String pickupAPTime = item.optString("rider_pickedup_settime","");
                    String dropARTime = item.optString("dropoff_arrived","");
                    String dropAPTime = item.optString("rider_delivered_settime","");
                    Double dropoffLat = item.optDouble("dropoff_location_lat",0.0);
                    Double dropoffLon = item.optDouble("dropoff_location_lon",0.0);

                    dropoffDatetime = AppState.formatDateTime(dropoffDatetime);
                    dropoffDateText.setText(dropoffDatetime);
                    dropoffAreaText.setText(dropoffArea);
                    dropoffLandmarkText.setText(dropoffLandmark);
                    // Drop-off uses " , " with spaces as its separator, unlike the pickup line
                    // above.
                    dropoffAddress1Text.setText(dropoffBldg+" , "+dropoffAddress1+" , "+dropoffAddress2);
                    dropoffAddress2Text.setText(dropoffAddress2);
                    dropoffAddress2Text.setVisibility(View.GONE);
                    dropoffNameText.setText(dropoffName);
                    dropoffNumberText.setText(dropoffNumber);

                    // The four actual times are passed through AppState.formatDateTime before
                    // display.
                    actualPickupText.setText(AppState.formatDateTime(pickupARTime));
                    actualPickedUpText.setText(AppState.formatDateTime(pickupAPTime));
                    actualDropoffText.setText(AppState.formatDateTime(dropARTime));
                    actualDroppedOffText.setText(AppState.formatDateTime(dropAPTime));

                    // These two server timestamps, together with the two arrival times, choose the
                    // stage branches below.
                    String deliveredTime = item.optString("rider_delivered_time");
                    String pickedUpTime = item.optString("rider_pickedup_time");

                    // Use the pickup coordinates if they exist, otherwise fall back to the address
                    if(!pickupLat.equals(0.0) && !pickupLon.equals(0.0)) {
                        // Pickup coordinates exist
                        pickupLocation = "loc:" + pickupLat.toString() + "," + pickupLon.toString();

                    } else {
                        // Pickup coordinates do not exist
                        pickupLocation = landmark;
                        // This fallback runs when either coordinate is exactly 0.0. The landmark
                        // is followed by ", " only when non-empty, then the area and a fixed city
                        // name. For example, landmark "Near Park" and area "Saddar" give "Near
                        // Park, Saddar, " plus the city. With both coordinates non-zero, the
                        // branch above yields "loc:24.8,67.0" instead.
                        if(!pickupLocation.equals("")){
                            pickupLocation = pickupLocation + ", ";
                        }
                        pickupLocation = pickupLocation + area + ", Karachi";
                    }

                    // Use the dropoff coordinates if they exist, otherwise fall back to the address
                    if(!dropoffLat.equals(0.0) && !dropoffLon.equals(0.0)) {
                        // Dropoff coordinates exist
                        dropoffLocation = "loc:" + dropoffLat.toString() + "," + dropoffLon;

                    } else {
                        // Dropoff coordinates do not exist
                        dropoffLocation = dropoffLandmark;
                        // Same fallback for drop-off, using its own landmark, area and
                        // coordinates.
                        if(!dropoffLocation.equals("")){
                            dropoffLocation = dropoffLocation + ", ";
                        }
                        dropoffLocation = dropoffLocation + dropoffArea + ", Karachi";
                    }

                    // Disable all seek bars at the start
                    arrivedPickupSeekBar.setEnabled(false);
                    // Together with the line above, this resets the screen to the completed-order
                    // look: every slider disabled and full, and every action area and report
                    // control hidden. The stage branches below reopen only what the current stage
                    // needs, so a delivered order keeps this state.
                    pickedUpSeekBar.setEnabled(false);
                    arrivedDropoffSeekBar.setEnabled(false);
                    deliveredSeekBar.setEnabled(false);

                    arrivedPickupSeekBar.setProgress(100);
                    pickedUpSeekBar.setProgress(100);
                    arrivedDropoffSeekBar.setProgress(100);
                    deliveredSeekBar.setProgress(100);

                    pickupContainer.setVisibility(View.GONE);
                    dropoffContainer.setVisibility(View.GONE);

                    reportPickupIssueButton.setVisibility(View.GONE);
                    reportDropoffIssueButton.setVisibility(View.GONE);
                    reportAnyIssueLayout.setVisibility(View.GONE);
                    pickupReportImage.setVisibility(View.GONE);
                    dropoffReportImage.setVisibility(View.GONE);
                    // If has not been picked up, enable pickup seekbar
                    if (pickedUpTime.contains("null")) {
                        // If has not arrived for pickup, enable arrive for pickup seekbar
                        if (pickupARTime.contains("null")) {
                            // Stage test: a timestamp whose text contains "null" counts as not yet
                            // happened, relying on a JSON null arriving through optString as the
                            // text "null". A missing key gives "", which counts as done. Here the
                            // order is not picked up and the rider has not arrived at pickup, so
                            // only the arrive-for-pickup slider is live.
                            pickedUpIcon.setImageDrawable((getResources().getDrawable(R.drawable.order_pending)));
                            arrivedPickupSeekBar.setEnabled(true);
                            arrivedPickupSeekBar.setProgress(0);
                        } else {
                            // Arrived but not picked up: the pickup slider becomes live, while the
                            // arrival slider stays disabled at full from the reset.
                            pickedUpSeekBar.setEnabled(true);
                        }
                        // The pickup slider is emptied in both sub-cases, but it stays disabled
                        // until notifyPickupArrived succeeds when the rider has not yet arrived.
                        pickedUpSeekBar.setProgress(0);

                        // The pickup action area opens, and the drop-off one opens too so its
                        // issue report controls are reachable before pickup.
                        pickupContainer.setVisibility(View.VISIBLE);

                        pickupReportImage.setVisibility(View.VISIBLE);

                        // And can report dropoff issue
                        dropoffContainer.setVisibility(View.VISIBLE); // Must set to visible to be able to report issue!

                        reportPickupIssueButton.setVisibility(View.VISIBLE);
                        reportDropoffIssueButton.setVisibility(View.VISIBLE);
                        reportAnyIssueLayout.setVisibility(View.VISIBLE);

                        dropoffReportImage.setVisibility(View.VISIBLE);
                        // The drop-off sliders are emptied but stay disabled. A successful pickup
                        // closes the screen, so they become live only on a later load, through the
                        // next branch.
                        arrivedDropoffSeekBar.setProgress(0);
                        deliveredSeekBar.setProgress(0);
                        dropoffIcon.setImageDrawable((getResources().getDrawable(R.drawable.order_pending)));

                    } else if (deliveredTime.contains("null")) {
                        // If has not arrived for dropoff, enable arrive for dropoff seekbar
                        if (dropARTime.contains("null")) {
                            // Picked up and not yet arrived at drop-off: only the
                            // arrive-for-drop-off slider is live.
                            arrivedDropoffSeekBar.setEnabled(true);
                            arrivedDropoffSeekBar.setProgress(0);
                            dropoffIcon.setImageDrawable((getResources().getDrawable(R.drawable.order_pending)));
                        } else {
                            // Arrived at drop-off: the delivered slider becomes live, while the
                            // arrival slider stays full and disabled.
                            deliveredSeekBar.setEnabled(true);
                        }
                        // The delivered slider is emptied in both sub-cases, but it is enabled
                        // only in the already-arrived case or after notifyDropoffArrived succeeds.
                        deliveredSeekBar.setProgress(0);
                        dropoffContainer.setVisibility(View.VISIBLE);

                        reportDropoffIssueButton.setVisibility(View.VISIBLE);

                        dropoffReportImage.setVisibility(View.VISIBLE);

                        reportAnyIssueLayout.setVisibility(View.VISIBLE);

                        dropoffIcon.setImageDrawable((getResources().getDrawable(R.drawable.order_pending)));
                    }
                    // History mode runs last, so it overrides whatever the stage branches opened.
                    // It also shows the two actual-time containers, which nothing else in this
                    // file makes visible.
                    if(lastActivity.equals("history")){
                        // Historical order
                        pickupContainer.setVisibility(View.GONE);
                        dropoffContainer.setVisibility(View.GONE);
                        droppedTimeContainer.setVisibility(View.VISIBLE);
                        arrivedTimeContainer.setVisibility(View.VISIBLE);

                        reportPickupIssueButton.setVisibility(View.GONE);
                        reportDropoffIssueButton.setVisibility(View.GONE);
                        reportAnyIssueLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The exception text itself is shown to the rider. Views updated before the
                    // failing line keep their new values.
                    Toast.makeText(OrderDetailsActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Posts the encoded signature to a path made of the ticket id and the signature type. On
     * success, the "data" URL replaces the matching field, so the next dialog for that type shows
     * the stored image. On failure the field is unchanged, and the dialog offers the signing pad
     * again.
     */
    private void uploadSignature(Bitmap signature, String ticketId, final String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("image",encodeBitmap(signature));
        ApiClient.getInstance().post(this, "rider/signature_upload/" + ticketId + "/" + type, params,new ApiCallback() {
            @Override
            public void onError(String error) {
                System.out.println(error);
                // The raw error string is both printed and shown in a long toast.
                Toast.makeText(OrderDetailsActivity.this,String.valueOf(error),Toast.LENGTH_LONG).show();
            }
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    String uri = result.getString("data");
                    // Only the two known type strings update a field; any other type discards the
                    // returned URL.
                    if(type.equals("sender_signature")) {
                        senderSignature = uri;
                    }else if(type.equals("receiver_signature")){
                        receiverSignature = uri;
                    }
                } catch (JSONException e) {
                    Toast.makeText(OrderDetailsActivity.this,"Unable to save signature",Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Arrived for dropoff
     * @param ticketId
     */
    private void notifyDropoffArrived(String ticketId) {
        // The notes dialog is shown before the request is sent and does not depend on its result;
        // it returns at once when the remarks are too short.
        showOrderNotesDialog();
        HashMap<String, String> params = new HashMap<>();

        // Without a location fix, lat and lon are still sent, as empty strings.
        if (AppState.lastLatitude != null && AppState.lastLongitude != null) {
            params.put("lat", String.valueOf(AppState.lastLatitude));
            params.put("lon", String.valueOf(AppState.lastLongitude));

        } else { // Mock values
            params.put("lat", "");
            params.put("lon", "");
        }
        ApiClient.getInstance().post(this, "rider/dropoff_arrived/" + ticketId, params, new ApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(OrderDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                // On failure the slider is re-enabled and emptied so the rider can slide again;
                // the onStopTrackingTouch handler has already disabled it.
                arrivedDropoffSeekBar.setEnabled(true);
                arrivedDropoffSeekBar.setProgress(0);
            }

            @Override
            public void onSuccess(String response) {

                // Advances the workflow in place without reloading: arrival is locked and the
                // delivered slider becomes live.
                arrivedDropoffSeekBar.setEnabled(false);
                deliveredSeekBar.setEnabled(true);
                Toast.makeText(OrderDetailsActivity.this, "Arrived for dropoff!", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Confirm dropoff
     * @param ticketId
     */
    private void dropOff(String ticketId) {
        HashMap<String, String> params = new HashMap<>();
        // The cash field text is sent exactly as typed; the slider handler has already ensured it
        // is non-empty. "person" is always sent empty.
        params.put("cash_amount", dropoffCashField.getText().toString());
        params.put("person", "");
        if (AppState.lastLatitude != null && AppState.lastLongitude != null) {
            params.put("lat", String.valueOf(AppState.lastLatitude));
            params.put("lon", String.valueOf(AppState.lastLongitude));
        } else { // Mock values
            params.put("lat", "");
            params.put("lon", "");
        }
        ApiClient.getInstance().post(this, "rider/dropoff/" + ticketId, params, new ApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(OrderDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                // Re-enables and empties the delivered slider so the step can be retried.
                deliveredSeekBar.setEnabled(true);
                deliveredSeekBar.setProgress(0);
            }

            @Override
            public void onSuccess(String response) {
                Toast.makeText(OrderDetailsActivity.this, "Dropped off!", Toast.LENGTH_SHORT).show();
                // A successful drop-off closes the screen; nothing here refreshes it.
                finish();

            }
        });
    }

    /**
     * Confirm pickup
     * @param ticketId
     */
    private void pickUp(String ticketId) {
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf on the Editable gives the same text as toString; the slider handler has
        // already required it to be non-empty.
        params.put("cash_amount", String.valueOf(pickupCashField.getText()));
        params.put("person", "");
        if (AppState.lastLatitude != null && AppState.lastLongitude != null) {
            params.put("lat", String.valueOf(AppState.lastLatitude));
            params.put("lon", String.valueOf(AppState.lastLongitude));
        } else { // Mock values
            params.put("lat", "");
            params.put("lon", "");
        }
        ApiClient.getInstance().post(this, "rider/pickedup/" + ticketId, params, new ApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(OrderDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                // Failure undoes the slider's locked state so the rider can retry.
                pickedUpSeekBar.setEnabled(true);
                pickedUpSeekBar.setProgress(0);
            }

            @Override
            public void onSuccess(String response) {
                Toast.makeText(OrderDetailsActivity.this, "Picked up!", Toast.LENGTH_SHORT).show();
                // Closing on success means the drop-off stage is shown only when the order is
                // opened again.
                finish();

            }
        });
    }

    /**
     * Arrived for pickup
     * @param ticketId
     */
    private void notifyPickupArrived(String ticketId) {
        // Same sequence as notifyDropoffArrived: notes first, then the POST with the location or
        // empty strings.
        showOrderNotesDialog();
        HashMap<String, String> params = new HashMap<>();
        if (AppState.lastLatitude != null && AppState.lastLongitude != null) {
            params.put("lat", String.valueOf(AppState.lastLatitude));
            params.put("lon", String.valueOf(AppState.lastLongitude));

        } else { // Mock values
            params.put("lat", "");
            params.put("lon", "");
        }
        ApiClient.getInstance().post(this, "rider/pickup_arrived/" + ticketId, params, new ApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(OrderDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                arrivedPickupSeekBar.setEnabled(true);
                arrivedPickupSeekBar.setProgress(0);
            }

            @Override
            public void onSuccess(String response) {

                // Success locks the arrival slider and makes the pickup slider live without a
                // reload.
                arrivedPickupSeekBar.setEnabled(false);
                pickedUpSeekBar.setEnabled(true);
                Toast.makeText(OrderDetailsActivity.this, "Arrived for pickup!", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * The type string, "sender_signature" or "receiver_signature", selects which stored URL to
     * show and is passed unchanged to uploadSignature as a path segment.
     */
    private void showSignatureDialog(String type){
        final Dialog signatureDialog = new Dialog(this);
        signatureDialog.setContentView(R.layout.popupsignatureconfirmation);
        signatureDialog.setCancelable(true);

        final SignatureView signatureView = signatureDialog.findViewById(R.id.signature);

        Button clearSignatureButton = signatureDialog.findViewById(R.id.clear_signature);
        final Button cancelSignatureButton = signatureDialog.findViewById(R.id.cancel_signature);
        final Button saveSignatureButton = signatureDialog.findViewById(R.id.save_signature);

        // For displaying previously signed signatures
        final ImageView signatureImage = signatureDialog.findViewById(R.id.see_signature);

        final TextView explainerText = signatureDialog.findViewById(R.id.signature_explainer);

        // A type other than the two known strings leaves this empty, which opens the signing pad.
        String signature = "";

        if(type.equals("sender_signature")) {
            signature=senderSignature;
        }else if(type.equals("receiver_signature")){
            signature=receiverSignature;
        }

        // Show / hide image
        if(!signature.equals("")){
            // A stored signature gives a read-only view: the pad is hidden, save is hidden, and
            // Glide loads the URL into the image view.
            cancelSignatureButton.setText("Close");
            signatureView.setVisibility(View.INVISIBLE);
            signatureImage.setVisibility(View.VISIBLE);
            saveSignatureButton.setVisibility(View.INVISIBLE);
            explainerText.setText("");
            Glide.with(this).load(signature).into(signatureImage);
        } else {
            cancelSignatureButton.setText("Cancel");
            signatureView.setVisibility(View.VISIBLE);
            signatureImage.setVisibility(View.INVISIBLE);
            saveSignatureButton.setVisibility(View.VISIBLE);
            explainerText.setText("Please sign below");
        }

        // Clear wipes the pad and switches back to signing mode even when a stored image was being
        // viewed, which is how a signature can be replaced.
        clearSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clearCanvas();
                signatureView.setVisibility(View.VISIBLE);
                signatureImage.setVisibility(View.INVISIBLE);
                cancelSignatureButton.setText("Cancel");
                saveSignatureButton.setVisibility(View.VISIBLE);
            }
        });
        // The save listener reads the type through this copy.
        final String type_ = type;
        // Save button, send request to backend
        saveSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever is on the pad is uploaded, including a blank canvas. The dialog closes
                // immediately, and the upload result arrives later through uploadSignature's
                // callback.
                Bitmap signature = signatureView.getSignatureBitmap();
                uploadSignature(signature,ticketId,type_);
                signatureDialog.dismiss();

            }
        });
        cancelSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel closes the dialog without uploading anything.
                signatureDialog.cancel();
            }
        });
        signatureDialog.show();
    }

    /**
     * Show notes before pickup / dropoff
     */
    private void showOrderNotesDialog() {
        // Notes shorter than five characters are skipped; for example "n/a" (3) shows nothing,
        // while "Fragile" (7) opens the dialog. The text comes from remarksText, so it reflects
        // the last successful load.
        if (remarksText.getText().length() < 5) {
            return;
        }

        final Dialog ordernotes = new Dialog(this);
        ordernotes.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ordernotes.setContentView(R.layout.ordernotes);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        Objects.requireNonNull(ordernotes.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back and outside taps are ignored and only the Done button closes it.
        ordernotes.setCancelable(false);
        TextView notes = ordernotes.findViewById(R.id.order_notes);
        notes.setText(remarksText.getText());
        Button ordernotedone = ordernotes.findViewById(R.id.btn_done);
        ordernotedone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ordernotes.dismiss();
            }
        });
        ordernotes.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the stage and the issue list after returning from
        // the issue screens or a dialer.
        loadOrderDetails();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // Stops the notification bell sound if it is playing when the order is opened.
        if(NotificationsListenerService.bellPlayer != null){
            NotificationsListenerService.bellPlayer.stop();
        }
        // On API 21 and above the status bar is drawn by the app and set to black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }

        // The map views are locals, captured by their listeners and the header toggle below.
        ImageView pickupMap = findViewById(R.id.pickup_map);
        ImageView dropoffMap = findViewById(R.id.dropoff_map);
        pickupCallLayout = findViewById(R.id.linearpickupcall);
        dropoffCallLayout = findViewById(R.id.lineardropoffcall);
        pickupContainer = findViewById(R.id.pickup_container);
        pickupContainerLayout = findViewById(R.id.container_pickup);
        dropoffContainer = findViewById(R.id.dropoff_container);
        arrivedTimeContainer = findViewById(R.id.showactualarrivetime);
        droppedTimeContainer = findViewById(R.id.showactualdroptime);

        pickupThumb1 = findViewById(R.id.thumb1);
        pickupThumb2 = findViewById(R.id.thumb2);
        pickupThumb3 = findViewById(R.id.thumb3);
        dropoffThumb1 = findViewById(R.id.dropthumb1);
        dropoffThumb2 = findViewById(R.id.dropthumb2);
        dropoffThumb3 = findViewById(R.id.dropthumb3);


        // orderId and ticketId are read without checks; both end up in request paths.
        orderId = getIntent().getStringExtra("id");
        ticketId = getIntent().getStringExtra("ticket_id");
        // Without the extra, lastActivity keeps its "" default, which means live mode.
        if(getIntent().hasExtra("last_activity")) {
            lastActivity = getIntent().getStringExtra("last_activity");
        }
        if(getIntent().hasExtra("pickup_cash")){
            // Minus signs are stripped for display, for example "-350" becomes "350".
            // requireNonNull throws if the extra exists but holds no string.
            pickupCash =Objects.requireNonNull(getIntent().getStringExtra("pickup_cash")).replace("-","");
        }
        if(getIntent().hasExtra("dropoff_cash")){
            dropoffCash =Objects.requireNonNull(getIntent().getStringExtra("dropoff_cash")).replace("-","");
        }

        // History mode hides the map buttons, call rows and action containers; loadOrderDetails
        // repeats part of this after each fetch.
        if(lastActivity.equals("history")){

            pickupMap.setVisibility(View.GONE);
            dropoffMap.setVisibility(View.GONE);
            pickupCallLayout.setVisibility(View.GONE);
            dropoffCallLayout.setVisibility(View.GONE);
            pickupContainer.setVisibility(View.GONE);
            dropoffContainer.setVisibility(View.GONE);
        }
        backButton = findViewById(R.id.backfromorderdetail);
        callPickupButton= findViewById(R.id.callpickup);
        callDropoffButton= findViewById(R.id.calldropoff);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // When AppState.currentScreen is "Home", which requires it to be non-null, the rider
              // profile is rebuilt from the "ProntoRider" preferences before NavigationHandler is
              // started. Otherwise the screen just closes.
              if(AppState.currentScreen.equals("Home"))
               {
                   SharedPreferences rider_profile = getSharedPreferences("ProntoRider", Context.MODE_PRIVATE);

                   String rider_user_id = rider_profile.getString("userid", null);

                    AppState.rider = new RiderProfile();

                    AppState.rider.setUserId(rider_user_id);
                    AppState.rider.setUsername(rider_profile.getString("username", null));
                    AppState.rider.setSessionToken(rider_profile.getString("token", null));
                    AppState.rider.setName(rider_profile.getString("name", null));
                    AppState.rider.setProfileImage(rider_profile.getString("rider_profile_image", null));
                    // Missing preferences fall back to the defaults given here, for example a
                    // status of "Registered" and empty contact fields.
                    AppState.rider.setLanguage(rider_profile.getString("language", "Change to English Language"));
                    AppState.rider.setStatus(rider_profile.getString("status", "Registered"));
                    AppState.rider.setPhone(rider_profile.getString("phone", ""));
                    AppState.rider.setEmail(rider_profile.getString("email", ""));
                    AppState.rider.setAddress(rider_profile.getString("address", ""));
                    AppState.rider.setArea(rider_profile.getString("area", ""));
                    AppState.rider.setBlockForNonSettlement(rider_profile.getString("block_for_non_settlement", ""));

                    // The stored "isOnline" flag, default false, sets the rebuilt profile's online
                    // state.
                    if (rider_profile.getBoolean("isOnline", false)) {
                        AppState.rider.setOnline();
                    } else {
                        AppState.rider.setOffline();
                    }
                    Intent intent = new Intent(com.lormelia.prontorider.OrderDetailsActivity.this, NavigationHandler.class);
                    startActivity(intent);
                    finish();
                   Toast.makeText(OrderDetailsActivity.this,"home",Toast.LENGTH_SHORT).show();
                }
               else
             finish();
            }
        });

        pickupCashField = findViewById(R.id.pickup_cash);
        dropoffCashField = findViewById(R.id.dropoff_cash);

        reportPickupIssueButton = findViewById(R.id.report_pickupissue);
        reportDropoffIssueButton = findViewById(R.id.report_dropoffissue);
        reportAnyIssueButton = findViewById(R.id.report_anyissue);
        reportAnyIssueLayout = findViewById(R.id.report_anyissue_layout);

        pickupReportImage = findViewById(R.id.imgpickupreport);
        dropoffReportImage = findViewById(R.id.imgdropoffreport);

        pickedUpIcon = findViewById(R.id.img_picked_ico);
        dropoffIcon = findViewById(R.id.img_dropoff_ico);
        // Only the layout manager and adapter are prepared here; loadOrderDetails supplies the
        // items and attaches the adapter.
        issuesRecyclerView=findViewById(R.id.rec_orderdetailissues);
        issuesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        issuesAdapter=new OrderDetailIssueAdapter();

        // Each report button writes the shared AppState issue fields before starting the issue
        // screen, with instanceId cleared; the category matches the tab extra.
        reportPickupIssueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailsActivity.this,IssuesListActivity.class);
                intent.putExtra("tab","pickup");
                intent.putExtra("order_num", orderId);
                AppState.issueType="Order";
                AppState.category="pickup";
                AppState.instanceId="";
                startActivity(intent);
            }
        });

        reportDropoffIssueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailsActivity.this,IssuesListActivity.class);
                intent.putExtra("tab","dropoff");
                intent.putExtra("order_num", orderId);
                AppState.issueType="Order";
                AppState.category="dropoff";
                AppState.instanceId="";
                startActivity(intent);
            }
        });

        // The general report sets issueType and clears instanceId but leaves AppState.category as
        // it was.
        reportAnyIssueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailsActivity.this,IssuesActivity.class);
                intent.putExtra("order_num", orderId);
                AppState.issueType="Order";
                AppState.instanceId="";
                startActivity(intent);
            }
        });


        // Tapping the pickup header toggles the pickup action area; in history mode it instead
        // hides everything again.
        pickupContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(lastActivity.equals("history")){
                    pickupMap.setVisibility(View.GONE);
                    dropoffMap.setVisibility(View.GONE);
                    pickupCallLayout.setVisibility(View.GONE);
                    dropoffCallLayout.setVisibility(View.GONE);
                    pickupContainer.setVisibility(View.GONE);
                    dropoffContainer.setVisibility(View.GONE);

                }
                else{
                    pickupContainer.setVisibility(pickupContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        // These views are bound here, after the listeners above; onResume, which follows onCreate,
        // is the first code that fills them.
        pickupDateText = findViewById(R.id.pickup_date);
        pickupAreaText = findViewById(R.id.pickup_area);
        pickupLandmarkText = findViewById(R.id.pickup_landmark);
        pickupAddress1Text = findViewById(R.id.pickup_add_1);
        pickupAddress2Text = findViewById(R.id.pickup_add_2);
        pickupNameText = findViewById(R.id.pickup_name);
        pickupNumberText = findViewById(R.id.pickup_number);
        actualPickupText = findViewById(R.id.txtactualpickup);
        actualPickedUpText = findViewById(R.id.txtactualpickedup);
        actualDropoffText = findViewById(R.id.txtactualdropoff);
        actualDroppedOffText = findViewById(R.id.txtactualdroppedoff);



        dropoffDateText = findViewById(R.id.dropoff_date);
        dropoffAreaText = findViewById(R.id.dropoff_area);
        dropoffLandmarkText = findViewById(R.id.dropoff_landmark);
        dropoffAddress1Text = findViewById(R.id.dropoff_add_1);
        dropoffAddress2Text = findViewById(R.id.dropoff_add_2);
        dropoffNameText = findViewById(R.id.dropoff_name);
        dropoffNumberText = findViewById(R.id.dropoff_number);

        remarksText = findViewById(R.id.remarks_note);
        pickupAmountText = findViewById(R.id.orderdetailpickupamount);
        dropoffAmountText =findViewById(R.id.orderdetaildropoffamount);

        distanceText = findViewById(R.id.orderdetail_distance);
        parcelTypeText = findViewById(R.id.orderdetail_parceltype);
        itemNameText = findViewById(R.id.orderdetail_itemname);
        clientNameText = findViewById(R.id.orderdetail_clientname);
        datetimeText = findViewById(R.id.orderdetail_datetime);
        orderNoText = findViewById(R.id.orderdetail_orderno);

        pickedUpSeekBar = findViewById(R.id.order_picked_button);
        deliveredSeekBar = findViewById(R.id.order_delivered_button);

        arrivedPickupSeekBar = findViewById(R.id.order_arrived_for_pickup_button);
        arrivedDropoffSeekBar = findViewById(R.id.order_arrived_for_dropoff_button);

        // ACTION_DIAL opens the dialer with the shown number filled in, without placing the call.
        callPickupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+pickupNumberText.getText().toString()));
                startActivity(intent);
            }
        });
        callDropoffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+dropoffNumberText.getText().toString()));
                startActivity(intent);
            }
        });

        arrivedPickupSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release past the halfway mark, for example at 73, sends the arrival, snaps the
                // slider full and locks it. Releasing at 50 or below does nothing, and the slider
                // stays where it was let go.
                if (arrivedPickupSeekBar.getProgress() > 50) {
                    notifyPickupArrived(ticketId);
                    arrivedPickupSeekBar.setProgress(100);
                    arrivedPickupSeekBar.setEnabled(false);
                }
            }
        });
        pickedUpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Past halfway, a non-empty cash field is required; any text, "0" included,
                // passes. An empty field resets the slider to 0 with a prompt.
                if (pickedUpSeekBar.getProgress() > 50) {
                    if (!pickupCashField.getText().toString().equals("")) {
                        pickUp(ticketId);
                        pickedUpSeekBar.setProgress(100);
                        pickedUpSeekBar.setEnabled(false);
                    } else {
                        pickedUpSeekBar.setProgress(0);
                        Toast.makeText(OrderDetailsActivity.this, "Enter Pickup Amount", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        arrivedDropoffSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same threshold rule as the pickup arrival; notifyDropoffArrived re-enables and
                // empties the slider if the request fails.
                if (arrivedDropoffSeekBar.getProgress() > 50) {
                    arrivedDropoffSeekBar.setProgress(100);
                    notifyDropoffArrived(ticketId);
                    arrivedDropoffSeekBar.setEnabled(false);
                }
            }
        });

        deliveredSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The cash check comes before the threshold, so an empty field resets the slider
                // and prompts even when it is released below halfway.
                if (!dropoffCashField.getText().toString().equals("")) {
                    if (deliveredSeekBar.getProgress() > 50) {
                        deliveredSeekBar.setProgress(100);
                        deliveredSeekBar.setEnabled(false);
                        dropOff(ticketId);
                    }
                } else {
                    deliveredSeekBar.setProgress(0);
                    Toast.makeText(OrderDetailsActivity.this, "Enter Dropoff Amount", Toast.LENGTH_SHORT).show();
                }
            }
        });


        pickupMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location text is URL-encoded into a maps search query, so the "loc:"
                // coordinate form and the address form both work as the query. Before the first
                // successful load the query is empty.
                String pickup_url = "http://maps.google.co.in/maps?q=" + Uri.encode(pickupLocation);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(pickup_url));
                startActivity(intent);
            }
        });

        dropoffMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drop-off counterpart, using dropoffLocation.
                String dropoff_url = "http://maps.google.co.in/maps?q=" + Uri.encode(dropoffLocation);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(dropoff_url));
                startActivity(intent);
            }
        });
    }
}
