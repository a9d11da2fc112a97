/*
 * Base activity whose onCreate starts crash reporting, restores the rider session from
 * SharedPreferences or redirects to LoginActivity, then sets an English or Urdu locale from the
 * rider's language. Each resume records the activity in the static currentActivity, which is
 * cleared on pause, rechecks the session and has AppState load unseen orders. showNewOrderDialog
 * shows AppState.currentOrder with buttons that either acknowledge it through ApiClient or open
 * OrderTicketOverViewActivity.
 */
package com.lormelia.prontorider;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.io.NotificationsListenerService;
import com.lormelia.prontorider.model.RiderProfile;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onResume and cleared in onPause, so it is non-null only while some BaseActivity is in
     * front; acknowledgeOrder and ShiftDetailsFragment use it as a Context.
     */
    public static BaseActivity currentActivity = null;

    /**
     * Does nothing without a rider session; the unseen-order load is posted to the UI thread so
     * this may be called from any thread.
     */
    public void refreshUserState() {
        if (AppState.rider != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppState.loadUnseenOrder(BaseActivity.this);
                }
            });
        }
    }

    /**
     * Every order field is read from AppState.currentOrder, which must therefore be set before
     * this is called.
     */
    public void showNewOrderDialog(){
        final Dialog dialog = new Dialog(BaseActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.orderseen);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // With cancel disabled, back presses and outside taps do nothing; only the two buttons
        // close the dialog.
        dialog.setCancelable(false);

        TextView markRead = dialog.findViewById(R.id.markasread);
        TextView seeDetails = dialog.findViewById(R.id.seedetails);
        TextView senderName = dialog.findViewById(R.id.sender_name);
        TextView receiverName = dialog.findViewById(R.id.receiver_name);
        TextView pickupDate = dialog.findViewById(R.id.txt_date_pickup);
        TextView dropoffDate = dialog.findViewById(R.id.txt_date_dropoff);
        TextView orderId = dialog.findViewById(R.id.order_id);
        TextView pickupArea = dialog.findViewById(R.id.txt_pickup_area);
        TextView dropoffArea = dialog.findViewById(R.id.txt_dropoff_area);

        senderName.setText(AppState.currentOrder.getSenderName());
        receiverName.setText(AppState.currentOrder.getReceiverName());
        pickupDate.setText(AppState.currentOrder.getPickupDate());
        dropoffDate.setText(AppState.currentOrder.getDropoffDate());
        pickupArea.setText(AppState.currentOrder.getPickupArea());
        dropoffArea.setText(AppState.currentOrder.getDropoffArea());

        orderId.setText("New Order # "+ AppState.currentOrder.getOrderNumber());


        markRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acknowledgeOrder(dialog);
            }
        });

        seeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoOrder = new Intent(BaseActivity.this, OrderTicketOverViewActivity.class);
                startActivity(gotoOrder);
                dialog.dismiss();
            }
        });

        // Showing a dialog on a finishing activity's window can fail, so the call is skipped then.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Posts the seen mark for AppState.currentOrder with an empty parameter map. The dialog is
     * dismissed and the bell stopped at once, without waiting for the reply; only on success is
     * the notification cancelled and the unseen orders reloaded, while a failure just shows a
     * toast.
     */
    private void acknowledgeOrder(final Dialog dialog) {
        ApiClient api = ApiClient.getInstance();
        HashMap params = new HashMap();

        api.post(currentActivity, "rider/rider_seen/" + AppState.currentOrder.getOrderId(), params, new ApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(BaseActivity.this.getApplicationContext(), "Internet connection problem", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // The tag and id must match the ones the notification was posted with, or this
                // cancel removes nothing.
                notificationManager.cancel("Status Notification", 101);
                AppState.loadUnseenOrder(BaseActivity.this);
            }
        });
        dialog.dismiss();
        if(NotificationsListenerService.bellPlayer!=null) {
            NotificationsListenerService.bellPlayer.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(BaseActivity.this, new Crashlytics());
        // Runs before the locale block because it may create AppState.rider, whose language
        // decides the locale.
        checkSession();

        Locale myLocale;
        if(AppState.rider!=null && AppState.rider.getLanguage()!=null) {
            // A language containing this text selects English and any other non-null value selects
            // Urdu; with no rider or no language, English is used.
            if(AppState.rider.getLanguage().contains("Change to English Language")){
                myLocale = new Locale("en");
                Locale.setDefault(myLocale);
            }
            else {
                myLocale = new Locale("ur");
                Locale.setDefault(myLocale);
            }
        }
        else{
            myLocale = new Locale("en");
            Locale.setDefault(myLocale);
        }


        // Locale.setDefault alone does not change this activity's resources; updating the base
        // context's configuration makes later string lookups use the chosen locale.
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
    }

    // Restores the rider session from preferences, or sends the user to login
    private void checkSession() {
        if (AppState.rider == null) {
            SharedPreferences settings = getSharedPreferences("ProntoRider", MODE_PRIVATE);
            String userid = settings.getString("userid", "");
            String token = settings.getString("token", "");
            String username = settings.getString("username", "");
            String name = settings.getString("name", "");
            String profileImage = settings.getString("rider_profile_image", "");
            String lang = settings.getString("language", "");
            String block = settings.getString("block_for_non_settlement", "0");

            // A session needs both userid and token to be non-empty; otherwise every screen but
            // LoginActivity opens the login screen and finishes itself.
            if (userid.equals("") || token.equals("")) {
                // LoginActivity returns here so it does not start another copy of itself.
                if (this instanceof LoginActivity) {
                    return;
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
            } else {
                // Rebuilds the rider from stored values; because of the null check above, later
                // calls from onResume skip this once the rider exists.
                AppState.rider = new RiderProfile();
                AppState.rider.setSessionToken(token);
                AppState.rider.setUserId(userid);
                AppState.rider.setName(name);
                AppState.rider.setUsername(username);
                AppState.rider.setProfileImage(profileImage);
                AppState.rider.setBlockForNonSettlement(block);

                // One topic is per rider (prefix plus user id) and one is shared by all riders, so
                // pushes sent to either reach this device.
                FirebaseMessaging.getInstance().subscribeToTopic("rider_notification" + AppState.rider.getUserId());
                FirebaseMessaging.getInstance().subscribeToTopic("general_rider");

                if(!lang.equals("")){
                    AppState.rider.setLanguage(lang);
                }


            }
        } else {
            if (this instanceof LoginActivity) {
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentActivity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        // Checked on every resume, not only on create, so a screen that returns without a session
        // is sent to login.
        checkSession();
        if(AppState.rider!=null) {
            AppState.loadUnseenOrder(this);
        }
    }


}
