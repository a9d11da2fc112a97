/*
 * RecyclerView adapter that shows one account row for each AccountEntry, with status, payment
 * date, rolling balance and payment amount. The list arrives through setItems, which has to run
 * before the adapter is attached because getItemCount reads the list directly. Binding colours the
 * status text from keywords in the status string.
 */
package com.lormelia.prontorider.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.R;
import com.lormelia.prontorider.model.AccountEntry;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder>
{

    /**
     * The caller's list itself, not a copy. Later changes appear only after the caller notifies
     * the adapter, since setItems sends no notification.
     */
    private ArrayList<AccountEntry> items;

    @Override
    public AccountViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext())
                               .inflate(R.layout.layout_youraccount, viewGroup, false);
        AccountAdapter.AccountViewHolder vh = new AccountAdapter.AccountViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AccountViewHolder viewHolder, int i)
    {
        AccountEntry item = items.get(i);
        viewHolder.status.setText(item.getStatus());
        viewHolder.paymentDate.setText(item.getPaymentDate());
        viewHolder.rollingBalance.setText(item.getRollingBalance());
        viewHolder.paymentAmount.setText(item.getPaymentAmount());
        // Reset on every bind because a recycled holder may still have GONE from an earlier
        // "Previous Balance" row.
        viewHolder.paymentAmount.setVisibility(View.VISIBLE);

        // Checks run in this order and the first match wins. For example, a status containing both
        // "Previous Balance" and "Salary" turns red and hides its amount. "Shift Earning for"
        // matches only at the start of the status.
        if(item.getStatus().contains("Previous Balance")) {
           viewHolder.status.setTextColor(Color.RED);
           viewHolder.paymentAmount.setVisibility(View.GONE);
        }else if(item.getStatus().contains("Salary")) {
            viewHolder.status.setTextColor(Color.BLUE);
        } else if(item.getStatus().startsWith("Shift Earning for")) {
            viewHolder.status.setTextColor(Color.rgb(0, 160, 0));
        } else {
            // Black is set explicitly so a recycled row never keeps red, blue or green from
            // another item.
            viewHolder.status.setTextColor(Color.BLACK);
        }
    }

    public void setItems(ArrayList<AccountEntry> items)
    {
        this.items = items;
    }

    /**
     * Caches the four text views, looked up once when a row is inflated, so binding needs no
     * findViewById calls.
     */
    public static class AccountViewHolder extends RecyclerView.ViewHolder
    {
        final TextView status;
        final TextView paymentDate;
        final TextView rollingBalance;
        final TextView paymentAmount;

        AccountViewHolder(View view)
        {
            super(view);
            status = (TextView) view.findViewById(R.id.yaprongopaidstatus);
            paymentDate = (TextView) view.findViewById(R.id.yapaymentdate);
            rollingBalance = (TextView) view.findViewById(R.id.rolling_balance);
            paymentAmount = (TextView) view.findViewById(R.id.payment_amount);
        }
    }
}
