package com.lormelia.prontorider;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lormelia.prontorider.adapter.OrderListAdapter;
import com.lormelia.prontorider.model.ShiftDetails;
import com.lormelia.prontorider.session.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in rider's active orders. The list is rebuilt from the server on every resume,
 * so it also refreshes after returning from OrderDetailsActivity.
 */
public class ActiveOrdersActivity extends BaseActivity {
    private TextView emptyView;
    private OrderListAdapter adapter;
    private List<ShiftDetails> orders;

    private final ApiClient api = ApiClient.getInstance();

    /**
     * Clears the rows and the empty text before the request, so stale orders or an earlier "No
     * Records Found" never show while the answer is pending.
     */
    private void loadOrders() {
        HashMap params = new HashMap();
        orders.clear();
        adapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.emmpty)).setText("");
        // The path needs AppState.rider to be set before this screen resumes; with it null,
        // getUserId() throws before any request is sent.
        api.get(this, "rider/active_orders/" + AppState.rider.getUserId(), params, new ApiCallback() {
            @Override
            public void onError(String error) {
                // On error the list is already empty from the clear above, so only the empty text
                // changes.
                emptyView = findViewById(R.id.emmpty);
                adapter.notifyDataSetChanged();
                emptyView.setText("No Records Found");
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    JSONArray messageObj = resultObj.getJSONArray("items");
                    for (int i = 0; i < messageObj.length(); i++) {
                        JSONObject obj = messageObj.getJSONObject(i);

                        // COP and COD are optional and default to 0. Every other key read with
                        // getInt or getString is required: one missing key throws and ends the
                        // loop, leaving only the orders before it.
                        int cop = 0;
                        if(obj.has("COP")){
                            cop = obj.getInt("COP");
                        }

                        int cod = 0;
                        if(obj.has("COD")){
                            cod = obj.getInt("COD");
                        }

                        ShiftDetails shiftDetails = new ShiftDetails(
                                String.valueOf(obj.getInt("ticket_id")),
                                obj.getString("order_id"),
                                obj.getString("status"),
                                obj.getString("client_name"),
                                obj.getString("sender_name"),
                                obj.getString("receiver_name"),
                                obj.getString("pickup_timestamp"),
                                obj.getString("dropoff_timestamp"),
                                obj.getString("f_status"),
                                String.valueOf(obj.getInt("delivery_type")),
                                obj.getString("delivery_type_name"),
                                obj.getString("pick_area"),
                                obj.getString("drop_off_area"),
                                String.valueOf(obj.getInt("amount")),
                                obj.getString("pickedup_time"),
                                obj.getString("delivered_time"),
                                obj.getString("delivered_time"),
                                cod,cop
                        );
                        shiftDetails.setDistance(obj.getString("distance"));
                        // Distance is required, but the four late-status fields are optional and
                        // fall back to "".
                        shiftDetails.setPickupStatus(obj.optString("pickup_status",""));
                        shiftDetails.setPickupLateTime(obj.optString("pickup_late_time",""));
                        shiftDetails.setDropoffStatus(obj.optString("dropoff_status",""));
                        shiftDetails.setDropoffLateTime(obj.optString("dropoff_late_time",""));
                        orders.add(shiftDetails);
                    }
                    // Only an empty "items" array shows the empty text; a parse failure shows the
                    // exception text in a toast instead.
                    if(messageObj.length() == 0){

                        emptyView = findViewById(R.id.emmpty);
                        emptyView.setText("No Records Found");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ActiveOrdersActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
                // Runs after the catch as well, so orders parsed before a bad item are still
                // displayed.
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        /* SOLID BLACK STATUS BAR */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ the window must draw system bar backgrounds and drop the translucent
            // flag, or setStatusBarColor has no visible effect.
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(ContextCompat.getColor(this,R.color.black));
        }

        ListView listView = findViewById(R.id.Order_list);
        // The adapter keeps this same list instance. loadOrders only clears and adds to it, never
        // reassigns it, so notifyDataSetChanged is enough to show the changes.
        orders = new ArrayList<>();
        adapter = new OrderListAdapter(this, orders);
        listView.setAdapter(adapter);

        // set on item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), OrderDetailsActivity.class);
                // Each extra is read from the order at the tapped position. Both cash values go as
                // strings: pickup_cash comes from COP and dropoff_cash from COD.
                intent.putExtra("id", orders.get(position).getOrderId());
                intent.putExtra("status", orders.get(position).getStatus());
                intent.putExtra("type", orders.get(position).getDeliveryTypeName());
                intent.putExtra("ticket_id", orders.get(position).getTicketId());
                intent.putExtra("f_status", orders.get(position).getFStatus());
                intent.putExtra("pickup_cash", String.valueOf(orders.get(position).getCop()));
                intent.putExtra("dropoff_cash", String.valueOf(orders.get(position).getCod()));
                startActivity(intent);
            }
        });

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView viewTitle = findViewById(R.id.txt_title);
        viewTitle.setText("Active Orders");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first resume after onCreate, so this is the only place orders are
        // loaded.
        loadOrders();
    }

}
