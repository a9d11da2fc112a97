package com.lormelia.prontorider;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.adapter.SettlementHistoryAdapter;
import com.lormelia.prontorider.adapter.UnsettledOrdersAdapter;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.model.SettledItem;
import com.lormelia.prontorider.model.UnsettledItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettlementWallet extends androidx.appcompat.app.AppCompatActivity {

    private RecyclerView historyRecycler;
    private LinearLayout unsettledButton,settlementHistoryButton;
    private SettlementHistoryAdapter settledAdapter;
    private UnsettledOrdersAdapter unsettledAdapter;
    private ImageView backButton;
    private ArrayList<SettledItem> settledItems;
    private ArrayList<UnsettledItem> unsettledItems;
    private String filter = "Unsettled";
    private TextView totalDueText, overdueText, penaltyText,todayText, titleText,overdueOrdersText;

    /**
     * Reloads both lists from the server. It runs on open and on every tab tap.
     */
    private void loadWallet() {

        HashMap<String, String> params = new HashMap<>();
        unsettledItems.clear();
        settledItems.clear();
        ApiClient.getInstance().get(this, "v3/rider/rider_payment_account/" + AppState.rider.getUserId(), params, new ApiCallback() {
          @Override
          public void onError(String error) {
              Toast.makeText(SettlementWallet.this, error, Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onSuccess(String response) {
              try {
                  // The lists are cleared again here, not only before the request. If two requests
                  // overlap, each response replaces the lists instead of adding to the other's
                  // rows.
                  unsettledItems.clear();
                  settledItems.clear();
                  JSONObject jsonObject = new JSONObject(response);

                  JSONObject payment_summary = jsonObject.getJSONObject("payment_summary");
                  JSONArray settelled_history = jsonObject.getJSONArray("setteled_history");
                  JSONArray unsetteled_history = jsonObject.getJSONArray("unsetteled_history");

                  String amount_overdueVal = payment_summary.getString("amount_overdue");
                  String potential_penalty_todayVal = payment_summary.getString("potential_penalty_today");
                  String total_dueVal = payment_summary.getString("total_due");
                  String totalDueOrdersVal = payment_summary.getString("total_due_orders");

                  // Keys must be present. getString throws on a missing one, and the catch below
                  // then leaves both lists empty.
                  totalDueText.setText("RS. "+total_dueVal);
                  overdueText.setText(amount_overdueVal);
                  overdueOrdersText.setText("Order: "+totalDueOrdersVal);
                  penaltyText.setText(potential_penalty_todayVal);


                  for (int i = 0; i < settelled_history.length(); i++) {
                      JSONObject jo = settelled_history.getJSONObject(i);
                      String amount = jo.getString("amount");
                      String datetime = jo.getString("datetime");
                      String cashier = jo.getString("cashier");
                      String voucher_code = jo.getString("voucher_code");
                      String formattedDateTime = AppState.formatDateTime(datetime);
                      settledItems.add(new SettledItem("Rs. "+amount,formattedDateTime,"You paid to "+cashier,"Voucher # "+voucher_code));
                  }

                  settledAdapter.setItems(settledItems);

                  for (int i = 0; i < unsetteled_history.length(); i++) {
                      JSONObject jo = unsetteled_history.getJSONObject(i);
                      String orderDateTime = jo.getString("dropoff_timestamp");
                      String orderAmount = jo.getString("amount");
                      String dropOffArea = jo.getString("drop_off_area");
                      String orderId = jo.getString("order_id");
                      String formattedDateTime = AppState.formatDateTime(orderDateTime);
                      unsettledItems.add(new UnsettledItem(formattedDateTime,"Rs. "+orderAmount,dropOffArea,orderId));
                  }

                  unsettledAdapter.setItems(unsettledItems);
                  // Any filter other than "Unsettled" shows the settled history. The tap handlers
                  // only set "Unsettled" or "Settlement".
                  historyRecycler.setAdapter(filter.equals("Unsettled") ? unsettledAdapter : settledAdapter);
              } catch (JSONException ex) {
                  ex.printStackTrace();
                  Log.e("Not available area", ex.toString());
                  Toast.makeText(SettlementWallet.this, ex.toString(), Toast.LENGTH_SHORT).show();
              }
          }
      });
    }

    /**
     * Gives a two-digit day, abbreviated month name and two-digit year. The month name follows the
     * device's default locale.
     */
    private static String buildTodayLabel() {
        SimpleDateFormat dtFormatter = new SimpleDateFormat("dd-MMM-yy");
        dtFormatter.setTimeZone(TimeZone.getDefault());
        Calendar cal = Calendar.getInstance();
        return "Today: "+dtFormatter.format(cal.getTime());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_wallet);

        unsettledButton = findViewById(R.id.btn_unsetteledOrders);
        settlementHistoryButton = findViewById(R.id.btn_settlementHistory);

        backButton = findViewById(R.id.backfromsettlement);

        historyRecycler = findViewById(R.id.settlementRecycler);
        historyRecycler.setLayoutManager((new LinearLayoutManager(this)));

        settledItems = new ArrayList<>();
        unsettledItems = new ArrayList<>();

        settledAdapter = new SettlementHistoryAdapter();
        unsettledAdapter = new UnsettledOrdersAdapter(this);

        titleText = findViewById(R.id.txtDisplay);
        totalDueText = findViewById(R.id.txtAmountOverDue);
        overdueText = findViewById(R.id.txtOverDue);
        penaltyText = findViewById(R.id.txtPotentialPlenty);
        todayText = findViewById(R.id.txtTodayDate);

        overdueOrdersText =findViewById(R.id.txtOverDueOrders);

        todayText.setText(buildTodayLabel());

        loadWallet();

        unsettledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unsettledButton.setBackground(getResources().getDrawable(R.drawable.backgroundorange));
                settlementHistoryButton.setBackground(null);
                titleText.setText("SETTLEMENT");
                // The filter is set before loadWallet, so the response picks the adapter for this
                // tab.
                filter = "Unsettled";
                loadWallet();
            }
        });
      settlementHistoryButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              unsettledButton.setBackground(null);
              settlementHistoryButton.setBackground(getResources().getDrawable(R.drawable.backgroundorange));
              titleText.setText("SETTLEMENT");
              filter = "Settlement";
              loadWallet();
          }
      });
      backButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              finish();
          }
      });
    }
}
