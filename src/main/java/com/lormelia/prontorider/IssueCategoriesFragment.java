/*
 * Shows the issue-category menu and opens IssuesListActivity for the tapped category. Each of the
 * five handlers passes a category name as the "tab" extra and also stores the same name in the
 * static AppState.category, so the list screen can read it from either place; the names are
 * dropoff, other, payment, pickup and shift.
 */
package com.lormelia.prontorider;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lormelia.prontorider.session.AppState;

public class IssueCategoriesFragment extends Fragment {

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View layout = inflater.inflate(R.layout.fragment_issue, container, false);

        layout.findViewById(R.id.issue_dropoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), IssuesListActivity.class);
                intent.putExtra("tab", "dropoff");
                // AppState.category is set before startActivity so it is already in place when the
                // list screen starts.
                AppState.category = "dropoff";
                startActivity(intent);
            }
        });

        layout.findViewById(R.id.issue_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), IssuesListActivity.class);
                intent.putExtra("tab", "other");
                AppState.category = "other";
                startActivity(intent);
            }
        });

        layout.findViewById(R.id.issue_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), IssuesListActivity.class);
                intent.putExtra("tab", "payment");
                AppState.category = "payment";
                startActivity(intent);
            }
        });
        layout.findViewById(R.id.issue_pickup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), IssuesListActivity.class);
                intent.putExtra("tab", "pickup");
                AppState.category = "pickup";
                startActivity(intent);
            }
        });

        layout.findViewById(R.id.issue_shifts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), IssuesListActivity.class);
                intent.putExtra("tab", "shift");
                // ShiftDetailsFragment's shift-issue button sends the same "shift" tab but sets
                // the category to "earnings" instead.
                AppState.category = "shift";
                startActivity(intent);
            }
        });
        return layout;
    }
}
