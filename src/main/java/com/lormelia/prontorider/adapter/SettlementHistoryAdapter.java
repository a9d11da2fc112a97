/*
 * Shows settlement history rows, each with the rider name, price, voucher number and date-time
 * copied from a SettledItem. The holder finds the views once per inflated row, and each bind fills
 * them. The list comes only through setItems, which must be called before the adapter is attached,
 * because getItemCount reads it directly.
 */
package com.lormelia.prontorider.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.R;
import com.lormelia.prontorider.model.SettledItem;

import java.util.ArrayList;

public class SettlementHistoryAdapter extends RecyclerView.Adapter<SettlementHistoryAdapter.SettlementHistoryViewHolder> {

    /**
     * The list is kept by reference, so after changing it the caller must notify the adapter
     * before the rows update.
     */
    private ArrayList<SettledItem> items;

    @Override
    public void onBindViewHolder(@NonNull SettlementHistoryViewHolder holder, int position) {
        // All four fields are set on every bind, so a recycled row never shows values left over
        // from another settlement.
        final SettledItem item = items.get(position);
        holder.riderName.setText(item.getRiderName());
        holder.price.setText(item.getPrice());
        holder.voucherNumber.setText(item.getVoucherNumber());
        holder.dateTime.setText(item.getDateTime());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<SettledItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public SettlementHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settlementhistory, parent, false);
        return new SettlementHistoryViewHolder(view);
    }

    public static class SettlementHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView price;
        final TextView riderName;
        final TextView dateTime;
        final TextView voucherNumber;

        SettlementHistoryViewHolder(View view) {
            super(view);
            price = view.findViewById(R.id.lsprice);
            riderName = view.findViewById(R.id.lsridername);
            dateTime = view.findViewById(R.id.lsdatetime);
            voucherNumber = view.findViewById(R.id.lsvouchernum);
        }
    }
}
