/*
 * Lists unsettled orders in a RecyclerView, each row showing the drop-off area, price, order
 * number and drop-off date from an UnsettledItem. Tapping a row's details view opens
 * OrderDetailsActivity for that order. The order number is passed as "id" and "PaymentandAccounts"
 * as "last_activity". The list arrives through setItems and must be set before the RecyclerView
 * asks for its size.
 */
package com.lormelia.prontorider.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.OrderDetailsActivity;
import com.lormelia.prontorider.R;
import com.lormelia.prontorider.model.UnsettledItem;

import java.util.ArrayList;

public class UnsettledOrdersAdapter extends RecyclerView.Adapter<UnsettledOrdersAdapter.UnsettledOrderViewHolder> {

    private ArrayList<UnsettledItem> items;

    private final Context context;


    public UnsettledOrdersAdapter(Context context) {
        this.context = context;
    }

    @Override
    public UnsettledOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_unsettledorders, parent, false);
        return new UnsettledOrderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(UnsettledOrderViewHolder holder, int position) {
        final UnsettledItem item = items.get(position);
        holder.dropOffArea.setText(item.getDropOffArea());
        holder.orderPrice.setText(item.getOrderPrice());
        holder.orderNum.setText(item.getOrderNum());
        holder.dropOffDate.setText(item.getDropOffDate());
        // A new listener is set on each bind and captures this item, so a reused holder opens the
        // order it shows now, not the one it showed before.
        holder.orderDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent orderDetails = new Intent(context, OrderDetailsActivity.class);
                orderDetails.putExtra("id", item.getOrderNum());
                orderDetails.putExtra("last_activity", "PaymentandAccounts");

                // Started from the Context given to the constructor, not from the clicked view.
                context.startActivity(orderDetails);
            }
        });
    }

    /**
     * Stores the given list reference, which the adapter reads directly on every count and bind.
     */
    public void setItems(ArrayList<UnsettledItem> newItems) {
        this.items = newItems;
    }

    // Holds the TextViews of one unsettled order row
    public static class UnsettledOrderViewHolder extends RecyclerView.ViewHolder {

        final TextView dropOffDate, orderNum, orderPrice, dropOffArea, orderDetails;

        // Linking  TextViews to their Layout Elements
        UnsettledOrderViewHolder(View itemView) {
            super(itemView);
            this.dropOffDate = itemView.findViewById(R.id.ludropoffdate);

            this.orderNum = itemView.findViewById(R.id.luordernum);

            this.orderPrice = itemView.findViewById(R.id.luorderprice);

            this.dropOffArea = itemView.findViewById(R.id.ludropoffarea);

            this.orderDetails = itemView.findViewById(R.id.luorderdetails);

        }

    }


}
