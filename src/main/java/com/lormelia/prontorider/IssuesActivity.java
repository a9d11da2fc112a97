/*
 * Shows the issue categories that fit the current issue type and opens the issue list for the
 * category the rider taps. AppState.issueType, set before this screen opens, decides which
 * category tiles are visible. Each tile stores its category in AppState.category, which the
 * details screen later sends with the report, and passes the order number and a matching tab name
 * on to IssuesListActivity.
 */
package com.lormelia.prontorider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lormelia.prontorider.session.AppState;

public class IssuesActivity extends AppCompatActivity {
    private String orderNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issues);
        Intent intent = getIntent();
        // Null when the launching intent has no order_num; it is passed on unchanged either way.
        orderNumber = intent.getStringExtra("order_num");
        // Order shows dropoff, pickup, other and payment; Shift shows only shifts; General shows
        // other and payment. Any other value leaves each tile as the layout defines it.
        switch (AppState.issueType) {
            case "Order":
                findViewById(R.id.issue_dropoff).setVisibility(View.VISIBLE);
                findViewById(R.id.issue_pickup).setVisibility(View.VISIBLE);
                findViewById(R.id.issue_other).setVisibility(View.VISIBLE);
                findViewById(R.id.issue_payment).setVisibility(View.VISIBLE);
                findViewById(R.id.issue_shifts).setVisibility(View.GONE);
                break;
            case "Shift":
                findViewById(R.id.issue_dropoff).setVisibility(View.GONE);
                findViewById(R.id.issue_pickup).setVisibility(View.GONE);
                findViewById(R.id.issue_other).setVisibility(View.GONE);
                findViewById(R.id.issue_payment).setVisibility(View.GONE);
                findViewById(R.id.issue_shifts).setVisibility(View.VISIBLE);
                break;
            case "General":
                findViewById(R.id.issue_dropoff).setVisibility(View.GONE);
                findViewById(R.id.issue_pickup).setVisibility(View.GONE);
                findViewById(R.id.issue_other).setVisibility(View.VISIBLE);
                findViewById(R.id.issue_payment).setVisibility(View.VISIBLE);
                findViewById(R.id.issue_shifts).setVisibility(View.GONE);
                break;
        }
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each tile below follows the same pattern: the tab extra and AppState.category get the
        // same string, so the list screen and the later report agree on the category.
        findViewById(R.id.issue_dropoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IssuesActivity.this, IssuesListActivity.class);
                intent.putExtra("tab", "dropoff");
                intent.putExtra("order_num", orderNumber);
                // Set before startActivity, so the category is already in place when the following
                // screens read it.
                AppState.category = "dropoff";
                startActivity(intent);
            }
        });
        findViewById(R.id.issue_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IssuesActivity.this, IssuesListActivity.class);
                intent.putExtra("tab", "other");
                intent.putExtra("order_num", orderNumber);
                AppState.category = "other";
                startActivity(intent);
            }
        });
        findViewById(R.id.issue_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IssuesActivity.this, IssuesListActivity.class);
                intent.putExtra("tab", "payment");
                intent.putExtra("order_num", orderNumber);
                AppState.category = "payment";
                startActivity(intent);
            }
        });
        findViewById(R.id.issue_pickup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IssuesActivity.this, IssuesListActivity.class);
                intent.putExtra("tab", "pickup");
                intent.putExtra("order_num", orderNumber);
                AppState.category = "pickup";
                startActivity(intent);
            }
        });
        findViewById(R.id.issue_shifts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IssuesActivity.this, IssuesListActivity.class);
                // The shift tile sends "shift" as both tab and category, although its view is
                // named issue_shifts.
                intent.putExtra("tab", "shift");
                intent.putExtra("order_num", orderNumber);
                AppState.category = "shift";
                startActivity(intent);
            }
        });
    }
}
