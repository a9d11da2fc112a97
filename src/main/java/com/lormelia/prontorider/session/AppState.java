/*
 * Holds the rider session and app-wide UI state in static fields, and wraps the rider API calls
 * that fill that state. login and signUp parse the server's token and user object into rider, save
 * the same values to the ProntoRider shared preferences, and subscribe to push topics. The update
 * methods then read rider's id and write changed fields back to both rider and preferences.
 * loadUnseenOrder fetches a pending order into currentOrder and asks the activity to show it.
 * pushLocationUpdates drains locationQueue through a chain of callbacks, and the remaining helpers
 * format server timestamps, check connectivity and manage one shared progress dialog.
 */
package com.lormelia.prontorider.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lormelia.prontorider.ApiCallback;
import com.lormelia.prontorider.ApiClient;
import com.lormelia.prontorider.BaseActivity;
import com.lormelia.prontorider.NavigationHandler;
import com.lormelia.prontorider.PublicApiClient;
import com.lormelia.prontorider.R;
import com.lormelia.prontorider.io.NotificationsListenerService;
import com.lormelia.prontorider.model.LocationPayload;
import com.lormelia.prontorider.model.ProfileInfo;
import com.lormelia.prontorider.model.RiderProfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppState {

    /**
     * Logged-in rider built by login or signUp. updateOtherInformation, updateProfile and
     * loadUnseenOrder dereference it, so one of those two calls must have succeeded first.
     */
    public static RiderProfile rider;
    public static String pendingMessage;
    public static String pendingTitle;
    public static String pendingDetail;
    private static ProgressDialog progressDialog;
    /**
     * Guards progressDialog so showProgressDialog creates at most one dialog at a time.
     * dismissProgressDialog clears it, even when dismissing throws.
     */
    private static boolean dialogShowing;
    public static String defaultChannelId = "General";
    public static Double lastLatitude;
    public static Double lastLongitude;
    /**
     * Locations waiting to be sent. pushLocationUpdates always sends the head and removes it only
     * after the server accepts it, so a failed send keeps it for the next attempt.
     */
    public static final LinkedList<LocationPayload> locationQueue = new LinkedList<>();
    public static String currentStatus = "";
    /**
     * Order parsed by loadUnseenOrder, replaced on each successful fetch.
     */
    public static ProfileInfo currentOrder;
    public static String currentTimestamp = "";
    public static int retryCount = 0;
    public static String lastErrorMessage = "";
    /**
     * Shared editor for the ProntoRider preferences. Each request method replaces it before
     * posting, and its callback writes through whatever editor the field holds when the response
     * arrives.
     */
    private static SharedPreferences.Editor prefsEditor;
    public static int unseenCount=0;
    public static String currentShiftId = "";
    public static String selectedShiftId = "";
    public static String selectedInstanceId = "";
    public static String instanceId = "";
    public static String issueType = "";
    public static String category = "";
    public static String pendingTarget = "";
    public static String currentScreen = "";
    public static int backPressCount = 0;
    public static int pendingTabIndex = 0;
    public static int scrollOffset = 0;
    /**
     * Returns true only when a context is given, the connectivity service exists, and there is an
     * active network that reports itself connected. Every other case yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isConnected();
            }
        }

        return false;
    }

    // Sends the queued locations one at a time, oldest first
    public static void pushLocationUpdates(final Context context) {
        // An empty queue ends the chain, so calling this with nothing queued sends nothing.
        if (locationQueue.size() > 0) {
            final LocationPayload payload = locationQueue.get(0);

            HashMap<String, String> data = new HashMap<>();
            data.put("rider_lat", Double.toString(payload.getLatitude()));
            data.put("rider_long", Double.toString(payload.getLongitude()));
            data.put("rider_id", payload.getRiderId());
            data.put("status", payload.getType());
            data.put("timestamp", payload.getTimestamp());

            PublicApiClient.getInstance().sendRequest(context, "rider/location", data, new ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    // The size check keeps remove(0) from throwing if the queue was emptied while
                    // the request was in flight.
                    if (locationQueue.size() > 0) {
                        locationQueue.remove(0);
                    }

                    // Recursing from the success callback sends the next item only after this one
                    // is confirmed, which keeps sends strictly sequential. With three queued items
                    // that is three requests, each started from the previous response.
                    pushLocationUpdates(context);
                }

                // On failure the chain stops and the head stays queued. Nothing here retries, so
                // another call to pushLocationUpdates is needed to resume.
                @Override
                public void onError(String message) {

                }
            });
        }
    }


    public static void login(String phone,String password, final Activity activity, final Context context) {
        HashMap<String, String> data = new HashMap<>();
        data.put("phone", phone);
        data.put("password", password);

        ApiClient apiClient = ApiClient.getInstance();
        // The editor is taken from the activity's preferences before posting so the success
        // callback can persist the session.
        prefsEditor = activity.getSharedPreferences("ProntoRider",Context.MODE_PRIVATE).edit();
        apiClient.post(activity, "rider/login", data, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    String token = resp.getString("token");

                    JSONObject user = resp.getJSONObject("user");

                    // status is read from the top level of the response, not from the user object.
                    String status = resp.getString("status");

                    // rider is assigned before the remaining fields are read, so a missing key
                    // below throws JSONException after rider has already been replaced.
                    rider = new RiderProfile();
                    rider.setSessionToken(token);
                    rider.setLanguage("Change to English Language");
                    rider.setPhone(user.getString("phone"));
                    rider.setEmail(user.getString("email"));
                    rider.setAddress(user.getString("address"));
                    rider.setArea(user.getString("area"));


                    rider.setUserId(user.getString("id"));
                    rider.setName(user.getString("name"));
                    rider.setUsername(user.getString("username"));
                    rider.setProfileImage(user.getString("rider_profile_image"));
                    rider.setStatus(status);
                    rider.setBlockForNonSettlement(user.getString("block_for_non_settlement"));

                    prefsEditor.putString("userid", user.getString("id"));
                    prefsEditor.putString("token", token);
                    prefsEditor.putString("username", user.getString("username"));
                    prefsEditor.putString("name", user.getString("name"));
                    prefsEditor.putString("rider_profile_image", user.getString("rider_profile_image"));
                    prefsEditor.putString("language", "Change to English Language");
                    prefsEditor.putString("status", status);
                    prefsEditor.putString("phone", user.getString("phone"));
                    prefsEditor.putString("email", user.getString("email"));
                    prefsEditor.putString("address", user.getString("address"));
                    prefsEditor.putString("area", user.getString("area"));
                    prefsEditor.putString("block_for_non_settlement", user.getString("block_for_non_settlement"));
                    prefsEditor.apply();
                    prefsEditor.commit();
                    // The per-rider topic name is the prefix joined to the user id; for example,
                    // id 42 gives rider_notification42. Every rider also joins general_rider.
                    FirebaseMessaging.getInstance().subscribeToTopic("rider_notification" + rider.getUserId());
                    FirebaseMessaging.getInstance().subscribeToTopic("general_rider");

                    // finish() removes the login screen, so back navigation from NavigationHandler
                    // does not return to it.
                    Intent intent = new Intent(activity, NavigationHandler.class);
                    activity.startActivity(intent);
                    activity.finish();
                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast toast = Toast.makeText(context, "Invalid Num or Password" + response, Toast.LENGTH_LONG);
                    toast.show();

                }
            }

            @Override
            public void onError(final String message) {
                Toast toast = Toast.makeText(context, "Invalid Num or Password" + message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Parses the response the same way as login, but stores fewer preference keys (no email,
     * address, area or block flag). It reports through callback instead of opening a screen,
     * leaving navigation to the caller.
     */
    public static void signUp(String name, String phone, String password, final Activity activity, final Context context, final ApiCallback callback) {
        HashMap<String, String> data = new HashMap<>();
        data.put("name", name);
        data.put("phone", phone);
        data.put("password", password);
        data.put("source", "android");

        ApiClient apiClient = ApiClient.getInstance();
        prefsEditor = activity.getSharedPreferences("ProntoRider",Context.MODE_PRIVATE).edit();
        apiClient.post(activity, "rider/signup", data, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    String token = resp.getString("token");

                    JSONObject user = resp.getJSONObject("user");

                    String status = resp.getString("status");

                    rider = new RiderProfile();
                    rider.setSessionToken(token);
                    rider.setLanguage("Change to English Language");
                    rider.setPhone(user.getString("phone"));
                    rider.setEmail(user.getString("email"));
                    rider.setAddress(user.getString("address"));
                    rider.setArea(user.getString("area"));
                    rider.setUserId(user.getString("id"));
                    rider.setName(user.getString("name"));
                    rider.setUsername(user.getString("username"));
                    rider.setProfileImage(user.getString("rider_profile_image"));
                    rider.setStatus(status);
                    rider.setBlockForNonSettlement(user.getString("block_for_non_settlement"));


                    prefsEditor.putString("userid", user.getString("id"));
                    prefsEditor.putString("token", token);
                    prefsEditor.putString("username", user.getString("username"));
                    prefsEditor.putString("name", user.getString("name"));
                    prefsEditor.putString("rider_profile_image", user.getString("rider_profile_image"));
                    prefsEditor.putString("language", "Change to English Language");
                    prefsEditor.putString("status", status);
                    prefsEditor.putString("phone", user.getString("phone"));
                    prefsEditor.apply();
                    prefsEditor.commit();

                    FirebaseMessaging.getInstance().subscribeToTopic("rider_notification" + rider.getUserId());
                    FirebaseMessaging.getInstance().subscribeToTopic("general_rider");

                    // callback runs only after the session and topics are set up, so the caller
                    // can rely on rider being filled.
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,"An unexpected error occurred",Toast.LENGTH_LONG).show();
                    callback.onError("An unexpected error occurred");
                }
            }

            @Override
            public void onError(final String message) {
                // Server errors are both toasted here and passed to callback, so the caller sees
                // the message twice if it also toasts it.
                Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                callback.onError(message);
            }
        });
    }

    /**
     * Sends email, nic, date of birth and area for the current rider's id. Only email and area are
     * kept locally, and the stored address is cleared.
     */
    public static void updateOtherInformation(String email, String nic, String dateOfBirth,String area, final Activity activity, final Context context, final ApiCallback callback) {
        HashMap<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("nic",nic);
        data.put("area",area);
        data.put("date_of_birth", dateOfBirth);
        // Throws NullPointerException if no rider has been set by login or signUp.
        data.put("id", rider.getUserId());

        final ApiClient apiClient = ApiClient.getInstance();
        prefsEditor = activity.getSharedPreferences("ProntoRider",Context.MODE_PRIVATE).edit();
        apiClient.post(activity, "rider/other_information", data, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Only checks that the response is valid JSON
                    new JSONObject(response);

                    // rider and preferences change only after the server replies with valid JSON.
                    // A non-JSON reply leaves both unchanged and reports an error instead.
                    rider.setEmail(email);

                    // Address is blanked both here and in preferences, so screens reading either
                    // source agree.
                    rider.setAddress("");
                    rider.setArea(area);
                    prefsEditor.putString("email", email);
                    prefsEditor.putString("address", "");
                    prefsEditor.putString("area", area);
                    prefsEditor.commit();


                    Toast.makeText(context,"Succesfully Updated",Toast.LENGTH_LONG).show();
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,"An unexpected error occurred",Toast.LENGTH_LONG).show();
                    callback.onError("An unexpected error occurred");
                }
            }

            @Override
            public void onError(final String message) {
                Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                callback.onError(message);
            }
        });

    }

    /**
     * Unlike updateOtherInformation, this takes the rider id and a plain Context rather than
     * reading rider and an Activity, but it still writes into rider on success.
     */
    public static void updateProfile(final String id, final String email, final String address, final String area, String oldPass, String newPass, final Context context, final ApiCallback callback) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("email", email);
        data.put("address", address);
        data.put("area", area);
        data.put("old_password", oldPass);
        data.put("new_password", newPass);

        final ApiClient apiClient = ApiClient.getInstance();
        prefsEditor = context.getSharedPreferences("ProntoRider",Context.MODE_PRIVATE).edit();
        apiClient.post(context, "rider/update_profile", data, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Any success response is accepted without parsing. rider and the stored fields
                // are set to the values that were sent, not to values read back from the server.
                Toast.makeText(context, "Successfully Confirm", Toast.LENGTH_SHORT).show();


                rider.setEmail(email);
                rider.setArea(area);
                rider.setAddress(address);

                prefsEditor.putString("email", email);
                prefsEditor.putString("address", address);
                prefsEditor.putString("area", area);
                prefsEditor.commit();
                callback.onSuccess(response);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                callback.onError(message);
            }
        });
    }

    /**
     * Fetches the rider's unseen order by GET with an empty parameter map. When the reply holds an
     * items object, it fills currentOrder and shows the new-order dialog on the given activity.
     */
    public static void loadUnseenOrder(final BaseActivity activity) {
        HashMap<String, String> data = new HashMap<>();

        ApiClient.getInstance().get(activity, "rider/un_seen/" + AppState.rider.getUserId(), data, new ApiCallback() {
            @Override
            public void onError(String message) {
                // A failed fetch stops the notification bell if one exists, so the alert does not
                // keep ringing with no order to show.
                if(NotificationsListenerService.bellPlayer!=null){
                    NotificationsListenerService.bellPlayer.stop();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // A reply without an items object throws here, and nothing is shown.
                    JSONObject order = new JSONObject(response).getJSONObject("items");

                    String pickup, dropOff;
                    String pickupAdd1 = order.optString("pickup_location_building_name");
                    String pickupAdd2 = order.optString("pickup_location_address1");
                    String pickupAdd3 = order.optString("pickup_location_address2");
                    // Each address part is kept with a trailing comma and space unless it is empty
                    // or contains the text null. The area is appended last without any check. For
                    // building Tower A, address1 null, address2 empty and area Central, pickup
                    // becomes Tower A, Central.
                    pickup = pickupAdd1.contains("null") || pickupAdd1.isEmpty() ? "" : pickupAdd1 + ", ";
                    pickup += pickupAdd2.contains("null") || pickupAdd2.isEmpty() ? "" : pickupAdd2 + ", ";
                    pickup += pickupAdd3.contains("null") || pickupAdd3.isEmpty() ? "" : pickupAdd3 + ", ";

                    String pickupArea = order.optString("pickup_location_area");
                    pickup += pickupArea;

                    String dropoffAdd1 = order.optString("dropoff_location_building_name");
                    String dropoffAdd2 = order.optString("dropoff_location_address1");
                    String dropoffAdd3 = order.optString("dropoff_location_address2");
                    // Drop-off text is built with the same rules as pickup.
                    dropOff = dropoffAdd1.contains("null") || dropoffAdd1.isEmpty() ? "" : dropoffAdd1 + ", ";
                    dropOff += dropoffAdd2.contains("null") || dropoffAdd2.isEmpty() ? "" : dropoffAdd2 + ", ";
                    dropOff += dropoffAdd3.contains("null") || dropoffAdd3.isEmpty() ? "" : dropoffAdd3 + ", ";

                    String dropoffArea = order.optString("dropoff_location_area");
                    dropOff += dropoffArea;


                    // currentOrder is fully filled before showNewOrderDialog is called.
                    currentOrder = new ProfileInfo();
                    currentOrder.setPickupArea(pickup);
                    currentOrder.setDropoffArea(dropOff);
                    currentOrder.setSenderName(order.optString("pickup_location_name"));
                    currentOrder.setReceiverName(order.optString("dropoff_location_name"));
                    currentOrder.setPickupDate(order.optString("order_picked_up_time"));
                    currentOrder.setDropoffDate(order.optString("order_droped_off_time"));
                    currentOrder.setOrderId(order.optString("order_id"));
                    currentOrder.setOrderNumber(order.optString("ticket_id"));
                    currentOrder.setDeliveryType(order.optString("delivery_type_name"));
                    activity.showNewOrderDialog();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Converts a yyyy-MM-dd HH:mm:ss string to weekday, day/month and 12-hour time in the default
     * locale. For example, a time part of 14:05:09 ends in 02:05 PM.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(String dateTimeString){
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = dateParser.parse(dateTimeString);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("E, dd/MM hh:mm a");
            dateTimeString = dateFormatter.format(date);
        } catch (Exception ex) {
            // Unparseable input is returned unchanged
        }

        return dateTimeString;
    }

    /**
     * Keeps only the 12-hour time with seconds and the AM/PM marker, so 14:05:09 becomes 02:05:09
     * PM. The date part is parsed but dropped.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(String dateTimeString){
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = dateParser.parse(dateTimeString);
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
            dateTimeString = timeFormat.format(date);
        } catch (Exception ex) {
            // Unparseable input is returned unchanged
        }

        return dateTimeString;
    }

    /**
     * Keeps only weekday and day/month/year. The output pattern ends with a space, so the result
     * carries a trailing space.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateOnly(String dateTimeString){
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            Date date = dateParser.parse(dateTimeString);
            SimpleDateFormat timeFormat = new SimpleDateFormat("E, dd/MM/yyyy ");
            dateTimeString = timeFormat.format(date);
        } catch (Exception ex) {
            // Unparseable input is returned unchanged
        }

        return dateTimeString;
    }

    /**
     * Does nothing while a dialog is already marked as showing, so repeated calls before
     * dismissProgressDialog yield one dialog.
     */
    public static void showProgressDialog(Context context) {
        if (!dialogShowing) {
            progressDialog = new ProgressDialog(context);
            progressDialog.show();

            // getWindow() is used after show(). The transparent background leaves only the custom
            // layout visible.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.dialog);
            dialogShowing = true;
        }
    }

    /**
     * Does nothing when no dialog is showing or none was ever created.
     */
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && dialogShowing) {
                progressDialog.dismiss();
                dialogShowing = false;
            }
        } catch (IllegalArgumentException ex) {
            dialogShowing = false;
        }
    }
}
