/*
 * Shows the rider's unseen order ticket: onCreate inflates the layout, wires two map thumbnails
 * and a details button, then starts a server request for the order. The success callback reads the
 * "items" object, fills the text views and stores the order ID, ticket ID and two composed address
 * strings in fields. The click listeners read those fields only when tapped, so they act on
 * whatever the latest response stored.
 */
package com.lormelia.prontorider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormelia.prontorider.session.AppState;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTicketOverViewActivity extends Activity {
    /**
     * Map query text for the two map thumbnails, rebuilt in onSuccess from landmark and area;
     * starts as an empty string.
     */
    private String pickupAddress = "";
    private String dropoffAddress = "";
    /**
     * Order and ticket IDs from the response, forwarded as extras by the details button.
     */
    private String orderId = "";
    private String ticketId = "";

    /**
     * Sends a GET with no parameters to a path built from the rider's user ID, so AppState.rider
     * must already be set; all screen content comes from the callback.
     */
    private void loadOrderDetails() {
        HashMap<String, String> params = new HashMap<>();
        // Load the rider's unseen order
        ApiClient.getInstance().get(this, "rider/un_seen/" + AppState.rider.getUserId(), params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // getJSONObject throws if "items" is absent or not an object, which jumps to
                    // the catch; the optString reads below return an empty string for any missing
                    // key, so an absent field just shows blank.
                    JSONObject root = new JSONObject(response).getJSONObject("items");

                    // Pickup details
                    String pickupDate = root.optString("order_picked_up_time");
                    String pickupArea = root.optString("pickup_location_area");
                    String pickupLandmark = root.optString("pickup_location_landmark");
                    String pickupName = root.optString("pickup_location_name");
                    String pickupPhone = root.optString("pickup_location_phone");

                    // Dropoff details
                    String dropoffDate = root.optString("order_droped_off_time");
                    String dropoffArea = root.optString("dropoff_location_area");
                    String dropoffLandmark = root.optString("dropoff_location_landmark");
                    String dropoffName = root.optString("dropoff_location_name");
                    String dropoffPhone = root.optString("dropoff_location_phone");

                    // Get order notes and other data
                    String orderNotes = root.optString("remarks");
                    String distance = root.optString("order_distance");
                    String parcelType = root.optString("parcel_type_name");
                    String itemName = root.optString("item_name");
                    String clientName = root.optString("client_name");
                    String orderDate = root.optString("datetimeset"); // Order date

                    // Kept in fields rather than locals because the details button listener reads
                    // them later.
                    orderId = root.optString("order_id");
                    ticketId = root.optString("ticket_id"); // Get ticket ID for navigation

                    // Build addresses for map intent - use landmark and area names
                    pickupAddress = pickupLandmark;
                    dropoffAddress = dropoffLandmark;

                    if (!pickupAddress.equals("")) {
                        pickupAddress = pickupAddress + ", ";
                    }
                    if (!dropoffAddress.equals("")) {
                        dropoffAddress = dropoffAddress + ", ";
                    }

                    // The fixed city suffix narrows the map search to one city.
                    pickupAddress = pickupAddress + pickupArea + ", Karachi";
                    dropoffAddress = dropoffAddress + dropoffArea + ", Karachi";

                    // Set pickup details
                    ((TextView) findViewById(R.id.pickup_date)).setText(pickupDate);
                    ((TextView) findViewById(R.id.pickup_area)).setText(pickupArea);
                    ((TextView) findViewById(R.id.pickup_landmark)).setText(pickupLandmark);
                    ((TextView) findViewById(R.id.sender_name)).setText(pickupName);
                    ((TextView) findViewById(R.id.sender_number)).setText(pickupPhone);

                    // Set dropoff details
                    ((TextView) findViewById(R.id.dropoff_date)).setText(dropoffDate);
                    ((TextView) findViewById(R.id.dropoff_area)).setText(dropoffArea);
                    ((TextView) findViewById(R.id.dropoff_landmark)).setText(dropoffLandmark);
                    ((TextView) findViewById(R.id.receiver_name)).setText(dropoffName);
                    ((TextView) findViewById(R.id.receiver_number)).setText(dropoffPhone);

                    // Set order information
                    ((TextView) findViewById(R.id.txt_order_no)).setText(orderId);
                    ((TextView) findViewById(R.id.order_distance)).setText(distance);
                    ((TextView) findViewById(R.id.item_name)).setText(itemName);
                    ((TextView) findViewById(R.id.parcel_notes)).setText(orderNotes);
                    ((TextView) findViewById(R.id.parcel_type)).setText(parcelType);
                    ((TextView) findViewById(R.id.client_name)).setText(clientName);
                    ((TextView) findViewById(R.id.order_date)).setText(orderDate);

                } catch (JSONException e) {
                    // On a parse failure the views keep their previous content and the exception
                    // text is shown briefly.
                    e.printStackTrace();
                    Toast.makeText(OrderTicketOverViewActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                // The error string passed by the callback is shown as is; no view or field
                // changes.
                Toast.makeText(OrderTicketOverViewActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_ticket);

        // Looked up once here; the listeners below capture nothing from these views and read only
        // the fields.
        ImageView pickupMap = (ImageView)findViewById(R.id.pickup_map);
        ImageView dropoffMap = (ImageView)findViewById(R.id.dropoff_map);
        Button seeDetailsBtn = (Button)findViewById(R.id.btnSeeDetails);

        pickupMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uri.encode escapes spaces and commas so the whole address travels as the single
                // q parameter; ACTION_VIEW lets the system pick an app that handles the link.
                String uri = "http://maps.google.co.in/maps?q=" + Uri.encode(pickupAddress);

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(uri));
                startActivity(intent);
            }
        });

        dropoffMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String uri = "http://maps.google.co.in/maps?q=" + Uri.encode(dropoffAddress);

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(uri));
                startActivity(intent);
            }
        });

        seeDetailsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Navigate to OrderDetailsActivity with the order ID
                Intent i = new Intent(getApplicationContext(), OrderDetailsActivity.class);
                // The receiving activity reads these keys; status, type and f_status are sent as
                // empty strings here.
                i.putExtra("id", orderId);
                i.putExtra("status", "");
                i.putExtra("type", "");
                i.putExtra("ticket_id", ticketId); // Pass ticket ID for seeing the order
                i.putExtra("f_status", "");
                startActivity(i);
            }
        });

        // Called last, after the listeners are attached, so the callback writes into views that
        // setContentView has already created.
        loadOrderDetails();
    }
}
