/*
 * Shows issues grouped by day. Each outer row holds a NameValue whose key is the day label and
 * whose value is the count. Binding builds a new GeneralIssuesAdapter over that day's issues for
 * the nested RecyclerView inside the row. The nested list's layout manager is set once per holder,
 * using the adapter's context.
 */
package com.lormelia.prontorider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.R;
import com.lormelia.prontorider.model.NameValue;

import java.util.ArrayList;

public class ReportGroupAdapter extends RecyclerView.Adapter<ReportGroupAdapter.ReportGroupViewHolder> {

    private final Context context;
    private ArrayList<NameValue> items;

    public ReportGroupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ReportGroupViewHolder holder, int position) {
        NameValue item = items.get(position);
        holder.date.setText(item.getKey());
        holder.count.setText(item.getValue());
        // the issues of this day are stored in the params map under the day's key
        ArrayList issues = (ArrayList) item.getParams().get(item.getKey());
        // A new inner adapter is created on every bind, so a recycled row shows only the current
        // day's issues. The cast above is unchecked, so a value of another type stored under the
        // key fails with ClassCastException at bind time.
        GeneralIssuesAdapter dayIssueAdapter = new GeneralIssuesAdapter();
        dayIssueAdapter.setItems(issues);
        holder.dayIssuesList.setAdapter(dayIssueAdapter);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<NameValue> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ReportGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_group_item, parent, false);
        return new ReportGroupViewHolder(view);
    }

    /**
     * This holder is non-static so that it can use the adapter's context when building the nested
     * layout manager.
     */
    public class ReportGroupViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView count;
        final RecyclerView dayIssuesList;

        ReportGroupViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.groupItemDate);
            count = view.findViewById(R.id.groupItemCount);
            dayIssuesList = view.findViewById(R.id.recDayIssues);
            // A RecyclerView needs a layout manager before it can lay out its children. Setting it
            // here runs once per inflated row instead of on every bind.
            dayIssuesList.setLayoutManager(new LinearLayoutManager(context));
        }
    }
}
