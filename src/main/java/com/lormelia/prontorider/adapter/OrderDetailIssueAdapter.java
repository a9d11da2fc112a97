/*
 * Fills a RecyclerView with one row per reported issue on an order. onCreateViewHolder inflates
 * the row layout, and the holder looks up its four text views once. onBindViewHolder then copies
 * the issue at that position into those views. The list arrives only through setItems, which must
 * be called before the adapter is attached, because getItemCount reads the list's size directly.
 */
package com.lormelia.prontorider.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.R;
import com.lormelia.prontorider.model.GeneralIssue;

import java.util.ArrayList;

public class OrderDetailIssueAdapter extends RecyclerView.Adapter<OrderDetailIssueAdapter.OrderDetailIssueViewHolder> {

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it show only after
     * the caller notifies the adapter.
     */
    private ArrayList<GeneralIssue> items;

    @Override
    public void onBindViewHolder(@NonNull OrderDetailIssueViewHolder holder, int position) {
        // Every text field is rewritten on each bind, so a recycled holder never keeps text from a
        // row it showed earlier.
        final GeneralIssue issue = items.get(position);
        holder.issueDate.setText(issue.getDateTime());
        holder.issueMessage.setText(issue.getMessage());
        holder.delayTime.setText(issue.getDelayTime());
        holder.reason.setText(issue.getReason());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<GeneralIssue> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public OrderDetailIssueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_orderdetailissues, parent, false);
        return new OrderDetailIssueViewHolder(view);
    }

    public static class OrderDetailIssueViewHolder extends RecyclerView.ViewHolder {
        final TextView issueDate;
        final TextView issueMessage;
        final TextView delayTime;
        final TextView reason;

        /**
         * These lookups run once per inflated row, not once per bind, which is why the views are
         * cached as fields.
         */
        OrderDetailIssueViewHolder(View view) {
            super(view);
            issueDate = view.findViewById(R.id.order_issuedate);
            issueMessage = view.findViewById(R.id.order_issuemsg);
            delayTime = view.findViewById(R.id.order_issuedelaytime);
            reason = view.findViewById(R.id.order_issuereason);
        }
    }


}
