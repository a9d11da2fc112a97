/*
 * Shows earning rows in a RecyclerView, each with a date, a price and an optional confirmation
 * label. setItems supplies the list, and onBindViewHolder reads it by position. The label turns
 * red for "Unconfirmed" and green for "Confirmed", and it is hidden when the value is null or
 * empty. The Context given to the constructor supplies those colours.
 */
package com.lormelia.prontorider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.R;
import com.lormelia.prontorider.model.EarningItem;

import java.util.ArrayList;

public class HomeEarningAdapter extends RecyclerView.Adapter<HomeEarningAdapter.EarningViewHolder> {

    /**
     * There is no initial list, so setItems must run before the RecyclerView asks getItemCount for
     * a size.
     */
    private ArrayList<EarningItem> items;

    private final Context context;


    public HomeEarningAdapter(Context context) {
        this.context = context;
    }

    @Override
    public EarningViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_earning_layout, parent, false);
        return new EarningViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(EarningViewHolder holder, int position) {
        final EarningItem item = items.get(position);
        holder.earningDate.setText(item.getDate());
        holder.earningPrice.setText(item.getPrice());
        // Holders are reused, so the label is made visible again on every bind; a row hidden for
        // an empty value would otherwise stay hidden when it later shows an item that has a label.
        holder.earningConfirmation.setVisibility(View.VISIBLE);


        if ("Unconfirmed".equals(item.getConfirmation())) {
            holder.earningConfirmation.setTextColor(context.getResources().getColor(R.color.red_color));
            holder.earningConfirmation.setText(item.getConfirmation());
        }
        if ("Confirmed".equals(item.getConfirmation())) {
            holder.earningConfirmation.setTextColor(context.getResources().getColor(R.color.green));
            holder.earningConfirmation.setText(item.getConfirmation());
        }
        // This check runs after the two matches, which are null-safe because the literals sit on
        // the left; null or "" skips both and is hidden here.
        if (item.getConfirmation() == null || item.getConfirmation().equals("")) {
            holder.earningConfirmation.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the caller's list reference, so later changes to that list are what count and bind
     * read.
     */
    public void setItems(ArrayList<EarningItem> newItems) {
        this.items = newItems;
    }

    // Holds the TextViews of one earning row
    public static class EarningViewHolder extends RecyclerView.ViewHolder {

        final TextView earningDate, earningPrice, earningConfirmation;

        // Linking  TextViews to their Layout Elements
        EarningViewHolder(View itemView) {
            super(itemView);
            this.earningDate = itemView.findViewById(R.id.earning_date);

            this.earningPrice = itemView.findViewById(R.id.earning_price);

            this.earningConfirmation = itemView.findViewById(R.id.earning_confirmation);
        }
    }
}
