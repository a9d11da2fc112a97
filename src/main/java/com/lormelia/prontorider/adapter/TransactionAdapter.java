/*
 * Lists account transactions with their details, amount and running balance, colouring each amount
 * by its sign. onBindViewHolder fills the three text views, then parses the amount as an int to
 * pick red for negative values and green otherwise. setItems must be called before the adapter is
 * attached.
 */
package com.lormelia.prontorider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.R;
import com.lormelia.prontorider.model.TransactionItem;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    /**
     * Needed only to resolve the red and green colour resources.
     */
    private final Context context;
    private ArrayList<TransactionItem> items;

    public TransactionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
        TransactionItem item = items.get(position);
        holder.details.setText(item.getDetails());
        holder.amount.setText(item.getAmount());
        holder.balance.setText(item.getBalance());

        // The amount must be a plain integer string. "-150" parses to -150 and turns red, and "0"
        // and "200" turn green. A value like "12.50" or "1,000" throws NumberFormatException
        // during bind.
        int amount = Integer.parseInt(item.getAmount());

        // A colour is set in both branches, so a recycled row never keeps the previous row's
        // colour.
        if (amount < 0) {
            holder.amount.setTextColor(context.getResources().getColor(R.color.red_color));
        } else {
            holder.amount.setTextColor(context.getResources().getColor(R.color.green));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<TransactionItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transactionitem, parent, false);
        return new TransactionViewHolder(view);
    }

    public static class TransactionViewHolder extends RecyclerView.ViewHolder {
        final TextView details;
        final TextView amount;
        final TextView balance;

        TransactionViewHolder(View view) {
            super(view);
            details = view.findViewById(R.id.transactionDetails);
            amount = view.findViewById(R.id.transactionAmount);
            balance = view.findViewById(R.id.transactionBalance);
        }
    }
}
