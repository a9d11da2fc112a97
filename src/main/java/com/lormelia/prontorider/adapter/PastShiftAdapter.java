/*
 * Lists a rider's past shifts in a RecyclerView and lets the rider act on one shift through a
 * popup. Tapping a row, or tapping its confirmation label when the shift still needs confirming,
 * stores the shift's id in selectedId and opens showShiftDialog for that position. The dialog's
 * buttons read selectedId to open the shift detail fragment, send the earnings confirmation to the
 * server, or start the issue screen with the shift preset in AppState. After a confirmation
 * succeeds, the owning PastShiftsFragment reloads the list. setItems must run before the adapter
 * is attached.
 */
package com.lormelia.prontorider.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.ApiCallback;
import com.lormelia.prontorider.ApiClient;
import com.lormelia.prontorider.IssuesListActivity;
import com.lormelia.prontorider.R;
import com.lormelia.prontorider.ShiftDetailFragment;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.model.OrderInfo;
import com.lormelia.prontorider.shifts.PastShiftsFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class PastShiftAdapter extends RecyclerView.Adapter<PastShiftAdapter.PastShiftViewHolder> {

    private final Context context;
    /**
     * Called back after a confirmation succeeds, so the list is fetched again.
     */
    private final PastShiftsFragment shiftHandler;
    private ArrayList<OrderInfo> items;
    /**
     * The click handlers write this field just before opening the dialog. The dialog's buttons
     * read it when pressed rather than when the dialog is built, so it must still hold the shown
     * shift's id at that moment.
     */
    private String selectedId;
    /**
     * Written from the shift shown in the dialog, and read only inside showShiftDialog.
     */
    private int earningsPublished;

    public PastShiftAdapter(Context context, PastShiftsFragment shiftHandler) {
        this.context = context;
        this.shiftHandler = shiftHandler;
    }

    @Override
    public void onBindViewHolder(@NonNull final PastShiftViewHolder holder, int position) {

        final OrderInfo orderInfo = items.get(position);

        holder.day.setText(orderInfo.getShiftDate());
        holder.timing.setText(orderInfo.getStartTime() + " to " + orderInfo.getEndTime());
        holder.duration.setText(orderInfo.getDuration());
        holder.totalOrders.setText("Total Orders:" + orderInfo.getCompletedOrders());
        holder.expectedEarning.setText(orderInfo.getTotalPayout());
        // The comparison is exact and case-sensitive. "Cancelled" turns the status red and hides
        // the confirmation label. Any other status, such as "Completed", turns it blue and shows
        // the confirmation text. The confirmation image is hidden in both branches.
        if (orderInfo.getStatus().equals("Cancelled")) {
            holder.status.setText(orderInfo.getStatus());
            holder.status.setTextColor(Color.RED);
            holder.confirmationImage.setVisibility(View.GONE);
            holder.confirmation.setVisibility(View.GONE);
        } else {
            holder.status.setText(orderInfo.getStatus());
            holder.status.setTextColor(context.getResources().getColor(R.color.blue));
            holder.confirmation.setTextColor(context.getResources().getColor(R.color.text_blue));
            holder.confirmation.setText(orderInfo.getConfirmStatus());
            holder.confirmationImage.setVisibility(View.GONE);
            holder.confirmation.setVisibility(View.VISIBLE);
        }
        holder.earningMessage.setText(orderInfo.getEarningMessage());
        // A fresh listener is attached on every bind so that it captures this row's OrderInfo.
        // Without it, a recycled holder would act on an older shift.
        holder.confirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedId = orderInfo.getId();
                // The live adapter position is checked at click time, because it can be
                // NO_POSITION while the list is changing. Only the exact text "Confirmation
                // Required" opens the dialog from this label, and the dialog then always shows the
                // confirm controls.
                if (orderInfo.getConfirmStatus().equals("Confirmation Required") && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    showShiftDialog(true, holder.getAdapterPosition());
                }
            }
        });

    }

    /**
     * Posts the rider id and the shift instance id to the confirm endpoint. The callback shows a
     * toast in both cases, but reloads the list only on success.
     */
    private void confirmShiftEarning(String riderId, String instanceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", riderId);
        params.put("instance_id", instanceId);

        ApiClient.getInstance().post(context, "rider/confirm_shift_earning", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                Toast.makeText(context, "Successfully Confirmed", Toast.LENGTH_SHORT).show();
                shiftHandler.loadPastShifts(context);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void showShiftDialog(boolean shouldConfirm, int position) {


        // The dialog is not cancelable, so back presses and outside taps do not close it. Only the
        // close icon or one of the three actions dismisses it.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.popupcompletedshiftdetails);
        dialog.setCancelable(false);

        ImageView popClose = dialog.findViewById(R.id.pastpopupclose);
        Button showDetails = dialog.findViewById(R.id.pastshowdetails);
        Button confirmEarning = dialog.findViewById(R.id.pastconfirmearning);
        TextView shiftDate = dialog.findViewById(R.id.shift_date);
        TextView shiftTime = dialog.findViewById(R.id.shift_time);
        TextView shiftStatus = dialog.findViewById(R.id.shift_status);
        TextView totalOrders = dialog.findViewById(R.id.shift_numoforders);
        TextView numOfLates = dialog.findViewById(R.id.shift_numoflates);
        TextView numOfSuperLates = dialog.findViewById(R.id.shift_numofsuperlates);
        TextView shiftEarning = dialog.findViewById(R.id.shift_earning);
        TextView reportIssue = dialog.findViewById(R.id.pastreportissue);

        // When shouldConfirm is true, both the confirm button and the report link are shown; when
        // it is false, both are hidden.
        if (shouldConfirm) {
            confirmEarning.setVisibility(View.VISIBLE);
            reportIssue.setVisibility(View.VISIBLE);
        } else {
            confirmEarning.setVisibility(View.GONE);
            reportIssue.setVisibility(View.GONE);
        }

        // Even when confirmation is due, a value of 0 hides the confirm button, while the report
        // link stays visible. For example, shouldConfirm true with earningsPublished 0 leaves only
        // the report link.
        earningsPublished = items.get(position).getEarningsPublished();
        if (earningsPublished == 0) confirmEarning.setVisibility(View.GONE);

        // All dialog text comes from the item at the given position, read once, when the dialog
        // opens.
        shiftDate.setText(items.get(position).getShiftDate());
        shiftTime.setText(items.get(position).getStartTime() + " to " + items.get(position).getEndTime());
        shiftStatus.setText(items.get(position).getConfirmStatus());
        totalOrders.setText(items.get(position).getCompletedOrders());
        numOfLates.setText(items.get(position).getLateOrders());
        numOfSuperLates.setText(items.get(position).getSuperLateOrders());
        shiftEarning.setText(items.get(position).getTotalPayout());


        popClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        showDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is cast here, so an adapter built with a context that is not an
                // AppCompatActivity fails with ClassCastException on this button. The shift id is
                // handed over through AppState rather than fragment arguments, so it is set before
                // the transaction.
                final FragmentActivity activity = (AppCompatActivity) context;
                AppState.selectedShiftId = selectedId;
                dialog.dismiss();
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                ShiftDetailFragment shiftDetailFragment = new ShiftDetailFragment();
                fragmentTransaction.replace(R.id.content_frame, shiftDetailFragment);
                // Adding the transaction to the back stack lets the back button return to the past
                // shifts list.
                fragmentTransaction.addToBackStack("shiftdetail");
                fragmentTransaction.commit();

            }
        });

        confirmEarning.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // The dialog closes at once. The result arrives later, as a toast from
                // confirmShiftEarning.
                confirmShiftEarning(AppState.rider.getUserId(), selectedId);
                dialog.dismiss();
            }
        });

        reportIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shift context travels through shared AppState fields plus a "shift" tab
                // extra, with selectedId used as the instance id.
                dialog.dismiss();
                Intent i = new Intent(context, IssuesListActivity.class);
                i.putExtra("tab", "shift");
                AppState.issueType = "Shift";
                AppState.category = "earnings";
                AppState.instanceId = selectedId;
                context.startActivity(i);
            }
        });


        dialog.show();

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<OrderInfo> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public PastShiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pastshiftslayout, parent, false);
        return new PastShiftViewHolder(view);
    }


    /**
     * This holder is non-static so that its onClick can read the adapter's items and write
     * selectedId.
     */
    public class PastShiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView day;
        final TextView timing;
        final TextView duration;
        final TextView totalOrders;
        final TextView expectedEarning;
        final TextView status;
        final TextView confirmation;
        final TextView earningMessage;
        final ImageView confirmationImage;

        private PastShiftViewHolder(View view) {
            super(view);
            day = view.findViewById(R.id.past_shift_day);
            timing = view.findViewById(R.id.past_shift_timing);
            duration = view.findViewById(R.id.past_shift_duration);
            totalOrders = view.findViewById(R.id.past_shift_totalorder);
            expectedEarning = view.findViewById(R.id.past_shift_expectedearn);
            status = view.findViewById(R.id.past_shift_status);
            confirmation = view.findViewById(R.id.past_shift_confirmation);
            earningMessage = view.findViewById(R.id.pastshiftearningmsg);
            confirmationImage = view.findViewById(R.id.past_shiftconfirmationimg);
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // Clicks on a row that is being removed or not yet laid out report NO_POSITION and are
            // ignored.
            if (position == RecyclerView.NO_POSITION) return;
            selectedId = items.get(position).getId();
            // Unlike the confirmation label, a row tap opens the dialog for every status,
            // including "Cancelled". The confirm controls appear only for "Confirmation Required".
            boolean shouldConfirm = items.get(position).getConfirmStatus().equals("Confirmation Required");
            showShiftDialog(shouldConfirm, position);
        }
    }

    /**
     * Rebinds every row after the caller has changed the list it passed to setItems.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
