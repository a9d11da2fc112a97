/*
 * ListView adapter for a list of orders (ShiftDetails). It uses the holder-in-tag pattern: a new
 * row is inflated and its views cached in a holder stored as the view's tag, and a reused row gets
 * the holder back from the tag. Each getView resets every badge and icon to a default, then turns
 * on late-pickup, late-drop-off and picked-up markers from the order's status strings. The context
 * must be an Activity because getView casts it to get a layout inflater.
 */
package com.lormelia.prontorider.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormelia.prontorider.R;
import com.lormelia.prontorider.model.ShiftDetails;

import java.util.List;

public class OrderListAdapter extends BaseAdapter
{
    /**
     * The caller's list, not copied. The caller must call notifyDataSetChanged after changing it.
     */
    private final List<ShiftDetails> orders;
    /**
     * Cast to Activity when inflating, and used for drawables in every bind.
     */
    private final Context context;

    public OrderListAdapter(Context context, List<ShiftDetails> allOrders)
    {
        this.context = context;
        orders = allOrders;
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
        // The id is the position itself, so an order's id changes when items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int index, View currentViewOrNull, ViewGroup viewGroup) {
        final View view;
        OrderViewHolder holder;
        // A reused row already holds the holder set by view.setTag below, so the lookups happen
        // only once per inflated row.
        if (currentViewOrNull != null){
            view = currentViewOrNull;
            holder = (OrderViewHolder) view.getTag();
        }else{
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            // Inflating with the parent but attachToRoot false lets the row take its layout params
            // from the list without being added to it.
            view = inflater.inflate(R.layout.orderlisting, viewGroup, false);
            holder = new OrderViewHolder();
            holder.senderName = (TextView) view.findViewById(R.id.sender_name);
            holder.receiverName = (TextView) view.findViewById(R.id.receiver_name);
            holder.pickUp = (TextView) view.findViewById(R.id.pick_up);
            holder.dropOff = (TextView) view.findViewById(R.id.drop_off);
            holder.cod = (TextView) view.findViewById(R.id.txt_cod);
            holder.cop = (TextView) view.findViewById(R.id.txt_cop);
            holder.pickUpDate = (TextView) view.findViewById(R.id.txt_date_pickup);
            holder.dropOffDate = (TextView) view.findViewById(R.id.txt_date_dropoff);
            holder.distance = (TextView) view.findViewById(R.id.txt_distance);
            holder.containerLate = view.findViewById(R.id.container_late);
            holder.containerDropoffLate = view.findViewById(R.id.container_dropoff_late);
            holder.lateTime = view.findViewById(R.id.txt_late_time);
            holder.imgLate = view.findViewById(R.id.img_late);
            holder.imgPicked = view.findViewById(R.id.img_picked);
            holder.imgPickedIco = view.findViewById(R.id.img_picked_ico);
            holder.dropOffLateTime = view.findViewById(R.id.txt_dropoff_late_time);
            holder.imgDropOffLate = view.findViewById(R.id.img_dropoff_late);
            holder.pickUpArea = view.findViewById(R.id.txt_pickup_area);
            holder.dropOffArea = view.findViewById(R.id.txt_dropoff_area);
            // Without this tag a recycled row would have no holder to return in the branch above.
            view.setTag(holder);
        }

        // bind the data with view
        ShiftDetails order = orders.get(index);
        holder.senderName.setText(order.getSenderName());
        holder.receiverName.setText(order.getReceiverName());
        holder.pickUp.setText(order.getPickupTimestamp());
        holder.dropOff.setText(order.getDropoffTimestamp());
        holder.pickUpDate.setText(order.getPickedUpTime());
        holder.dropOffDate.setText(order.getDeliveredTime());
        // The unit is appended with no space, so a distance of 4.2 shows as "4.2KM".
        holder.distance.setText(order.getDistance() + "KM");
        holder.cod.setText("Rs. " + order.getCod());
        holder.cop.setText("Rs. " + order.getCop());
        holder.pickUpArea.setText(order.getPickupArea());
        holder.dropOffArea.setText(order.getDropoffArea());
        // These four resets undo state a recycled row may carry from another order. INVISIBLE
        // keeps the picked marker's space in the layout, unlike GONE.
        holder.containerLate.setVisibility(View.GONE);
        holder.containerDropoffLate.setVisibility(View.GONE);
        holder.imgPicked.setVisibility(View.INVISIBLE);
        holder.imgPickedIco.setImageDrawable(context.getResources().getDrawable(R.drawable.order_icon));

        // A blank or whitespace-only status skips the whole block. Any other status sets the
        // late-time text, but the container becomes visible only for "late" (crown) or "superlate"
        // (red crown). Case is ignored, so "LATE" matches, and a status like "ontime" leaves the
        // container hidden.
        if(!order.getPickupStatus().trim().isEmpty()){
            holder.lateTime.setText(order.getPickupLateTime());
            if(order.getPickupStatus().equalsIgnoreCase("late")){
                holder.imgLate.setImageDrawable(context.getResources().getDrawable(R.drawable.crown));
                holder.containerLate.setVisibility(View.VISIBLE);
            }else if(order.getPickupStatus().equalsIgnoreCase("superlate")){
                holder.imgLate.setImageDrawable(context.getResources().getDrawable(R.drawable.redcrown));
                holder.containerLate.setVisibility(View.VISIBLE);
            }
        }

        // Same rules as pickup, applied to the drop-off status, time, icon and container.
        if(!order.getDropoffStatus().trim().isEmpty()){
            holder.dropOffLateTime.setText(order.getDropoffLateTime());
            if(order.getDropoffStatus().equalsIgnoreCase("late")){
                holder.imgDropOffLate.setImageDrawable(context.getResources().getDrawable(R.drawable.crown));
                holder.containerDropoffLate.setVisibility(View.VISIBLE);
            }else if(order.getDropoffStatus().equalsIgnoreCase("superlate")){
                holder.imgDropOffLate.setImageDrawable(context.getResources().getDrawable(R.drawable.redcrown));
                holder.containerDropoffLate.setVisibility(View.VISIBLE);
            }
        }

        // Case-insensitive, so "PICKED_UP" also shows the marker and swaps the icon to ontime. Any
        // other status keeps the defaults set above.
        if(order.getFStatus().equalsIgnoreCase("picked_up")){
            holder.imgPicked.setVisibility(View.VISIBLE);
            holder.imgPickedIco.setImageDrawable(context.getResources().getDrawable(R.drawable.ontime));
        }
        return view;
    }

    /**
     * Plain field bag filled once per inflated row. Several fields are assigned without casts
     * because findViewById is generic.
     */
    static class OrderViewHolder
    {
        TextView senderName;
        TextView receiverName;
        TextView pickUp;
        TextView dropOff;
        TextView pickUpDate;
        TextView dropOffDate;
        TextView cod;
        TextView cop;
        TextView distance;
        LinearLayout containerLate;
        LinearLayout containerDropoffLate;
        TextView lateTime;
        ImageView imgLate;
        ImageView imgPicked;
        ImageView imgPickedIco;
        TextView dropOffLateTime;
        ImageView imgDropOffLate;
        TextView pickUpArea;
        TextView dropOffArea;
    }
}
