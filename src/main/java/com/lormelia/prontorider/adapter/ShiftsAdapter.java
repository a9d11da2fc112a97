/*
 * RecyclerView adapter that lists available shifts and drives the shift sign-up flow through a
 * chain of dialogs. Tapping a row's details area opens a details dialog. Tapping the row's sign
 * button, or the details dialog's sign-up button, stores the shift's instance id in
 * AppState.instanceId and its one-, two- and four-week earnings in fields, then branches on the
 * current rider. A rider whose status is exactly "Registered" sees an approval dialog. Anyone
 * else, including a null rider or status, sees sign-up options whose buttons post the stored
 * instance id with a duration. A successful post asks the owning fragment to reload. setShifts
 * must run before the adapter is attached.
 */
package com.lormelia.prontorider.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lormelia.prontorider.ApiCallback;
import com.lormelia.prontorider.ApiClient;
import com.lormelia.prontorider.R;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.model.RiderProfile;
import com.lormelia.prontorider.model.Shift;
import com.lormelia.prontorider.shifts.AvailableShiftsFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ShiftsAdapter extends RecyclerView.Adapter<ShiftsAdapter.ShiftViewHolder>
{
    /**
     * Used for dialogs, toasts, resources and the API call. It has to be a context that can host
     * Dialog windows.
     */
    private final Context context;
    /**
     * Its loadAvailableShifts is called after a successful sign-up to refresh the list.
     */
    private final AvailableShiftsFragment signupListener;
    private ArrayList<Shift> shifts;
    /**
     * Set by a click handler just before showSignupOptions reads them. An empty string adds no
     * message line and leaves that week's button at its layout-defined visibility.
     */
    private String earnOneWeek;
    private String earnTwoWeek;
    private String earnFourWeek;
    /**
     * Rebuilt in showSignupOptions and cleared when that dialog is closed.
     */
    private String earnMessage;

    public ShiftsAdapter(Context context, AvailableShiftsFragment signupListener)
    {
        this.context = context;
        this.signupListener = signupListener;
    }

    @Override
    public ShiftViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext())
                               .inflate(R.layout.shifts_list_item_view, viewGroup, false);
        return new ShiftViewHolder(v);
    }


    /**
     * Posts id, instance_id and duration to rider/sign_up_for_shift. The duration is one of
     * "once", "one_week", "two_week" or "four_week", chosen by the button pressed in
     * showSignupOptions.
     */
    private void signUpForShift(String riderId, String instanceId, String duration){
        HashMap<String,String> params = new HashMap<>();
        params.put("id", riderId);
        params.put("instance_id", instanceId);
        params.put("duration", duration);
        ApiClient.getInstance().post(context, "rider/sign_up_for_shift", params, new ApiCallback () {
            @Override
            public void onSuccess(String responseStr) {
                // The list reloads before the success toast, so the fragment can refresh which
                // shifts are offered.
                signupListener.loadAvailableShifts(context);
                Toast.makeText(context,"Successfully Signup", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                // Shows the error text passed back by ApiClient, for the long toast duration.
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The position comes from the holder's adapter position at click time, and every field is read
     * from shifts.get(position). The dialog is not cancelable, so back presses and outside taps do
     * nothing; only the close control or the sign-up button dismisses it.
     */
    private void showShiftDialog(final int position){
        final Dialog popup = new Dialog(context);
        popup.setContentView(R.layout.popsignup_details);
        popup.setCancelable(false);

        TextView popshiftcode=(TextView)popup.findViewById(R.id.popshiftcode);
        TextView popshiftname=(TextView)popup.findViewById(R.id.popshiftname);
        TextView popshiftdate=(TextView)popup.findViewById(R.id.popshiftdate);
        TextView popshifttimings=(TextView)popup.findViewById(R.id.popshifttimings);
        TextView poproutebound=(TextView)popup.findViewById(R.id.poproutebound);
        TextView poppotentialearning=(TextView)popup.findViewById(R.id.poppotentialearning);
        TextView poptargetedorders=(TextView)popup.findViewById(R.id.poptargetedorders);
        TextView popmingurorder=(TextView)popup.findViewById(R.id.popmingurorder);
        TextView poplivedistancecons=(TextView)popup.findViewById(R.id.poplivedistancecons);
        TextView popdeathdiscon=(TextView)popup.findViewById(R.id.popdeathdiscon);
        TextView popperorder=(TextView)popup.findViewById(R.id.popperorder);
        TextView popavalearning=(TextView)popup.findViewById(R.id.popavalearning);
        TextView poplateorderded=(TextView)popup.findViewById(R.id.poplateorderded);
        TextView popslateorderded=(TextView)popup.findViewById(R.id.popslateorderded);
        TextView popuninfocan=(TextView)popup.findViewById(R.id.popuninfocan);
        TextView popinfocan=(TextView)popup.findViewById(R.id.popinfocan);

        popshiftcode.setText(shifts.get(position).getAbbreviatedName());
        popshiftname.setText(shifts.get(position).getShiftName());
        popshiftdate.setText(shifts.get(position).getShiftDate());
        // Timings and duration are joined with one space into a single line.
        popshifttimings.setText(shifts.get(position).getTimings()+" "+shifts.get(position).getDuration());
        poproutebound.setText(shifts.get(position).getArea());
        poppotentialearning.setText(shifts.get(position).getPrice());
        poptargetedorders.setText(shifts.get(position).getNumOfOrders());
        popmingurorder.setText(shifts.get(position).getMinOrder());
        // Unit suffixes are appended with no space: a live distance of 15 shows "15/km", and
        // per-order and average earnings get "/order" and "/hr" the same way.
        poplivedistancecons.setText(shifts.get(position).getLiveDistanceComp()+"/km");
        popdeathdiscon.setText(shifts.get(position).getDeadDistanceComp()+"/km");
        popperorder.setText(shifts.get(position).getPerOrder()+"/order");
        popavalearning.setText(shifts.get(position).getAvgEarning()+"/hr");
        poplateorderded.setText(shifts.get(position).getLateOrderDeduction());
        popslateorderded.setText(shifts.get(position).getSuperLateOrderDeduction());
        popuninfocan.setText(shifts.get(position).getUninformedCancellationPenalty());
        popinfocan.setText(shifts.get(position).getInformedCancellationPenalty());

        popup.findViewById(R.id.closesignuppopup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });




        // Dismisses the details dialog first, then follows the same steps as the row's sign button
        // in onBindViewHolder, so the next dialog replaces this one.
        popup.findViewById(R.id.btnsignuppop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // AppState.instanceId is a static shared value. The sign-up option buttons read it
                // when clicked, not when the dialog is built, so it holds whichever shift was
                // chosen last.
                AppState.instanceId = shifts.get(position).getInstanceId();
                earnOneWeek = shifts.get(position).getOneWeekEarning();
                earnTwoWeek = shifts.get(position).getTwoWeekEarning();
                earnFourWeek = shifts.get(position).getFourWeekEarning();
                RiderProfile currentRider = AppState.rider;
                // A null rider or null status counts as not registered and gets the sign-up
                // options. Only the exact status "Registered" gets the approval dialog.
                if (currentRider == null || currentRider.getStatus() == null || !currentRider.getStatus().equals("Registered")) {
                    showSignupOptions();
                } else {
                    showApprovalDialog();
                }
            }
        });

        popup.show();
    }

    /**
     * Builds the sign-up options dialog from the earn* fields, which a click handler must set
     * first. The single-shift button always has a listener, and the week buttons are made visible
     * only for non-empty earnings. Each button dismisses the dialog before posting.
     */
    private void showSignupOptions(){

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.popupsignupforshiftlayout);
        dialog.setCancelable(false);

        ImageView popup_close = (ImageView)dialog.findViewById(R.id.closesignuppopup);
        Button b_signForShift = (Button)dialog.findViewById(R.id.btnsignupforshift);
        Button b_signForOneWeek = (Button)dialog.findViewById(R.id.btnsignupforoneweek);
        Button b_signForTwoWeek = (Button)dialog.findViewById(R.id.btnsignupfortwoweek);
        Button b_signForFourWeek = (Button)dialog.findViewById(R.id.btnsignupforfourweek);
        TextView signuptextshow = (TextView)dialog.findViewById(R.id.signuptextshow);

        // Cleared before building because the lines below append with +=. Without this, text from
        // an earlier dialog would carry over.
        earnMessage = "";

        // Each non-empty earning adds one line. For example, with only earnTwoWeek = "50", the
        // message is " \nSign up for 2 week you will earn 50 more every shift", leading space and
        // newline included. With all three empty, the text is blank.
        if(!earnOneWeek.equals("")){
            b_signForOneWeek.setVisibility(View.VISIBLE);
            earnMessage = "Sign up for 1 week you will earn "+earnOneWeek+" more every shift";
        }

        if(!earnTwoWeek.equals("")){
            b_signForTwoWeek.setVisibility(View.VISIBLE);
            earnMessage += " \nSign up for 2 week you will earn "+earnTwoWeek+" more every shift";
        }

        if(!earnFourWeek.equals("")){
            b_signForFourWeek.setVisibility(View.VISIBLE);
            earnMessage += " \nSign up for 4 week you will earn "+earnFourWeek+" more every shift";
        }

        signuptextshow.setText(earnMessage);

        popup_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                // Closing also clears the message. The sign-up buttons do not clear it, but the
                // next call resets it at the top.
                earnMessage = "";
            }
        });

        b_signForShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                // With no rider in AppState, the dialog closes with no request and no message. The
                // week buttons below behave the same way.
                if (AppState.rider != null) signUpForShift(AppState.rider.getUserId(), AppState.instanceId,"once");
            }
        });

        b_signForOneWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (AppState.rider != null) signUpForShift(AppState.rider.getUserId(), AppState.instanceId,"one_week");
            }
        });

        b_signForTwoWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (AppState.rider != null) signUpForShift(AppState.rider.getUserId(), AppState.instanceId,"two_week");
            }
        });

        b_signForFourWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (AppState.rider != null) signUpForShift(AppState.rider.getUserId(), AppState.instanceId,"four_week");
            }
        });

        dialog.show();
    }

    /**
     * Shown to riders whose status is "Registered". Both controls only dismiss the dialog, no
     * request is made, and since it is not cancelable those two controls are the only way out.
     */
    private void showApprovalDialog(){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.popupgetyourselfapproved);
        dialog.setCancelable(false);

        Button closePopUp = (Button)dialog.findViewById(R.id.newusernotiokclose);
        View imgClose = dialog.findViewById(R.id.newusernoticlose);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        closePopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public int getItemCount()
    {
        // Reads shifts directly, so setShifts must have supplied a list first.
        return shifts.size();
    }

    @Override
    public void onBindViewHolder(final ShiftViewHolder shiftViewHolder, int i)
    {
        final Shift shift = shifts.get(i);
        shiftViewHolder.availableDate.setText(shift.getShiftDate());
        shiftViewHolder.timings.setText(shift.getTimings());
        shiftViewHolder.duration.setText(shift.getDuration());
        shiftViewHolder.area.setText(shift.getArea());
        shiftViewHolder.numOfOrders.setText("Target Orders " + shift.getNumOfOrders());
        shiftViewHolder.price.setText(shift.getPrice());
        shiftViewHolder.abbreviatedName.setText(shift.getAbbreviatedName());
        shiftViewHolder.timePeriod.setText("(" + shift.getShiftName() + ")");


        // Only a "Registered" rider gets the grey button and the visible lock. The button stays
        // clickable, and its click leads to the approval dialog.
        RiderProfile currentRider = AppState.rider;
        if (currentRider != null && currentRider.getStatus() != null && currentRider.getStatus().equals("Registered")) {
            shiftViewHolder.signButton.setBackgroundColor(context.getResources().getColor(R.color.b_grey));
            shiftViewHolder.lockImage.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind and captures this row's Shift object, so a click
        // acts on the shift bound here, not on a position.
        shiftViewHolder.signButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Mirrors the details dialog's sign-up handler: store the instance id and
                // earnings, then choose the dialog by rider status.
                AppState.instanceId = shift.getInstanceId();
                earnOneWeek = shift.getOneWeekEarning();
                earnTwoWeek = shift.getTwoWeekEarning();
                earnFourWeek = shift.getFourWeekEarning();

                RiderProfile currentRider = AppState.rider;
                if (currentRider == null || currentRider.getStatus() == null || !currentRider.getStatus().equals("Registered")) {
                    showSignupOptions();
                } else {
                    showApprovalDialog();
                }
            }
        });


    }

    public void setShifts(ArrayList<Shift> shifts){
        this.shifts = shifts;
    }

    /**
     * Inner (non-static) so its click can call the adapter's showShiftDialog. Only the details
     * container is wired here; the sign button gets its listener in onBindViewHolder.
     */
    public class ShiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        final TextView availableDate;
        final TextView timings;
        final TextView duration;
        final TextView area;
        final TextView numOfOrders;
        final TextView price;
        final TextView abbreviatedName;
        final TextView timePeriod;
        final Button signButton;
        final ImageView lockImage;
        final LinearLayout detailsContainer;

        private ShiftViewHolder(View itemView)
        {
            super(itemView);
            availableDate = (TextView) itemView.findViewById(R.id.availableshiftdate);
            timings = (TextView) itemView.findViewById(R.id.availbeshifttimings);
            duration = (TextView) itemView.findViewById(R.id.availableshiftduration);
            area = (TextView) itemView.findViewById(R.id.availableshiftarea);
            numOfOrders = (TextView) itemView.findViewById(R.id.availableshiftnumoforder);
            price = (TextView) itemView.findViewById(R.id.availableshiftprice);
            abbreviatedName = (TextView) itemView.findViewById(R.id.aberivatedname);
            timePeriod = (TextView) itemView.findViewById(R.id.shift_timeperiod);
            signButton = (Button) itemView.findViewById(R.id.availableshiftsignbtn);
            lockImage = (ImageView) itemView.findViewById(R.id.availablelockimg);
            detailsContainer = (LinearLayout) itemView.findViewById(R.id.available_shiftdetails);
            detailsContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // getAdapterPosition returns NO_POSITION while the item is being removed or the data
            // change is not yet laid out. Such a click is ignored and no dialog opens.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) showShiftDialog(position);
        }
    }
}
