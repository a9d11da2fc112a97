/*
 * Shows a rider's reported issues in three tabs (order, general and shift), all filled from one
 * server request. onCreate binds the views, creates the adapters and empty lists, then calls
 * loadIssues. Its success callback writes the three counts from the response's overview object,
 * parses each array into a model list, and groups general and shift issues into per-day NameValue
 * entries. The lists and adapters are fields shared by the callback and the tab buttons, so they
 * must exist before loadIssues runs. Each tab button shows its own layout, hides the other two and
 * puts its list behind the single RecyclerView.
 */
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

import com.lormelia.prontorider.adapter.GeneralIssuesAdapter;
import com.lormelia.prontorider.adapter.ReportGroupAdapter;
import com.lormelia.prontorider.adapter.ReportedIssueAdapter;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.model.GeneralIssue;
import com.lormelia.prontorider.model.IssueModel;
import com.lormelia.prontorider.model.NameValue;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportedIssue extends androidx.appcompat.app.AppCompatActivity {
    private ImageView backButton;

    /**
     * Size of the current same-day run while grouping. It starts at 1 and goes back to 1 each time
     * a group is closed.
     */
    private int issueRepeatCount = 1;
    private LinearLayout generalButton,orderButton,shiftButton;
    /**
     * A tab click makes one of these visible and sets the other two to INVISIBLE, so the hidden
     * ones still take up their space in the layout.
     */
    private View orderLayout, generalLayout, shiftLayout;
    /**
     * One RecyclerView serves all three tabs; switching tabs swaps its adapter instead of swapping
     * views.
     */
    private RecyclerView issuesRecycler;
    private ReportedIssueAdapter orderAdapter;
    private GeneralIssuesAdapter placeholderAdapter;
    private ReportGroupAdapter generalGroupAdapter, shiftGroupAdapter;
    private ArrayList<IssueModel> orderIssues;
    private ArrayList<GeneralIssue> generalIssues, shiftIssues;
    /**
     * One entry per run of same-day issues: the formatted date as the name and the issue count, as
     * a string, as the value.
     */
    private ArrayList<NameValue> generalGroups, shiftGroups;
    private TextView generalCountText, orderCountText,shiftCountText;

    /**
     * Fetches every issue for the signed-in rider, taking the id from AppState.rider, so a rider
     * must be set before this activity opens. On failure the client's error message is shown as a
     * short toast.
     */
    private void loadIssues() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient.getInstance().get(this, "v3/rider/reported_issues/" + AppState.rider.getUserId(), params, new ApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(ReportedIssue.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The three badge counts are taken from this object as strings and shown as
                    // sent; they are not computed from the array lengths.
                    JSONObject overview = jsonObject.getJSONObject("Overview");
                    JSONArray generalarray = jsonObject.getJSONArray("general_issues");
                    JSONArray orderarray = jsonObject.getJSONArray("order_issues");
                    JSONArray shiftarray = jsonObject.getJSONArray("shift_issues");

                    String orderCountVal = overview.getString("Order_issues_count");
                    String generalCountVal = overview.getString("General_issues_count");
                    String shiftCountVal = overview.getString("Shift_issues_count");


                    generalCountText.setText(generalCountVal);
                    orderCountText.setText(orderCountVal);
                    shiftCountText.setText(shiftCountVal);


                    // General issues keep their raw datetime; it is only formatted later, when
                    // grouping. The delay text is built here, so a value of "15" becomes "Delay:
                    // 15 mins", and the fourth constructor field is left empty.
                    for (int i = 0; i < generalarray.length(); i++) {
                        JSONObject jo = generalarray.getJSONObject(i);
                        String datetime = jo.getString("datetime");
                        String reason = jo.getString("reason");
                        String delayMin = jo.getString("delay_time_mins");
                        String resolved = jo.getString("resolved_statement");
                        String status = jo.getString("status");
                        generalIssues.add(new GeneralIssue(datetime,reason,"Delay: "+delayMin+" mins","",resolved,status));
                    }
                    // Grouping runs only after the whole array is read, because it compares each
                    // issue with the one after it in list order.
                    groupGeneralIssues();

                    for (int i = 0; i < shiftarray.length(); i++) {
                        JSONObject jo = shiftarray.getJSONObject(i);
                        String datetime = jo.getString("datetime");
                        String reason = jo.getString("reason");
                        String delayMin = jo.getString("delay_time_mins");
                        String resolved = jo.getString("resolved_statement");
                        String status = jo.getString("status");
                        shiftIssues.add(new GeneralIssue(datetime, reason,"Delay: "+delayMin+" mins","",resolved,status));
                    }
                    groupShiftIssues();

                    // Unlike general and shift issues, order issues have their datetime passed
                    // through AppState.formatDateTime before being stored.
                    for (int i = 0; i < orderarray.length(); i++) {
                        JSONObject jo = orderarray.getJSONObject(i);
                        String orderNo = jo.getString("order_no");
                        String dateTime = jo.getString("datetime");
                        String reason = jo.getString("reason");
                        String delayMins = jo.getString("delay_time_mins");
                        String sarea = jo.getString("sender_area");
                        String sname = jo.getString("sender_name");
                        String ptime = jo.getString("pickup_time");
                        String rarea = jo.getString("receiver_area");
                        String rname = jo.getString("receiver_name");
                        String dtime = jo.getString("dropoff_time");
                        String formattedDTim = AppState.formatDateTime(dateTime);
                        orderIssues.add(new IssueModel(orderNo,formattedDTim,reason,"Delay: "+delayMins+" mins",sarea,sname,ptime,rarea,rname,dtime));

                    }
                    // This runs last, so after a successful load the RecyclerView shows the order
                    // list, replacing the placeholder set by the two grouping calls.
                    orderAdapter.setItems(orderIssues);
                    issuesRecycler.setAdapter(orderAdapter);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Log.e("Not available area", ex.toString());
                    Toast.makeText(ReportedIssue.this, ex.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds generalGroups by walking generalIssues in order and closing a group wherever one
     * issue's date differs from the next. Example for dates d1, d1, d2: step 0 adds the first
     * issue and raises the count to 2; step 1 adds the second, sees d2, emits (d1, "2") and
     * resets; step 2 adds the third and compares it with the blank entry. Same-day issues that are
     * not next to each other end up in separate groups.
     */
    private void groupGeneralIssues() {
        ArrayList<GeneralIssue> histTemp = new ArrayList<>();
        HashMap<String, Object> params = new HashMap<>();
        // The blank entry stays at the end of generalIssues after this method returns.
        generalIssues.add(new GeneralIssue("", "","","","",""));
        generalGroups = new ArrayList<>();
        // Stopping one short of the end keeps get(i + 1) in range and keeps the blank entry out of
        // every group.
        for (int i = 0; i < generalIssues.size() - 1; i++) {
            String key = AppState.formatDateOnly(generalIssues.get(i).getDateTime());
            /* Consecutive issues of the same day form one group; the blank entry added above closes the last group */
            histTemp.add(generalIssues.get(i));
            if (AppState.formatDateOnly(generalIssues.get(i).getDateTime()).equals(AppState.formatDateOnly(generalIssues.get(i + 1).getDateTime()))) {
                issueRepeatCount++;
            } else {
                NameValue val = new NameValue(AppState.formatDateOnly(generalIssues.get(i).getDateTime()), "" + issueRepeatCount);
                // The same params map is given to every group built in this call, so each
                // NameValue carries all the day lists stored so far, each under its own date key.
                params.put(key, histTemp);
                val.setParams(params);
                generalGroups.add(val);
                // Each group gets a fresh list, so a list already stored in params does not pick
                // up later issues.
                histTemp = new ArrayList<>();
                issueRepeatCount = 1;
            }
        }
        generalGroupAdapter.setItems(generalGroups);
        // Until a tab is chosen the recycler shows the placeholder adapter; loadIssues later
        // replaces it with the order adapter.
        issuesRecycler.setAdapter(placeholderAdapter);
    }

    /**
     * Runs the same day-grouping walk as groupGeneralIssues, over shiftIssues, and stores the
     * result in shiftGroups.
     */
    private void groupShiftIssues() {
        ArrayList<GeneralIssue> histTemp = new ArrayList<>();
        HashMap<String, Object> params = new HashMap<>();
        shiftIssues.add(new GeneralIssue("", "","","","",""));
        shiftGroups = new ArrayList<>();
        for (int i = 0; i < shiftIssues.size() - 1; i++) {
            String key = AppState.formatDateOnly(shiftIssues.get(i).getDateTime());
            /* Consecutive issues of the same day form one group; the blank entry added above closes the last group */
            histTemp.add(shiftIssues.get(i));
            if (AppState.formatDateOnly(shiftIssues.get(i).getDateTime()).equals(AppState.formatDateOnly(shiftIssues.get(i + 1).getDateTime()))) {
                issueRepeatCount++;
            } else {
                NameValue val = new NameValue(AppState.formatDateOnly(shiftIssues.get(i).getDateTime()), "" + issueRepeatCount);
                params.put(key, histTemp);
                val.setParams(params);
                shiftGroups.add(val);
                histTemp = new ArrayList<>();
                issueRepeatCount = 1;
            }
        }
        generalGroupAdapter.setItems(shiftGroups);
        issuesRecycler.setAdapter(placeholderAdapter);
    }

    /**
     * Views, adapters and all lists are created before loadIssues, because its callback writes
     * into them and the tab buttons read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reported_issue);

        backButton = findViewById(R.id.backfromreportedissue);

        generalButton = findViewById(R.id.btn_generalissues);
        orderButton = findViewById(R.id.btn_orderissues);
        shiftButton = findViewById(R.id.btn_shiftsissues);

        orderLayout = findViewById(R.id.order_issue);
        generalLayout = findViewById(R.id.genralissue);
        shiftLayout = findViewById(R.id.shiftissues);

        generalCountText = findViewById(R.id.generalissues_count);
        orderCountText = findViewById(R.id.orderissues_count);
        shiftCountText = findViewById(R.id.shiftissues_count);

        issuesRecycler = findViewById(R.id.recreportedissues);
        issuesRecycler.setLayoutManager(new LinearLayoutManager(this));
        orderAdapter = new ReportedIssueAdapter(this);
        placeholderAdapter = new GeneralIssuesAdapter();
        generalGroupAdapter = new ReportGroupAdapter(this);
        generalGroups = new ArrayList<>();

        shiftGroupAdapter = new ReportGroupAdapter(this);
        shiftGroups = new ArrayList<>();

        orderIssues = new ArrayList<>();
        generalIssues = new ArrayList<>();
        shiftIssues = new ArrayList<>();

        loadIssues();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Items are set again on every click, so the adapter shows the list as it is now,
        // including issues that arrived after the activity opened.
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderLayout.setVisibility(View.VISIBLE);
                generalLayout.setVisibility(View.INVISIBLE);
                shiftLayout.setVisibility(View.INVISIBLE);
                try {
                    orderAdapter.setItems(orderIssues);
                    issuesRecycler.setAdapter(orderAdapter);
                } catch (Exception e) {
                }
            }
        });

        generalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderLayout.setVisibility(View.INVISIBLE);
                generalLayout.setVisibility(View.VISIBLE);
                shiftLayout.setVisibility(View.INVISIBLE);
                try {
                    generalGroupAdapter.setItems(generalGroups);
                    issuesRecycler.setAdapter(generalGroupAdapter);
                } catch (Exception e) {
                }
            }
        });

        // Shows shiftGroups through its own group adapter, separate from the one used by the
        // general tab.
        shiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderLayout.setVisibility(View.INVISIBLE);
                generalLayout.setVisibility(View.INVISIBLE);
                shiftLayout.setVisibility(View.VISIBLE);
                try {
                    shiftGroupAdapter.setItems(shiftGroups);
                    issuesRecycler.setAdapter(shiftGroupAdapter);
                } catch (Exception e) {
                }
            }
        });
    }

}
