/*
 * Shows the rider's payment account: summary amounts plus one RecyclerView that switches between
 * settled payment history and unsettled orders. onCreate binds the views, creates both lists and
 * adapters, starts the request and reads the "button" extra that picks the first tab. The response
 * callback fills the summary, appends rows to both lists, then applies the tab chosen by
 * buttonType. After that the two tab buttons swap the adapter on the shared recycler, reusing the
 * lists the callback filled. The selected tab gets a white background and the other the
 * button_account colour. The unsettled dues layout is visible only after the unsettled tab is
 * chosen.
 */
package com.lormelia.prontorider;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.adapter.SettlementHistoryAdapter;
import com.lormelia.prontorider.adapter.UnsettledOrdersAdapter;
import com.lormelia.prontorider.model.SettledItem;
import com.lormelia.prontorider.model.UnsettledItem;
import com.lormelia.prontorider.session.AppState;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAndAccount extends androidx.appcompat.app.AppCompatActivity {
    /**
     * totalDueView and totalDueAmountView both show the same total_due value.
     */
    private TextView lastSettledAmountView, unsettledAmountView, overdueView, potentialPenaltyView, totalDueView, lastSettledDateView, totalDueAmountView;
    private Button settledButton, unsettledButton;

    private ImageView backButton;
    /**
     * Set from the "button" intent extra; the exact string "unsetteled" selects the unsettled tab
     * in the callback, and any other value selects the settled tab.
     */
    private String buttonType;
    /**
     * One recycler serves both tabs; switching tabs replaces its adapter instead of using a second
     * list view.
     */
    private RecyclerView historyRecycler;
    /**
     * Both lists are created in onCreate before the request, and the callback only appends to
     * them.
     */
    private ArrayList<SettledItem> settledItems;
    private ArrayList<UnsettledItem> unsettledItems;

    private SettlementHistoryAdapter settledAdapter;
    private UnsettledOrdersAdapter unsettledAdapter;
private RelativeLayout unsettledDuesLayout;

    // Fetch and display payment account details
    private void loadPaymentAccount() {
        HashMap<String, String> params = new HashMap<>();
        // Load the rider's payment account
        ApiClient.getInstance().get(this, "v3/rider/rider_payment_account/" + AppState.rider.getUserId(), params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
               try {
                   JSONObject rootObject=new JSONObject(response);
                   // getJSONObject and getJSONArray throw if a key is missing or has the wrong
                   // type, which skips everything left in the try; the "setteled" and "unsetteled"
                   // spellings must match the server's keys.
                   JSONObject paymentSummary = rootObject.getJSONObject("payment_summary");
                   JSONArray settledHistoryArray = rootObject.getJSONArray("setteled_history");
                   JSONArray unsettledHistoryArray = rootObject.getJSONArray("unsetteled_history");
                       rootObject.getJSONArray("your_account");

                       // getString throws on a missing key, unlike optString, so every summary
                       // field must be present for any of them to be shown.
                       String last_settled = paymentSummary.getString("last_settled");
                       String unsettled = paymentSummary.getString("unsettled");
                       String amount_overdue = paymentSummary.getString("amount_overdue");
                       String potential_penalty = paymentSummary.getString("potential_penalty_today");
                       String total_due = paymentSummary.getString("total_due");
                       String last_settled_date = paymentSummary.getString("last_settled_date");

                       lastSettledAmountView.setText("Rs. " +last_settled);
                       unsettledAmountView.setText(unsettled);
                       overdueView.setText("Rs. " + amount_overdue);
                       potentialPenaltyView.setText("Rs. " + potential_penalty);
                       totalDueView.setText("Rs. " + total_due);
                       totalDueAmountView.setText("Rs. " + total_due);
                       lastSettledDateView.setText(last_settled_date);
//      Settled history items are getting added
                       for(int i=0;i<settledHistoryArray.length();i++)
                       {JSONObject itemObject=settledHistoryArray.getJSONObject(i);

                           String amount = itemObject.getString("amount");
                           String date = itemObject.getString("datetime");
                           String cashier = itemObject.getString("cashier");
                           String voucher = itemObject.getString("voucher_code");
String formattedDateAndTime=AppState.formatDateTime(date);

settledItems.add(new SettledItem("Rs. "+amount,formattedDateAndTime,"You paid to "+cashier,"Voucher # "+voucher));
                       }

           // Attaching the settled adapter here shows the history at once; the tab branch below
           // may replace it with the unsettled adapter.
           settledAdapter.setItems(settledItems);
                       historyRecycler.setAdapter(settledAdapter);
//      Unsettled history items are getting added
                       for(int i=0;i<unsettledHistoryArray.length();i++)
                       {JSONObject itemObject=unsettledHistoryArray.getJSONObject(i);

                           String date = itemObject.getString("datetime");
                           String amount = itemObject.getString("amount");
                           String area = itemObject.getString("drop_off_area");
                           String orderNumber = itemObject.getString("order_id");
                           String formattedDateTime = AppState.formatDateTime(date);

unsettledItems.add(new UnsettledItem(formattedDateTime,"Rs. "+amount,area,orderNumber));
                       }
// The items are handed over but the adapter is not attached; only the tab logic attaches it.
unsettledAdapter.setItems(unsettledItems);
                   }catch (JSONException e)
               {
                   // Rows added before the failing entry stay in the lists, and the tab handling
                   // below still runs because it is outside this try.
                   e.printStackTrace();
                   Log.e("Not available area",e.toString());
                   Toast.makeText(PaymentAndAccount.this,e.toString(),Toast.LENGTH_SHORT).show();
               }
                       // Button background handling based on type
                       if (buttonType.equals("unsetteled")) {
                           settledButton.setBackgroundColor(getResources().getColor(R.color.button_account));
                           unsettledButton.setBackgroundColor(Color.WHITE);
                           unsettledDuesLayout.setVisibility(View.VISIBLE);
                   // Load unsettled items
                           try{
                               unsettledAdapter.setItems(unsettledItems);
                               historyRecycler.setAdapter(unsettledAdapter);
                           }catch (Exception exception){
                           }
                       } else {
                           // The dues layout is not touched here; it stays hidden from onCreate.
                           settledButton.setBackgroundColor(Color.WHITE);
                           unsettledButton.setBackgroundColor(getResources().getColor(R.color.button_account));
                   // Load settled items
                           try {
                               settledAdapter.setItems(settledItems);
                               historyRecycler.setAdapter(settledAdapter);
                           } catch (Exception exception) {
                           }
                   }
            }

            @Override
            public void onError(String error) {
                // Nothing is rendered on failure; the lists stay empty and no tab is applied.
                Toast.makeText(PaymentAndAccount.this, error, Toast.LENGTH_SHORT).show();
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_and_account);

        lastSettledAmountView = findViewById(R.id.amount_lastsettled);
        unsettledAmountView = findViewById(R.id.amount_unsettled);
        overdueView = findViewById(R.id.amount_overdue);
        potentialPenaltyView = findViewById(R.id.amount_potentialplenty);
        totalDueView = findViewById(R.id.amount_totaldue);
        totalDueAmountView = findViewById(R.id.total_dueamount);
        lastSettledDateView = findViewById(R.id.lastsettleddate);
        settledButton = findViewById(R.id.btnsetteledorder);
        unsettledButton = findViewById(R.id.btnunsetteledorder);
        backButton = findViewById(R.id.backfrompaymentdetail);
        unsettledDuesLayout = findViewById(R.id.unsetteled_dues);
        // Hidden at start; only the unsettled tab shows it.
        unsettledDuesLayout.setVisibility(View.GONE);
        historyRecycler = findViewById(R.id.recpaymentandaccount);
// Recycler view configuration
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        settledItems = new ArrayList<>();
        unsettledItems = new ArrayList<>();

        // Created before the request so the callback can fill and attach them.
        settledAdapter = new SettlementHistoryAdapter();
        unsettledAdapter = new UnsettledOrdersAdapter(this);

        loadPaymentAccount();
        // Read after the request has started; the callback checks this field when it runs.
        buttonType = getIntent().getStringExtra("button");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Reuses the current contents of unsettledItems, so tapping before the response arrives
        // shows an empty list.
        unsettledButton.setOnClickListener(v -> {
            settledButton.setBackgroundColor(getResources().getColor(R.color.button_account));
            unsettledButton.setBackgroundColor(Color.WHITE);
            unsettledDuesLayout.setVisibility(View.VISIBLE);
// Display unsettled items
            try {
                unsettledAdapter.setItems(unsettledItems);
                historyRecycler.setAdapter(unsettledAdapter);
            }catch (Exception exception){
            }

        });

        // Hides the dues layout again, so it shows only while the unsettled tab is selected.
        settledButton.setOnClickListener(v -> {
            settledButton.setBackgroundColor(Color.WHITE);
            unsettledButton.setBackgroundColor(getResources().getColor(R.color.button_account));
            unsettledDuesLayout.setVisibility(View.GONE);
// Display settled items
            try {
                settledAdapter.setItems(settledItems);
                historyRecycler.setAdapter(settledAdapter);
            }catch (Exception e){
            }
        });
    }
}
