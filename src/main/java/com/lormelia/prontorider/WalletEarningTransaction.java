/*
 * Shows the wallet balance, any payout in process, and the rider's account entries split into
 * confirmed and unconfirmed tabs. onCreate builds the two lists and one adapter, wires the tab
 * buttons, and starts two GET requests through ApiClient. loadPaymentAccount sorts each entry into
 * a list by its confirmed flag and hands the adapter the list for the selected tab.
 * loadWalletSummary fills the balance views and hides the payout card when nothing is in process.
 * The selected tab is not kept in a field; it is read from whether the unconfirmed tab has a
 * background.
 */
package com.lormelia.prontorider;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.adapter.TransactionAdapter;
import com.lormelia.prontorider.model.TransactionItem;
import com.lormelia.prontorider.session.AppState;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletEarningTransaction extends AppCompatActivity {
    private TextView walletBalanceView, payoutInProcessView, payoutInProcessDateView;
    private CardView payoutLayout;

    private ImageView backButton;
    private LinearLayout confirmTab, unconfirmTab;
    private RecyclerView recyclerView;
    private TransactionAdapter adapter;
    /**
     * Both lists are owned here and refilled by loadPaymentAccount; the adapter shows one of them
     * at a time.
     */
    private ArrayList<TransactionItem> confirmedItems, unconfirmedItems;

    private void loadWalletSummary() {
        HashMap params = new HashMap();
        ApiClient.getInstance().get(this, "rider/wallet_summary/" + AppState.rider.getUserId(), params, new ApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(WalletEarningTransaction.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                try{
                    JSONObject objectDetails = new JSONObject(result);
                    String walletBalance = objectDetails.optString("available_balance");
                    String payoutInProcess = objectDetails.optString("payout_in_process", "0");
                    String payoutInProcessDate = objectDetails.optString("payout_in_process_date");

                    walletBalanceView.setText("RS. " + walletBalance);
                    payoutInProcessView.setText("RS. " + payoutInProcess);
                    payoutInProcessDateView.setText(payoutInProcessDate);
                    // Compared as text, so only exactly "0", including the fallback for a missing
                    // key, hides the card; a value such as "0.00" leaves it visible.
                    if (payoutInProcess.equals("0")) {
                        payoutLayout.setVisibility(View.GONE);
                    } else {
                        payoutLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(WalletEarningTransaction.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadPaymentAccount() {
        HashMap params = new HashMap();
        // Clearing before the request keeps a repeated load from appending entries to the previous
        // ones.
        confirmedItems.clear();
        unconfirmedItems.clear();
        ApiClient.getInstance().get(this, "v3/rider/rider_payment_account/" + AppState.rider.getUserId(), params, new ApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(WalletEarningTransaction.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    JSONArray yourAccount = resultObj.getJSONArray("your_account");

                    for(int i = 0; i < yourAccount.length(); i++) {
                        JSONObject object = yourAccount.getJSONObject(i);
                        String amount = object.getString("amount");
                        String title = object.getString("title");
                        String balance = object.getString("running_balance");
                        // Read as a string: only "1" counts as confirmed, and any other value,
                        // such as "0" or "", goes to the unconfirmed list. A missing field throws
                        // JSONException, which stops the loop and skips the adapter update below.
                        String confirmed = object.getString("confirmed");

                        if (confirmed.equals("1")) {
                            confirmedItems.add(new TransactionItem(title, amount, balance));
                        } else {
                            unconfirmedItems.add(new TransactionItem(title, amount, balance));
                        }
                    }
                    // The tab handlers give the selected tab the orange background and clear the
                    // other's. A non-null background on unconfirmTab therefore means the
                    // unconfirmed tab is showing; otherwise the confirmed list is used, which also
                    // covers a start where neither tab has a background.
                    adapter.setItems(unconfirmTab.getBackground() != null ? unconfirmedItems : confirmedItems);
                    recyclerView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();

                    Log.e("Not available area", e.toString());
                    Toast.makeText(WalletEarningTransaction.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_earning_transaction);

        walletBalanceView = (TextView) findViewById(R.id.txtWalletBalance);
        payoutInProcessView = (TextView) findViewById(R.id.txtPayoutInProcess);
        payoutInProcessDateView = (TextView) findViewById(R.id.txtPayoutInProcessDate);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerTransaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        confirmedItems = new ArrayList<TransactionItem>();
        unconfirmedItems = new ArrayList<TransactionItem>();
        adapter = new TransactionAdapter(this);
        payoutLayout = (CardView) findViewById(R.id.payoutLayout);
        confirmTab = (LinearLayout) findViewById(R.id.btnConfirmTrans);
        unconfirmTab = (LinearLayout) findViewById(R.id.btnUnConfirmTran);

        confirmTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Background and list change together, so the background test in
                // loadPaymentAccount matches the tab on screen.
                confirmTab.setBackground(getResources().getDrawable(R.drawable.backgroundorange));
                unconfirmTab.setBackground(null);
                adapter.setItems(confirmedItems);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });

        unconfirmTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmTab.setBackground(null);
                unconfirmTab.setBackground(getResources().getDrawable(R.drawable.backgroundorange));
                adapter.setItems(unconfirmedItems);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });

        // The two requests run independently. A tab tapped before the account response arrives
        // shows an empty list until loadPaymentAccount fills the lists and reapplies the selected
        // tab.
        loadPaymentAccount();
        loadWalletSummary();

        backButton = (ImageView) findViewById(R.id.backfromEarningTran);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
