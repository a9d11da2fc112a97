/*
 * Feeds a BaseAdapter-backed list with one row per ShiftDetails order. Each row shows the client,
 * the sender and receiver with their areas, the drop-off time, the amount and a settlement line.
 * getView inflates a row only when no recycled view is passed in, and caches the row's seven
 * TextViews in a holder stored as the view's tag. Later calls for a reused view skip the
 * findViewById lookups. The Context must be an Activity, because its layout inflater is used.
 */
package com.lormelia.prontorider.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormelia.prontorider.R;
import com.lormelia.prontorider.model.ShiftDetails;

import java.util.List;

public class UnsettledListAdapter extends BaseAdapter {
    private final List<ShiftDetails> orders;
    private final Context context;

    public UnsettledListAdapter(Context context, List<ShiftDetails> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the order when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UnsettledListViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.unsettledlisting, parent, false);
            holder = new UnsettledListViewHolder();
            holder.clientName = (TextView) convertView.findViewById(R.id.client_name);
            holder.senderName = (TextView) convertView.findViewById(R.id.sender_name);
            holder.receiverName = (TextView) convertView.findViewById(R.id.receiver_name);
            holder.dropOff = (TextView) convertView.findViewById(R.id.drop_off);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.droppedOff = (TextView) convertView.findViewById(R.id.dropped_off);
            holder.settlement = (TextView) convertView.findViewById(R.id.settlement);
            convertView.setTag(holder);
        } else {
            holder = (UnsettledListViewHolder) convertView.getTag();
        }

        ShiftDetails order = orders.get(position);
        holder.clientName.setText(order.getClientName());
        holder.senderName.setText(order.getSenderName() + " (" + order.getPickupArea() + ")");
        holder.receiverName.setText(order.getReceiverName() + " (" + order.getDropoffArea() + ")");
        holder.dropOff.setText(order.getDropoffTimestamp());
        // For an amount of 250 this shows "Rs. 250", and for COP 50 and COD 0 the settlement line
        // reads "COP: Rs. 50   COD: Rs. 0".
        holder.amount.setText("Rs. " + order.getAmount());
        holder.settlement.setText("COP: Rs. " + order.getCop() + "   COD: Rs. " + order.getCod());
        // The colour is set back to black on every call, because the view may be reused from a row
        // that was turned red.
        holder.clientName.setTextColor(Color.BLACK);
        // The name is trimmed and compared without regard to case, so " homechef subscription "
        // also matches.
        if (orders.get(position).getClientName().trim().equalsIgnoreCase("Homechef Subscription")) {
            holder.clientName.setTextColor(Color.RED);
        }

        // Compares the text of the pickup time with the literal "null"; the dropped-off label
        // shows only when that text does not contain it.
        if (!order.getPickedUpTime().contains("null")) {
            holder.droppedOff.setVisibility(View.VISIBLE);
        } else {
            holder.droppedOff.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class UnsettledListViewHolder {
        TextView clientName;
        TextView senderName;
        TextView receiverName;
        TextView dropOff;
        TextView amount;
        TextView droppedOff;
        TextView settlement;
    }
}
