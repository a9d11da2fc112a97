/*
 * Handles push messages according to the "notification_type" data field and ignores messages with
 * any other type or none. An assigned-ticket message posts a notification that opens
 * NavigationHandler with the order fields, plays a bell sound and asks the current BaseActivity to
 * refresh. A ping message reports the last known location to "rider/location" when the rider is
 * online. If the process holds no rider, the session is first rebuilt from shared preferences.
 * Shift messages post a notification and leave a pending request in AppState for the dashboard to
 * open tab 3.
 */
package com.lormelia.prontorider.io;

import androidx.core.content.ContextCompat;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lormelia.prontorider.ApiCallback;
import com.lormelia.prontorider.BaseActivity;
import com.lormelia.prontorider.NavigationHandler;
import com.lormelia.prontorider.PublicApiClient;
import com.lormelia.prontorider.R;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.model.RiderProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationsListenerService extends FirebaseMessagingService{
    /**
     * Static, so each new message can release the player left by the previous one. At most one
     * bell player is held at a time.
     */
    public static MediaPlayer bellPlayer;
    private List<String> messages = new ArrayList<String>();



    /**
     * Restores AppState.rider from the "ProntoRider" preferences when the process has no rider,
     * for example when it was started only to handle a push message. Nothing is built unless both
     * userid and token are non-empty, so AppState.rider can still be null afterwards.
     */
    private void initRiderSession(){
        if(AppState.rider==null){
            SharedPreferences prefs = this.getSharedPreferences("ProntoRider", MODE_PRIVATE);
            String userId = prefs.getString("userid", "");
            String token = prefs.getString("token", "");
            String username = prefs.getString("username", "");
            String name = prefs.getString("name", "");
            String profileImage=prefs.getString("rider_profile_image", "");
            if(!userId.equals("") && !token.equals("")) {
                AppState.rider = new RiderProfile();
                AppState.rider.setSessionToken(token);
                AppState.rider.setUserId(userId);
                AppState.rider.setName(name);
                AppState.rider.setUsername(username);
                AppState.rider.setProfileImage(profileImage);
                // Keys missing from preferences take the defaults given here, so a stored session
                // without a language or status still gets these values.
                AppState.rider.setLanguage(prefs.getString("language", "Change to English Language"));
                AppState.rider.setStatus(prefs.getString("status", "Registered"));
                AppState.rider.setPhone(prefs.getString("phone", ""));
                AppState.rider.setEmail(prefs.getString("email", ""));
                AppState.rider.setAddress(prefs.getString("address", ""));
                AppState.rider.setArea(prefs.getString("area", ""));
                AppState.rider.setBlockForNonSettlement(prefs.getString("block_for_non_settlement", ""));
                // The online flag is restored only when it is stored as true. Otherwise the new
                // profile keeps its default offline state.
                if (prefs.getBoolean("isOnline", false)) AppState.rider.setOnline();
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Stays empty when the key is absent. An empty type matches no branch below, so the
        // message is dropped.
        String type="";
        if(data.containsKey("notification_type")){
            type=data.get("notification_type");
        }
        if (type.equals("ticket_assigned")) {
            // Any of these keys may be absent. In that case get returns null, and a null extra,
            // title or body is passed on.
            String order_id=data.get("order_id");
            String order_status=data.get("status");
            String order_type=data.get("type");
            String ticket_id=data.get("t_id");
            String body=data.get("body");
            String title=data.get("title");
            Intent i = new Intent(this, NavigationHandler.class);
            i.putExtra("id", order_id);
            i.putExtra("status", order_status);
            i.putExtra("type", order_type);
            i.putExtra("ticket_id", ticket_id);
            // Set before the notification is shown, so the screen is marked Home whether or not
            // the user taps it.
            AppState.currentScreen="Home";


            // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent for this
            // target and replaces its extras with the newest ones.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap icon = null;
            // The cast assumes the drawable resource decodes to a BitmapDrawable.
            BitmapDrawable draw = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.not_large);
            icon = draw.getBitmap();
            // Both branches use this channel id, so on Android O and later, order and shift
            // notifications share one channel.
            String CHANNEL_ID = "10001";
            Notification notification;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(title);
            builder.setContentText((CharSequence) body);
            builder.setSmallIcon(R.mipmap.not_icon);
            builder.setLargeIcon(icon);
            builder.setContentIntent(contentIntent);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setChannelId(CHANNEL_ID);
            notification = builder.build();
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationChannel mChannel = null;

            // Channels exist only from Android O onward. On older versions, the builder's priority
            // setting applies instead.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    CharSequence name = "Order Updates";

                // Creating a channel whose id already exists does not change its importance, so
                // this value takes effect only when the channel is first created.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(
                        new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mChannel);
            }
            // The tag and id are fixed, so each new notification from either branch replaces the
            // one shown instead of stacking.
            mNotificationManager.notify("Status Notification", 101, notification);
            // Releases the previous player before creating a new one, so a repeated bell does not
            // keep the earlier player's resources.
            if (bellPlayer != null) bellPlayer.release();
            bellPlayer = MediaPlayer.create(this, R.raw.bell);
            bellPlayer.setLooping(false);
            bellPlayer.start();


            // The refresh runs only when an activity is registered as current.
            BaseActivity baseActivity=BaseActivity.currentActivity;
            if (baseActivity!=null) {
                baseActivity.refreshUserState();
            }
        }else if (type.equals("ping")) {
            // The process may have been started just for this ping, so the session is rebuilt from
            // preferences before the online flag is checked.
            if (AppState.rider == null) {
                initRiderSession();
            }
            // Riders who are offline or have no stored session send nothing.
            if(AppState.rider!=null && AppState.rider.isOnline()) {
                SharedPreferences prefs = this.getSharedPreferences("ProntoRider", MODE_PRIVATE);
                // Read from preferences rather than from AppState.rider. The two hold the same id
                // when initRiderSession built the session.
                String userId = prefs.getString("userid", "");
                HashMap<String, String> params = new HashMap();

                // Both coordinates must be known. Otherwise empty strings are sent, so the keys
                // are still present in the request.
                if (AppState.lastLatitude != null && AppState.lastLongitude != null) {
                    String latStr = Double.toString(AppState.lastLatitude);
                    String lonStr = Double.toString(AppState.lastLongitude);
                    params.put("rider_lat", latStr);
                    params.put("rider_long", lonStr);
                } else {
                    params.put("rider_lat", "");
                    params.put("rider_long", "");
                }
                params.put("rider_id", userId);
                params.put("status", "location");
                params.put("source", "server");
                // Echoes the push message's timestamp, or an empty string when it had none.
                params.put("timestamp", data.containsKey("timestamp") ? data.get("timestamp") : "");


                // The callbacks do nothing, and any exception thrown while sending is caught and
                // dropped, so a failed ping has no visible effect.
                try {
                    PublicApiClient.getInstance().sendRequest(NotificationsListenerService.this, "rider/location", params, new ApiCallback() {
                        @Override
                        public void onSuccess(String data) {
                        }

                        @Override
                        public void onError(String error) {
                        }

                    });

                } catch (Exception e) {
                }

            }


        }   else if (type.equals("shift") || type.equals("shift_opening") || type.equals("shift_earnings_published")) {
            String body = data.get("body");
            String title = data.get("title");
            // Marks Home and leaves a pending shifts request at tab index 3.
            // DashboardFragment.selectTab later opens that tab and clears the target.
            AppState.currentScreen="Home";
                Intent i = new Intent(this, NavigationHandler.class);
            AppState.pendingTarget="shifts";
            AppState.pendingTabIndex = 3;


            // The intent carries no extras, so the target tab travels through AppState instead.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            String CHANNEL_ID = "10001";
            Bitmap icon = null;
            BitmapDrawable draw = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.not_large);
            icon = draw.getBitmap();
            Notification notification;
            // This branch uses the default notification sound and plays no bell. On Android O and
            // later, the channel's sound applies rather than the builder's.
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(title);
            builder.setContentText((CharSequence) body);
            builder.setSmallIcon(R.mipmap.not_icon);
            builder.setLargeIcon(icon);
            builder.setSound(sound);
            builder.setContentIntent(contentIntent);

            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setChannelId(CHANNEL_ID);
            notification = builder.build();
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationChannel mChannel = null;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Same channel id as the order branch, so this name replaces any name a prior
                // order message gave the channel.
                CharSequence name = "Shift Updates";

                int importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(
                        new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mChannel);
            }
            mNotificationManager.notify("Status Notification", 101, notification);
        }
    }
}
