/*
 * Lists upcoming shifts and runs a chain of dialogs that ends in a server request to cancel one. A
 * row tap records the shift's instance id in AppState.selectedInstanceId and its penalty in
 * penaltyAmount, then opens a details dialog. Its cancel button opens a warning dialog kept in the
 * dialog field, and the warning's confirm button posts to rider/cancel_shift. On success the
 * warning is dismissed, the fragment reloads its shifts, and a confirmation dialog repeats the
 * penalty. Because these steps read shared fields, a row must be tapped and the warning shown
 * before cancelShift runs.
 */
package com.lormelia.prontorider.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.ApiCallback;
import com.lormelia.prontorider.ApiClient;
import com.lormelia.prontorider.R;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.model.UpcomingShift;
import com.lormelia.prontorider.shifts.UpcomingShiftsFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class UpcomingShiftsAdapter extends RecyclerView.Adapter<UpcomingShiftsAdapter.ShiftViewHolder> {


    /**
     * Null until setShifts supplies a list; count, bind, click and the details dialog all read it
     * by position.
     */
    private ArrayList<UpcomingShift> shifts;

    private final Context context;
    /**
     * Holds the warning dialog from showCancelDialog so the request callbacks in cancelShift can
     * dismiss it; it is replaced each time that dialog opens.
     */
    private Dialog dialog;
    private final UpcomingShiftsFragment callback;
    /**
     * Copied from the tapped shift and used in the text of both the warning and the confirmation
     * dialogs.
     */
    private String penaltyAmount;

    public UpcomingShiftsAdapter(Context context, UpcomingShiftsFragment callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public ShiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcomingshiftslayout, parent, false);
        return new ShiftViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return shifts.size();
    }

    @Override
    public void onBindViewHolder(ShiftViewHolder holder, int position) {
        final UpcomingShift shift = shifts.get(position);
        holder.day.setText(shift.getDay());
        holder.time.setText(shift.getTime());
        holder.duration.setText(shift.getDuration());
        holder.totalOrders.setText(shift.getTotalOrders());
        holder.amount.setText(shift.getAmount());
    }

    public void setShifts(ArrayList<UpcomingShift> newShifts) {
        this.shifts = newShifts;
    }


    // Holds the TextViews of one upcoming shift row; a click opens its details
    public class ShiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        /**
         * The holder is an inner class rather than a static one, so onClick can reach the
         * adapter's shifts and penaltyAmount.
         */
        final TextView day, time, duration, totalOrders, amount;

        // Linking  TextViews to their Layout Elements
        private ShiftViewHolder(View itemView) {
            super(itemView);
            this.day = itemView.findViewById(R.id.upcomingday);
            this.time = itemView.findViewById(R.id.upcomingtime);
            this.duration = itemView.findViewById(R.id.upcomingduration);
            this.totalOrders = itemView.findViewById(R.id.upcomingtotalorder);
            this.amount = itemView.findViewById(R.id.upcomingtextRupees);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION is returned when the holder's item was removed or its position awaits a
            // layout pass, so the tap is ignored instead of indexing the list with -1.
            if (position == RecyclerView.NO_POSITION) return;
            // Stored before any dialog opens, because the cancel chain later reads this global
            // value rather than the row index.
            AppState.selectedInstanceId = shifts.get(position).getInstanceId();
            penaltyAmount = shifts.get(position).getPenaltyAmount();
            showShiftDetails(position);
        }
    }

    // Asks the server to cancel the given shift instance
    private void cancelShift(String instanceId) {

        HashMap<String, String> params = new HashMap<>();
        // Sends the user id from AppState.rider, so a rider must be set there before a cancel is
        // confirmed.
        params.put("id", AppState.rider.getUserId());
        params.put("instance_id", instanceId);

        ApiClient.getInstance().post(context, "rider/cancel_shift", params, new ApiCallback() {
            @Override
            public void onError(String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                // Only the warning dialog is closed; the list is not reloaded after a failed
                // request.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                // Asks the fragment to load the shifts again, using this adapter's Context.
                callback.loadUpcomingShifts(context);
                // Shown after the warning closes, and uses penaltyAmount from the last tapped row.
                showCancelConfirmation();
                Toast.makeText(context, "Successfully Cancel", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }
        });
    }

    // Shows the details of the clicked shift
    private void showShiftDetails(int index) {
        final Dialog shiftDialog = new Dialog(context);
        shiftDialog.setContentView(R.layout.popupcomingshiftdetails);
        // Not cancelable, so back presses and outside taps leave it open; only the close icon, the
        // close button or the cancel button dismiss it.
        shiftDialog.setCancelable(false);

        ImageView close_img = shiftDialog.findViewById(R.id.popupcomingcloseimg);
        Button close = shiftDialog.findViewById(R.id.popupcomingclose);
        Button cancelShift = shiftDialog.findViewById(R.id.popupcomingcancelshift);

        TextView shiftDate = shiftDialog.findViewById(R.id.ucshiftdate);
        TextView shiftTiming = shiftDialog.findViewById(R.id.ucshifttiming);
        TextView shiftStatus = shiftDialog.findViewById(R.id.ucshiftstatus);
        TextView shiftEarning = shiftDialog.findViewById(R.id.ucshiftearning);
        TextView noOfOrders = shiftDialog.findViewById(R.id.ucnumoforders);
        TextView noOfLates = shiftDialog.findViewById(R.id.ucnooflates);
        TextView noSuperLates = shiftDialog.findViewById(R.id.ucnoofsuperlates);
        TextView paymentDetails = shiftDialog.findViewById(R.id.ucpaymentdetails);
        TextView overAllPayment = shiftDialog.findViewById(R.id.ucoverallpayment);
        TextView shiftDetails = shiftDialog.findViewById(R.id.ucshiftdetails);

        shiftDate.setText(shifts.get(index).getDay());
        shiftTiming.setText(shifts.get(index).getTime());
        // Status, order counts, lates and payment fields are set to fixed text here; only the
        // date, timing and earning come from the shift at index.
        shiftStatus.setText("pending");
        shiftEarning.setText(shifts.get(index).getAmount());
        noOfOrders.setText("-");
        noOfLates.setText("-");
        noSuperLates.setText("-");
        paymentDetails.setText("");
        overAllPayment.setText("");
        shiftDetails.setText("");

        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftDialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shiftDialog.dismiss();
            }
        });
        cancelShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details dialog closes before the warning opens, so only one of them is on
                // screen at a time.
                shiftDialog.dismiss();
                showCancelDialog();
            }
        });

        shiftDialog.show();
    }

    // Show Confirmation for Cancellation
    private void showCancelConfirmation() {
        final Dialog confirmation = new Dialog(context);
        confirmation.setContentView(R.layout.popupcancelshiftconf);
        confirmation.setCancelable(false);

        ImageView alertClose = confirmation.findViewById(R.id.upcomingalertclose);
        Button alertOK = confirmation.findViewById(R.id.upcomingalertok);
        TextView newPrice = confirmation.findViewById(R.id.cancelshiftamountcharged);
        // With penaltyAmount "200" this reads "Cancellation will cost you Rs.200 deduction and
        // affect performance score", with no space after "Rs.".
        String text = "Cancellation will cost you Rs." + penaltyAmount +
                " deduction and affect performance score";
        newPrice.setText(text);

        alertClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmation.dismiss();
            }
        });
        alertOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmation.dismiss();
            }
        });
        confirmation.show();
    }

    // Shift Cancellation dialog
    private void showCancelDialog() {
        // Assigned to the field, not to a local, because cancelShift's callbacks dismiss it after
        // the request returns.
        dialog = new Dialog(this.context);
        dialog.setContentView(R.layout.popupcancelshift);
        dialog.setCancelable(false);

        ImageView upPopCancelClose = dialog.findViewById(R.id.upcomingpopcancelclose);
        Button upPopNo = dialog.findViewById(R.id.upcomingpopcancelno);
        Button cancelShift = dialog.findViewById(R.id.upcomingshiftcancel);
        TextView penalty = dialog.findViewById(R.id.cancelationplenty);
        String ranks = "Cancellation will cost you Rs." + penaltyAmount + " deduction and affect performance score";
        penalty.setText(ranks);

        // Shown before the listeners are attached; all of this runs in one call, so the listeners
        // are in place before any tap is handled.
        dialog.show();

        upPopCancelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        upPopNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the instance id stored when the row was tapped, and the warning stays open
                // until the request's callback dismisses it.
                cancelShift(AppState.selectedInstanceId);
            }
        });
    }
}
