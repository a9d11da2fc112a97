/*
 * Backs an AdapterView list of past deliveries. getView inflates the row layout only when no
 * recycled view is passed in, caches the row's child views in an OrderViewHolder stored as the
 * view's tag, and then binds the DeliveryDetails at that index. Binding first resets the late
 * banners and status icons, then turns them back on from the delivery's string fields, so state
 * from a recycled row cannot leak into the next one. The context must be an Activity, because its
 * layout inflater is reached through a cast.
 */
package com.lormelia.prontorider.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormelia.prontorider.R;
import com.lormelia.prontorider.model.DeliveryDetails;

import java.util.List;

public class OrderHistoryAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The list is kept by reference, so adding or removing entries takes effect only after
     * notifyDataSetChanged is called on the adapter.
     */
    private final List<DeliveryDetails> orders;

    public OrderHistoryAdapter(Context context, List<DeliveryDetails> orders) {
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
    public long getItemId(int i) {
        // The row id is the position itself, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        OrderViewHolder h;

        // A null view means there is no row to recycle, so a new one is built. Otherwise the
        // holder saved by setTag when the row was created is reused, and no lookups are repeated.
        if (view == null) {
            // Passing the parent with attachToRoot false lets the row's layout params be resolved
            // without adding the row to the list yet.
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.orderlisting, viewGroup, false);
            h = new OrderViewHolder();
            h.senderName = view.findViewById(R.id.sender_name);
            h.receiverName = view.findViewById(R.id.receiver_name);
            h.pickUp = view.findViewById(R.id.pick_up);
            h.dropOff = view.findViewById(R.id.drop_off);
            h.codText = view.findViewById(R.id.txt_cod);
            h.copText = view.findViewById(R.id.txt_cop);
            h.pickupDate = view.findViewById(R.id.txt_date_pickup);
            h.dropoffDate = view.findViewById(R.id.txt_date_dropoff);
            h.distance = view.findViewById(R.id.txt_distance);
            h.lateContainer = view.findViewById(R.id.container_late);
            h.dropoffLateContainer = view.findViewById(R.id.container_dropoff_late);
            h.lateTime = view.findViewById(R.id.txt_late_time);
            h.lateIcon = view.findViewById(R.id.img_late);
            h.pickedIcon = view.findViewById(R.id.img_picked_ico);
            h.droppedIcon = view.findViewById(R.id.img_droped_ico);
            h.dropoffLateTime = view.findViewById(R.id.txt_dropoff_late_time);
            h.dropoffLateIcon = view.findViewById(R.id.img_dropoff_late);
            h.pickupArea = view.findViewById(R.id.txt_pickup_area);
            h.dropoffArea = view.findViewById(R.id.txt_dropoff_area);
            view.setTag(h);
        } else {
            h = (OrderViewHolder) view.getTag();
        }

        DeliveryDetails delivery = orders.get(i);

        h.senderName.setText(delivery.getPaymentMode());
        h.receiverName.setText(delivery.getCity());
        h.pickUp.setText(delivery.getServiceType());
        h.dropOff.setText(delivery.getCompletedTime());
        h.pickupDate.setText(delivery.getDeliveryCode());
        h.dropoffDate.setText(delivery.getTrackingId());
        // The labels are built by string concatenation, so a value of 3 shows as "3KM", and a null
        // value shows as "nullKM".
        h.distance.setText(delivery.getRiderId() + "KM");
        // Both amount labels get a "Rs. " prefix, so 250 shows as "Rs. 250".
        h.codText.setText("Rs. " + delivery.getPriority());
        h.copText.setText("Rs. " + delivery.getDistance());
        h.pickupArea.setText(delivery.getCustomerPhone());
        h.dropoffArea.setText(delivery.getScheduledTime());

        // Both late banners are hidden and both icons are set to the on-time image before the
        // checks below, because a recycled row may still show another delivery's late state.
        h.lateContainer.setVisibility(View.GONE);
        h.dropoffLateContainer.setVisibility(View.GONE);

        h.pickedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ontime));
        h.droppedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ontime));

        // getCancelReason must not be null, since trim is called on it. A blank value leaves the
        // pickup banner hidden. Any other value sets the banner's text, but only "late" or
        // "superlate", in any letter case, picks an icon and shows the banner. For example, "Late"
        // shows the late icon, while "early" keeps the banner hidden.
        if (!delivery.getCancelReason().trim().isEmpty()) {
            h.lateTime.setText(delivery.getNotes());
            if (delivery.getCancelReason().equalsIgnoreCase("late")) {
                h.lateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.late));
                h.lateContainer.setVisibility(View.VISIBLE);

            } else if (delivery.getCancelReason().equalsIgnoreCase("superlate")) {

                h.lateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.superlate));
                h.lateContainer.setVisibility(View.VISIBLE);
            }

        }

        // The drop-off banner follows the same rule, keyed on getStopName, and takes its text from
        // getReference.
        if (!delivery.getStopName().trim().isEmpty()) {
            h.dropoffLateTime.setText(delivery.getReference());
            if (delivery.getStopName().equalsIgnoreCase("late")) {
                h.dropoffLateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.late));
                h.dropoffLateContainer.setVisibility(View.VISIBLE);

            } else if (delivery.getStopName().equalsIgnoreCase("superlate")) {

                h.dropoffLateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.superlate));
                h.dropoffLateContainer.setVisibility(View.VISIBLE);
            }
        }


        Log.e("ASS",delivery.getDeliveryNote());

        // The literal string "null" in either the delivery note or the signature swaps the
        // drop-off icon for the cross. Both checks set the same image, so one match is enough.
        // Both values must be non-null, since equalsIgnoreCase is called on them.
        if(delivery.getDeliveryNote().equalsIgnoreCase("null")){
            h.droppedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.cross));
        }

        if (delivery.getSignature().equalsIgnoreCase("null")){
            h.droppedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.cross));
        }


        return view;
    }

    /**
     * A plain holder kept in the row's tag. Its fields are filled once, when the row is inflated,
     * and reused on every later getView for that row.
     */
    static class OrderViewHolder {
        TextView senderName;
        TextView receiverName;
        TextView pickUp;
        TextView dropOff;
        TextView pickupDate;
        TextView dropoffDate;
        TextView codText;
        TextView copText;
        TextView distance;
        LinearLayout lateContainer;
        LinearLayout dropoffLateContainer;
        TextView lateTime;
        ImageView lateIcon;
        ImageView pickedIcon;
        ImageView droppedIcon;
        TextView dropoffLateTime;
        ImageView dropoffLateIcon;
        TextView pickupArea;
        TextView dropoffArea;
    }
}
