/*
 * Shows one chosen issue with its title and subtitle and sends it to the server as a rider issue
 * report. The order number comes from the launching intent, while the rider, instance id, issue
 * type and category come from the shared AppState set by the earlier issue screens. The report
 * button and the send-and-report button both submit the report and close the screen on success.
 */
package com.lormelia.prontorider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lormelia.prontorider.session.AppState;

import java.util.HashMap;

public class IssueDetailsActivity extends AppCompatActivity {
    private String subtitle;
    private String orderNumber;

    /**
     * Starts as an empty string so that a launch without extras still sends an empty order number.
     */
    public IssueDetailsActivity() {
        this.orderNumber = "";
    }

    /**
     * Builds the report from AppState values, the delay selected in the spinner, the typed
     * description and the displayed issue text, then posts it to rider/rider_issues. Success shows
     * a toast and closes the screen only when redirect is true; an error only shows the message in
     * a toast.
     */
    private void reportIssue(boolean redirect) {
        Spinner spinner = (Spinner) findViewById(R.id.spinner_mins);
        TextView txtDesc = (TextView) findViewById(R.id.txtDesc);
        TextView txtDynamicIssue = (TextView) findViewById(R.id.txtDynamicIssue);

        HashMap<String, Object> params = new HashMap<>();
        params.put("rider_id", AppState.rider.getUserId());
        params.put("instance_id", AppState.instanceId);
        params.put("issue_type", AppState.issueType);
        params.put("order_num", orderNumber);
        params.put("category", AppState.category);
        params.put("delay_mins", spinner.getSelectedItem().toString());
        params.put("issue_desc", txtDesc.getText().toString());
        params.put("issue_reason", txtDynamicIssue.getText().toString());
        ApiClient.getInstance().post(this, "rider/rider_issues", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                Toast.makeText(IssueDetailsActivity.this, "Issue successfully reported", Toast.LENGTH_SHORT).show();
                if (redirect){
                    finish();
                }
            }
            @Override
            public void onError(String error) {
                Toast.makeText(IssueDetailsActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_details);
        Bundle extras = getIntent().getExtras();
        String text = null;
        if (extras != null) {
            text = extras.getString("text");
            subtitle = extras.getString("text2");
            // The default applies when the key is absent, which keeps orderNumber non-null.
            orderNumber = extras.getString("order_num", "");
        }
        ((TextView) findViewById(R.id.txtDynamicIssue)).setText(text);
        ((TextView) findViewById(R.id.txtDynamicIssue2)).setText(subtitle);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportIssue(true);
            }
        });
        findViewById(R.id.btnSendAndReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportIssue(true);
            }
        });
        findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries to open a chat link with ACTION_VIEW; if starting it throws, for example
                // when no app handles the link, it falls back to the phone dialer.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://api.whatsapp.com/send?phone=+10000000000"));
                    startActivity(i);
                } catch (Exception e) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:000000"));
                    startActivity(callIntent);
                }
            }
        });

    }
}
