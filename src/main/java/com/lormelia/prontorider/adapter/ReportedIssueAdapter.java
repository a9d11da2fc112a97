/*
 * Lists the rider's reported order issues, one card per IssueModel, showing the issue date,
 * message and delay plus the pickup and drop-off names, areas and dates. Each card's view-details
 * link opens OrderDetailsActivity for that issue's id. Items arrive only through setItems, which
 * must be called before the adapter is attached, because getItemCount reads the list directly.
 */
package com.lormelia.prontorider.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.OrderDetailsActivity;
import com.lormelia.prontorider.R;
import com.lormelia.prontorider.model.IssueModel;

import java.util.ArrayList;

public class ReportedIssueAdapter extends RecyclerView.Adapter<ReportedIssueAdapter.ReportedIssueViewHolder> {

    /**
     * Used to build and start the details intent from the card's link.
     */
    private final Context context;
    private ArrayList<IssueModel> items;

    public ReportedIssueAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ReportedIssueViewHolder holder, int position) {
        final IssueModel issue = items.get(position);
        holder.issueDate.setText(issue.getDate());
        holder.issueMessage.setText(issue.getMessage());
        holder.delay.setText(issue.getDelay());
        holder.dropArea.setText(issue.getDropArea());
        holder.dropName.setText(issue.getDropName());
        holder.dropDate.setText(issue.getDropDate());
        holder.pickArea.setText(issue.getPickArea());
        holder.pickName.setText(issue.getPickName());
        holder.pickDate.setText(issue.getPickDate());
        // The listener is replaced on each bind so that it captures this position's issue. Without
        // it, a recycled card would open the order it showed before.
        holder.viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, OrderDetailsActivity.class);
                i.putExtra("id", issue.getId());
                // Alongside the id, the intent marks its source with the fixed value
                // "ReportedIssue" under the last_activity key.
                i.putExtra("last_activity", "ReportedIssue");
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<IssueModel> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ReportedIssueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_orderissues, parent, false);
        return new ReportedIssueViewHolder(view);
    }

    /**
     * A static holder, because it only caches the ten views found once per inflated card and needs
     * nothing from the adapter.
     */
    public static class ReportedIssueViewHolder extends RecyclerView.ViewHolder {
        final TextView issueDate;
        final TextView issueMessage;
        final TextView delay;
        final TextView pickArea;
        final TextView pickName;
        final TextView pickDate;
        final TextView dropArea;
        final TextView dropName;
        final TextView dropDate;
        final TextView viewDetails;

        ReportedIssueViewHolder(View view) {
            super(view);
            issueDate = view.findViewById(R.id.order_repissuedate);
            issueMessage = view.findViewById(R.id.order_repissuemsg);
            delay = view.findViewById(R.id.order_repissuedelay);
            pickArea = view.findViewById(R.id.order_repissuepickarea);
            pickName = view.findViewById(R.id.order_repissuepickname);
            pickDate = view.findViewById(R.id.order_repissuepickdate);
            dropArea = view.findViewById(R.id.order_repissuedroparea);
            dropName = view.findViewById(R.id.order_repissuedropname);
            dropDate = view.findViewById(R.id.order_repissuedropdate);
            viewDetails = view.findViewById(R.id.order_repviewdetails);
        }
    }
}
