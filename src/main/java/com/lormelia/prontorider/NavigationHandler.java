/*
 * Runs the rider's main screen, which has a right-hand navigation drawer, a header with photo and
 * greeting, an online/offline seek bar and a content frame for shift and issue fragments. Going
 * online registers this activity as a GPS listener and starts the availability receiver. Each fix
 * is stored in AppState, and setUnavailable later sends those coordinates with an "unavailable"
 * status when the rider goes offline or logs out. The online state lives in three places kept in
 * step: the isOnline field, AppState.rider, and the "isOnline" boolean in the "ProntoRider"
 * preferences, which onResume reconciles the rider to. Camera and gallery picks return through
 * onActivityResult, are resolved to a file and uploaded, and the returned URL becomes the rider's
 * profile image.
 */
package com.lormelia.prontorider;

import androidx.core.content.ContextCompat;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lormelia.prontorider.Availability.AvailabilityRequestReceiver;
import com.lormelia.prontorider.shifts.HomeFragment;
import com.lormelia.prontorider.dashboard.DashboardFragment;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.session.PermissionChecker;
import com.lormelia.prontorider.util.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the LocationListener passed to every requestLocationUpdates and removeUpdates call
 * in this class, so fixes arrive in onLocationChanged below.
 */
public class NavigationHandler extends BaseActivity implements LocationListener {
    /**
     * Assigned in initHomeViews. It is rewritten by the seek-bar listener, onResume and
     * initHomeViews whenever the shown online state changes.
     */
    public static TextView onlineStatusText;
    /**
     * Assigned in initHomeViews. Progress 100 means online and 0 means offline, and a release
     * above 50 is read as a go-online request.
     */
    public static SeekBar statusSeekBar;
    /**
     * =======================================================
     * VARIABLES
     * =======================================================
     */
    private final DashboardFragment shiftsFragment = new DashboardFragment();
    /**
     * Holds the content URI string returned by the most recent MediaStore insert in
     * saveBitmapToUri.
     */
    private String imageUriString;
    /**
     * Created in onCreate and used only for the permission check made at startup.
     */
    private PermissionHelper permissionHelper;
    private Button selectPhotoButton;
    private ImageView profileImage;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageView menuButton;
    /**
     * Fetched from shiftsFragment in each onResume and may be null, so every use checks it and
     * then the view it touches.
     */
    private HomeFragment homeFragment;
    /**
     * Set to the green dot on each resume, and set to the red dot only when the seek bar finds the
     * GPS provider off.
     */
    private static ImageView gpsStatusImage;
    private ConnectivityManager connectivityManager;
    /**
     * Snapshot of the active network, re-read just before the seek bar decides whether going
     * online is possible.
     */
    private NetworkInfo networkInfo;
    /**
     * Activity-local copy of the online state. The seek-bar release uses it to choose between
     * going online and going offline. goOnline and the online branches set it true, and the
     * offline branch sets it false.
     */
    private boolean isOnline = false;
    private ImageView editProfileImage;

    /**
     * Reports the rider as unavailable to the location endpoint, then marks the rider offline
     * locally, detaches this activity from GPS and stops the availability receiver. The request
     * sends the last coordinates, plus the rider id, the status and a GMT timestamp. Both
     * callbacks are empty, so a failed request leaves no trace, and the local switch to offline
     * does not wait for or depend on the reply.
     */
    private void setUnavailable() {
        if (AppState.rider != null) {
            HashMap<String, String> params = new HashMap<>();
            // Both coordinates must be known; if either is still null, both fields are sent as
            // empty strings rather than a half-filled pair.
            if (AppState.lastLatitude != null && AppState.lastLongitude != null) {
                params.put("rider_lat",String.valueOf(AppState.lastLatitude));
                params.put("rider_long",String.valueOf(AppState.lastLongitude));
            } else {
                params.put("rider_lat", "");
                params.put("rider_long", "");
            }

            params.put("rider_id", AppState.rider.getUserId());
            params.put("status", "unavailable");
            // Locale.US keeps the digits ASCII, and the GMT zone makes the stamp independent of
            // the device zone. For example, 14:30:00 on a device at UTC+5 is sent as 09:30:00.
            SimpleDateFormat gmtDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            params.put("timestamp", gmtDateFormat.format(new Date()));
            PublicApiClient.getInstance().sendRequest(getApplicationContext(), "rider/location", params, new ApiCallback() {
                @Override
                public void onError(String data) {

                }

                @Override
                public void onSuccess(String result) {

                }
            });
        }
        // Runs after the request is only queued, not inside its callback, so the rider is offline
        // locally even if the server never answers.
        AppState.rider.setOffline();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        // stopUpdates receives the application context, the same one startLocationUpdates passes
        // to startUpdates.
        AvailabilityRequestReceiver receiver = new AvailabilityRequestReceiver();
        receiver.stopUpdates(getApplicationContext());
    }

    /**
     * Writes the photo as a quality-90 JPEG into a riderImage folder on external storage and asks
     * the media scanner to index it. It then separately inserts the bitmap into the MediaStore
     * images table. The returned URI is the MediaStore one, not the file's. On an IOException it
     * shows a toast and returns null, which onActivityResult treats as no camera image to upload.
     */
    private Uri saveBitmapToUri(Bitmap photo) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File f = new File(Environment.getExternalStorageDirectory()
                + "/riderImage");
        if (!f.exists()) {
            f.mkdirs();
        }
        try {
            // The file is named after the current time in milliseconds, so each save normally gets
            // a new name rather than overwriting an earlier photo.
            long ms = Calendar.getInstance().getTimeInMillis();
            f = new File(f, ms + ".jpg");
            f.createNewFile();

            //write the bytes in file
            FileOutputStream fo = new FileOutputStream(f);
            // Try-with-resources on the already-opened stream closes it even if the write throws;
            // that exception then reaches the catch below.
            try (fo) {
                fo.write(bytes.toByteArray());
            }

            // The scan runs asynchronously with no completion callback, so this method carries on
            // without waiting for indexing.
            MediaScannerConnection.scanFile(NavigationHandler.this,
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);

            // Inserts a second copy of the bitmap through the content resolver. Its string form is
            // kept in imageUriString and parsed into the returned Uri.
            imageUriString = MediaStore.Images.Media.insertImage(getApplication().getContentResolver(), photo, "Title", null);
            return Uri.parse(imageUriString);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Image not saved", Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Turns a content URI into a filesystem path by reading the legacy DATA column of the first
     * row. It expects the query to return a cursor with at least one row that has that column.
     */
    private String getPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    /**
     * Brings a fragment to the front, using its class name as the back-stack tag.
     * popBackStackImmediate with flag 0 pops everything above an existing entry with that tag but
     * keeps the entry itself. Only when nothing was popped is a replace committed and recorded
     * under the tag. Tapping Home twice therefore leaves one DashboardFragment entry, not two, and
     * a new fragment object passed in is thrown away when an older one of its class is found.
     */
    private void showFragment(Fragment fragment) {
        String backStateName = fragment.getClass().getName();

        FragmentManager manager = getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        if (!fragmentPopped) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(backStateName);
            ft.commit();
        }

        // The drawer is closed in both branches, so menu entries that switch fragments through
        // here need not close it themselves.
        drawerLayout.closeDrawer(Gravity.END);

        // reset the press-back-twice-to-exit counter
        AppState.backPressCount = 0;
    }

    /**
     * Takes the small bitmap the camera returns in the "data" extra and writes its PNG bytes to a
     * timestamped .jpg file at the external storage root. For PNG the quality value is ignored. It
     * then saves the bitmap again through saveBitmapToUri and shows it in the drawer's profile
     * image. It returns the MediaStore URI from that second save, or null when that save failed.
     */
    private Uri handleCameraResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // With a null thumbnail nothing is compressed, so the file written below holds zero bytes.
        if (thumbnail != null)
            thumbnail.compress(Bitmap.CompressFormat.PNG, 90, bytes);

        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            try (fo) {
                fo.write(bytes.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri savedUri = saveBitmapToUri(thumbnail);
        profileImage.setImageBitmap(thumbnail);
        return savedUri;
    }

    /**
     * Decodes the picked image from the URI in data and shows it in the drawer's profile image. If
     * data is null or decoding throws, bm stays null and the view is cleared. The upload step in
     * onActivityResult reads the URI from data again.
     */
    private void handleGalleryResult(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        profileImage.setImageBitmap(bm);
    }

    /**
     * Each call does one of three things: it requests the camera permission, requests the storage
     * permission, or launches the capture activity. It launches only once both permissions are
     * held and does not retry after a request, so the rider must choose Take Photo again.
     */
    private void openCamera() {
        PermissionHelper p = new PermissionHelper(this);
        if (!p.hasCameraPermission()) {
            p.requestCameraPermission();
        } else if (!p.hasStoragePermission()) {
            p.requestStoragePermission();
        } else {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // Request code 0 is the value onActivityResult routes to handleCameraResult.
            startActivityForResult(cameraIntent, 0);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. For a status the user can recover from,
     * it shows the library's error dialog with request code 1000. Otherwise it shows a toast and
     * finishes this activity. Both failure paths return false, so a caller must not assume the
     * screen survives a false result.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1000)
                        .show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported.",
                        Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * ACTION_PICK limited to image MIME types. Request code 1 is the value onActivityResult routes
     * to handleGalleryResult.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);

        startActivityForResult(intent, 1);
    }

    /**
     * Shows a three-item chooser and dispatches on the label text, so the strings compared below
     * must match the options array exactly. The storage permission check runs on every tap, Cancel
     * included. Take Photo and Choose from Library go ahead only when that check returns true.
     */
    private void showImageChooser() {

        final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Its boolean result gates both picture options; Cancel ignores it.
                boolean result = PermissionChecker.ensureStoragePermission(NavigationHandler.this);
                if (options[item] != null && options[item].equals("Take Photo")) {
                    String version = Build.VERSION.RELEASE;
                    if (result) {
                        // contains is a substring test, so a release string such as "6.0.1" is
                        // refused as well as "6.0".
                        if (version.contains("6.0")) {
                            Toast.makeText(NavigationHandler.this, "This Functionality is not Available on this 6.0 version", Toast.LENGTH_SHORT).show();
                        } else {
                            openCamera();
                        }
                    }
                } else if (options[item] != null && options[item].equals("Choose from Library")) {
                    if (result) {
                        openGallery();
                    }
                } else if (options[item] != null && options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Binds the home header views, tints the status bar, loads the rider's photo and greeting,
     * sets the seek bar to the rider's current state and installs its listener. It calls methods
     * on AppState.rider for the greeting and the state, so it expects a logged-in rider. A rider
     * whose status is "Registered" has the seek bar hidden at the end, overriding what the online
     * setup wrote.
     */
    private void initHomeViews() {
        ImageView profileImageView = (ImageView) findViewById(R.id.profilePic);
        statusSeekBar = (SeekBar) findViewById(R.id.statusSeekbar);
        onlineStatusText = (TextView) findViewById(R.id.userOnlineStatus);
        gpsStatusImage = (ImageView) findViewById(R.id.gpsStatusImg);

        // setStatusBarColor exists from Lollipop on and takes effect only when the window draws
        // system bar backgrounds and the status bar is not translucent, hence the flag changes
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }

        // The stored URL is used unless it is null or the literal text "null"; both cases fall
        // back to the default image. Every load is sized to 130 by 130 pixels.
        if (AppState.rider != null && AppState.rider.getProfileImage() != null) {
            String photourl = AppState.rider.getProfileImage();
            if (photourl != null && !photourl.equals("null")) {

                Glide.with(this)
                        .load(photourl)
                        .override(130, 130)
                        .into(profileImageView);

            } else {
                Glide.with(this)
                        .load("https://s3.amazonaws.com/example-rider-photos/uploads/default.png")
                        .override(130, 130)
                        .into(profileImageView);
            }
        } else {
            Glide.with(this)
                    .load("https://s3.amazonaws.com/example-rider-photos/uploads/default.png")
                    .override(130, 130)
                    .into(profileImageView);
        }

        // update the username
        TextView userName = (TextView) findViewById(R.id.userName);
        // The name is trimmed before use, so a stored "  Rider  " is shown as "Hello Rider!".
        userName.setText("Hello " + AppState.rider.getName().trim() + "!");

        // the seek bar
        if (!AppState.rider.isOnline()) {
            // An offline rider is reported unavailable again each time this runs, which also
            // removes location updates. The seek bar's progress is not touched here.
            setUnavailable();
        } else {
            // Online path: restarts location updates and syncs the seek bar and isOnline. The
            // thumb drawable and text colour are left for onResume to set.
            this.startLocationUpdates();
            statusSeekBar.setProgress(100);
            isOnline = true;
            onlineStatusText.setText("You are online");
        }

        // Only the release of the thumb is acted on; progress changes during a drag and the start
        // of a touch are ignored.
        statusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Edits are collected along each branch and written once at the end. The
                // no-network path returns before that write, so it leaves the stored flag
                // unchanged.
                SharedPreferences prefs = getSharedPreferences("ProntoRider", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // A release above the midpoint while offline is a go-online request. Every other
                // release goes to the offline branch, including one above the midpoint while
                // already online. For example, a release at 80 with isOnline false tries to go
                // online, and the same release with isOnline true goes offline.
                if (seekBar.getProgress() > 50 && !isOnline) {

                    // Defaults to true, so if the LocationManager is null the GPS dialog is
                    // skipped. The request below then throws a NullPointerException, which is
                    // caught and shown as a GPS toast.
                    boolean enabled = true;
                    networkInfo = connectivityManager.getActiveNetworkInfo();

                    if (networkInfo != null && networkInfo.isConnected()) {

                        // The thumb snaps back to 0 first. Only the success branch further down
                        // moves it to 100, so a GPS or Play services failure leaves it showing
                        // offline.
                        seekBar.setProgress(0);

                        LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        if (service != null) {
                            enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        }
                        try {
                            // Minimum interval of 15000 ms and minimum distance of 10 m, the same
                            // as startLocationUpdates. A missing location permission surfaces as
                            // the SecurityException caught here.
                            service.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000,
                                    10, NavigationHandler.this);
                        } catch (SecurityException | NullPointerException e) {
                            Toast.makeText(NavigationHandler.this, "GPS not enabled", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // No active connected network: the thumb is reset, a toast and the
                        // settings dialog are shown, and the method returns early.
                        seekBar.setProgress(0);
                        Toast.makeText(NavigationHandler.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        showInternetDialog();
                        return;
                    }

                    // GPS provider off: the rider is prompted, the dot turns red and offline is
                    // stored. isOnline stays false, so the next release above 50 tries again.
                    if (!enabled) {
                        showGpsDialog();
                        gpsStatusImage.setImageResource(R.drawable.reddot);
                        editor.putBoolean("isOnline", false);
                    } else {
                        // When Play services are unavailable nothing is put into the editor, so
                        // the write at the end changes nothing.
                        if (checkPlayServices()) {
                            isOnline = true;
                            seekBar.setProgress(100);
                            seekBar.setThumb(getResources().getDrawable(R.drawable.thumb_online));
                            onlineStatusText.setText("You are online");
                            onlineStatusText.setTextColor(getResources().getColor(R.color.text_orange));
                            // Online shows the fragment's status text and hides its go-online
                            // button; the offline branch reverses both.
                            if (homeFragment != null && homeFragment.statusText != null) {
                                homeFragment.statusText.setVisibility(View.VISIBLE);
                            }
                            if (homeFragment != null && homeFragment.goOnlineButton != null) {
                                homeFragment.goOnlineButton.setVisibility(View.GONE);
                            }
                            // startLocationUpdates calls setOnline again, registers this listener,
                            // seeds the last fix and starts the availability receiver.
                            AppState.rider.setOnline();
                            startLocationUpdates();
                            editor.putBoolean("isOnline", true);
                        }
                    }

                } else {

                    // The unavailable report is sent only on a real online-to-offline change, so
                    // releasing the thumb while already offline sends nothing. The UI reset below
                    // runs in both cases.
                    if (isOnline) {
                        setUnavailable();
                    }
                    isOnline = false;
                    seekBar.setProgress(0);

                    if (homeFragment != null && homeFragment.statusText != null) {
                        homeFragment.statusText.setVisibility(View.GONE);
                    }
                    if (homeFragment != null && homeFragment.goOnlineButton != null) {
                        homeFragment.goOnlineButton.setVisibility(View.VISIBLE);
                    }
                    seekBar.setThumb(getResources().getDrawable(R.drawable.thumb_offline));
                    onlineStatusText.setText("You are offline");
                    onlineStatusText.setTextColor(getResources().getColor(R.color.text_brown));
                    AppState.rider.setOffline();
                    editor.putBoolean("isOnline", false);
                }

                // apply queues an asynchronous write and commit then writes the same edits
                // synchronously; both persist the same values.
                editor.apply();
                editor.commit();
            }
        });
        
        // Runs after the listener is installed, so for a "Registered" rider it overrides the
        // online or offline text set above and hides the seek bar.
        if (AppState.rider != null && AppState.rider.getStatus() != null && AppState.rider.getStatus().equals("Registered")) {
            onlineStatusText.setText("You are not Approved");
            statusSeekBar.setVisibility(View.GONE);
        }
        
    }

    /**
     * Wires the drawer header: name, username, photo and photo picker, then one click listener per
     * menu entry. Each entry starts another activity, switches the content frame through
     * showFragment, or opens a dialog for contacting dispatch or logging out. Only some of the
     * entries that start activities close the drawer themselves.
     */
    private void setupNavigationMenu() {
        View header = navigationView.getHeaderView(0);
        TextView version = (TextView) header.findViewById(R.id.menu_appversion);
        version.setText("Version 2.80");

        final TextView rider_name = (TextView) header.findViewById(R.id.rider_name);
        final TextView rider_ref_id = (TextView) header.findViewById(R.id.refidno);

        // The labels are filled only when a rider exists. Several listeners below still call
        // methods on AppState.rider when tapped.
        if (AppState.rider != null) {
            rider_ref_id.setText(AppState.rider.getUsername());
            rider_name.setText(AppState.rider.getName());
        }

        editProfileImage = (ImageView) header.findViewById(R.id.imgeditprofile);
        // Opens EditProfile and closes the drawer behind it.
        editProfileImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NavigationHandler.this, EditProfile.class);
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        /**
         * BELOW method is to capture image from camera/gallery.
         *
         */
        selectPhotoButton = (Button) header.findViewById(R.id.btnSelectPhoto);
        // Routes to the camera-or-gallery chooser, whose results come back through
        // onActivityResult.
        selectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showImageChooser();
            }
        });
        // Same URL and fallback rules as initHomeViews, applied to the drawer image. This is also
        // the view that camera and gallery results write their preview into.
        profileImage = (ImageView) header.findViewById(R.id.ivImage);
        if (AppState.rider != null && AppState.rider.getProfileImage() != null) {
            String photourl = AppState.rider.getProfileImage();
            if (photourl != null && !photourl.equals("null")) {

                Glide.with(this)
                        .load(photourl)
                        .override(130, 130)
                        .into(profileImage);

                System.out.println(AppState.rider.getProfileImage());

            } else {
                Glide.with(this)
                        .load("https://s3.amazonaws.com/example-rider-photos/uploads/default.png")
                        .override(130, 130)
                        .into(profileImage);
            }
        } else {
            Glide.with(this)
                    .load("https://s3.amazonaws.com/example-rider-photos/uploads/default.png")
                    .override(130, 130)
                    .into(profileImage);
        }

        // this is the button to close the menu (the back arrow)
        ImageView backArrow = (ImageView) header.findViewById(R.id.backbutton);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
        // add the listeners for the other menu items

        TextView order = (TextView) header.findViewById(R.id.active_orders);
        TextView delivered_order = (TextView) header.findViewById(R.id.delivered_order);
        TextView order_issues = (TextView) header.findViewById(R.id.order_issues);
        TextView unsettled_orders = (TextView) header.findViewById(R.id.unsettled_orders);

        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Active orders are blocked only when the flag equals "1"; any other value opens
                // the list. The popup uses BaseActivity.currentActivity rather than this activity
                // as its context.
                if (!AppState.rider.getBlockForNonSettlement().equals("1")) {
                    Intent activeOrder = new Intent(BaseActivity.currentActivity,ActiveOrdersActivity.class);
                    startActivity(activeOrder);
                } else {
                    // Reuses the acceptance popup layout, filling its title and message, and its
                    // OK button only dismisses it.
                    final Dialog dialog = new Dialog(BaseActivity.currentActivity);
                    dialog.setContentView(R.layout.acceptance_popup);
                    TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                    TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMsg);
                    txtTitle.setText("Alert");
                    txtMessage.setText("Your account has been blocked due to non settlement. Please clear your settlement dues.");

                    dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
        });

        delivered_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent deliveredOrder = new Intent(BaseActivity.currentActivity,OrderHistoryActivity.class);
                // The current shift id from AppState is passed as the "shiftid" extra.
                deliveredOrder.putExtra("shiftid",AppState.currentShiftId);
                startActivity(deliveredOrder);
            }
        });

        // Opens UnsettledOrdersActivity with no extras and leaves the drawer open.
        unsettled_orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent unsettledOrders = new Intent(BaseActivity.currentActivity,UnsettledOrdersActivity.class);
                startActivity(unsettledOrders);
            }
        });

        order_issues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order issues and reported issues both start ReportedIssue with no extras.
                Intent orderIssues = new Intent(BaseActivity.currentActivity,ReportedIssue.class);
                startActivity(orderIssues);
            }
        });

        TextView home = (TextView) header.findViewById(R.id.home);
        TextView upcoming_shifts = (TextView) header.findViewById(R.id.upcoming_shifts);
        TextView past_shifts = (TextView) header.findViewById(R.id.past_shifts);
        TextView available_shifts = (TextView) header.findViewById(R.id.available_shifts);
        TextView reported_issues = (TextView) header.findViewById(R.id.reported_issues);

        // Each shift entry selects a tab on the same DashboardFragment before showing it: 0 for
        // home, 1 for upcoming, 2 for past and 3 for available. Because showFragment pops back to
        // an existing entry, switching tabs adds no new back-stack entry.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shiftsFragment.selectTab(0);
                showFragment(shiftsFragment);
            }
        });

        upcoming_shifts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shiftsFragment.selectTab(1);
                showFragment(shiftsFragment);
            }
        });

        past_shifts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shiftsFragment.selectTab(2);
                showFragment(shiftsFragment);
            }
        });

        available_shifts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shiftsFragment.selectTab(3);
                showFragment(shiftsFragment);
            }
        });

        reported_issues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent orderIssues = new Intent(BaseActivity.currentActivity,ReportedIssue.class);
                startActivity(orderIssues);
            }
        });

        TextView settelment_wallet = (TextView) header.findViewById(R.id.settelment_wallet);
        TextView earning_wallet = (TextView) header.findViewById(R.id.earning_wallet);

        settelment_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(NavigationHandler.this, SettlementWallet.class);
                // The exact string "unsetteled" is what SettlementWallet receives under the
                // "button" key.
                intent.putExtra("button", "unsetteled");
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        earning_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(NavigationHandler.this, WalletEarning.class);
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        TextView call_dispatcher = (TextView) header.findViewById(R.id.call_dispatcher);
        TextView report_issue = (TextView) header.findViewById(R.id.report_issue);
        // Riders still in "Registered" status do not get the report-issue entry.
        if (AppState.rider != null && AppState.rider.getStatus() != null && AppState.rider.getStatus().equals("Registered")) {
            report_issue.setVisibility(View.GONE);
        }

        call_dispatcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First tries an ACTION_VIEW link to an external messaging URL. If starting it
                // throws, for example when no app handles the link, it falls back to opening the
                // dialer with a fixed number.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+00000-0000000"));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:555010"));
                    startActivity(callIntent);
                }
            }
        });

        report_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // show the issues list
                AppState.issueType = "General";
                // issueType is set just before so the categories screen works on the general type.
                // A new fragment is created on each tap, but if one of that class is already on
                // the back stack, showFragment pops back to it and discards the new one.
                showFragment(new IssueCategoriesFragment());
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        final TextView logout = (TextView) header.findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout confirmation in a custom layout with no title and a transparent
                // background; cancel and close both only dismiss it.
                final Dialog dialog = new Dialog(NavigationHandler.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.logout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView dismiss = (TextView) dialog.findViewById(R.id.close);
                dismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView submit = (TextView) dialog.findViewById(R.id.submit);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Order matters. The per-rider topic name needs getUserId, and
                        // setUnavailable reads AppState.rider as well, so both run before the
                        // rider is set to null.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("rider_notification" + AppState.rider.getUserId());
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("general_rider");
                        setUnavailable();
                        AppState.rider = null;
                        SharedPreferences.Editor editor = getSharedPreferences("ProntoRider", MODE_PRIVATE).edit();
                        // clear removes every key in the "ProntoRider" preferences, including the
                        // stored online flag and the profile image URL.
                        editor.clear();
                        editor.apply();
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK starts login in a fresh task and
                        // removes this activity, so Back cannot return to the logged-out screen.
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(loginIntent);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Yes opens the location settings and No cancels. Nothing rechecks GPS afterwards, so the
     * rider must slide the bar again.
     */
    private void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Setting Dialog Title
        builder.setTitle("GPS Not Enabled");
        // Setting Dialog Message
        builder.setMessage("Do you wants to turn on GPS");
        // On pressing Yes button
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        // on pressing No button
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        builder.show();
    }

    /**
     * The Data button opens data-usage settings and shows any exception as a toast. The Wifi
     * button opens Wi-Fi settings without a catch.
     */
    private void showInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Setting Dialog Title
        builder.setTitle("Internet Not Enabled");
        // Setting Dialog Message
        builder.setMessage("Do you wants to turn on Internet");
        // On pressing Data button
        builder.setPositiveButton("Data", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {
                    Intent intent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(NavigationHandler.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // on pressing Wifi button
        builder.setNegativeButton("Wifi", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        // Showing Alert Message
        builder.show();
    }

    /**
     * Acts only on a RESULT_OK for request 0 (camera) or 1 (gallery). It first updates the
     * preview, then picks the file to upload. That is the path behind the intent's data URI if
     * there is one, otherwise the path behind the camera's MediaStore URI; with neither it returns
     * without uploading. The file is posted under "image" to an upload path that ends in the rider
     * id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1)) {
            if (requestCode == 1) {
                handleGalleryResult(data);

            } else if (requestCode == 0) {
                uri = handleCameraResult(data);
            }

            // For a gallery pick this is the chosen image. For a camera result with no data URI,
            // the MediaStore URI returned by handleCameraResult is used below instead.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            HashMap<String, File> params = new HashMap<String, File>();
            ApiClient client = ApiClient.getInstance();
            if (selectedImage != null) {
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // The same DATA-column lookup as getPathFromUri, done inline with a projection of
                // only that column.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);
                cursor.close();
                params.put("image", new File(filePath));
            } else if (uri != null) {
                params.put("image", new File(getPathFromUri(uri)));
            } else {
                return;
            }

            client.post(this, "rider/upload/" + AppState.rider.getUserId(), params, new ApiCallback() {

                @Override
                public void onError(String data) {
                    // Failures are printed and shown raw in a long toast; the rider's image and
                    // the stored preferences stay unchanged.
                    System.out.println(data);
                    Toast.makeText(NavigationHandler.this, String.valueOf(data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(String result) {

                    try {
                        JSONObject resultObj = new JSONObject(result);
                        // The response must be a JSON object with a string "data" holding the new
                        // image URL. Without it a JSONException is raised, nothing is stored and
                        // an "Image not uploaded" toast is shown. The views already on screen are
                        // not reloaded from the new URL here.
                        AppState.rider.setProfileImage(resultObj.getString("data"));
                        Toast.makeText(NavigationHandler.this, "Image Uploaded", Toast.LENGTH_LONG).show();
                        SharedPreferences prefs = getSharedPreferences("ProntoRider", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putString("rider_profile_image", resultObj.getString("data"));
                        editor.apply();


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(NavigationHandler.this, "Image not uploaded", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Back handling in three steps. An open drawer is closed first. With exactly one back-stack
     * entry, the first press shows a toast and sets AppState.backPressCount to 1, and the next
     * press finishes the activity. Otherwise the default pop runs. showFragment resets the counter
     * to 0, so moving between fragments restarts the two-press sequence.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(Gravity.END)) {

            drawerLayout.closeDrawer(Gravity.END);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) { // one

            if (AppState.backPressCount == 0) {

                Toast.makeText(this, "Please click back once again to exit.", Toast.LENGTH_SHORT).show();
                AppState.backPressCount = 1;
            } else {
                finish();
            }

        } else { // otherwise

            super.onBackPressed();
        }
    }

    /**
     * =======================================================
     * ANDROID METHODS
     * =======================================================
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * =======================================================
         * VIEW INITIALIZATIONS
         * =======================================================
         */
        setContentView(R.layout.activity_navigation_handler);
        // These fields are assigned before the setup calls below because the drawer, menu and
        // seek-bar code calls methods on them.
        menuButton = (ImageView) findViewById(R.id.btnMenu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Read by the seek-bar listener and by onResume to check connectivity.
        connectivityManager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);

        /**
         * =======================================================
         * INITIALIZE THE NAVIGATION MENU
         * =======================================================
         */
        this.setupNavigationMenu();
        /**
         * =======================================================
         * SETUP THE HOME UI
         * =======================================================
         */
        this.initHomeViews();

        /**
         * =======================================================
         * CODE FOR OPENING MENU
         * =======================================================
         */
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.END);

            }
        });

        /**
         * =======================================================
         * SHOW THE SHIFT PAGES FIRST
         * =======================================================
         */
        this.showFragment(this.shiftsFragment);

        //Request the required permissions on load if not granted....



        permissionHelper = new PermissionHelper(this);

        // Any exception from checking or requesting the startup permissions is swallowed, so the
        // screen still comes up without them.
        try {
            if (!permissionHelper.hasRequiredPermissions()) {

                permissionHelper.requestRequiredPermissions();
            }
        } catch (Exception e) {

        }



    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps only the latest fix in shared AppState; setUnavailable sends these values with its
        // report.
        AppState.lastLatitude = location.getLatitude();
        AppState.lastLongitude = location.getLongitude();
    }

    /**
     * Provider changes are not acted on here; GPS state is checked only when the seek bar is
     * released.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Looks only at the first result and ignores the request code. An empty array, as for a
     * cancelled request, counts as denied. Nothing is retried; the rider only sees a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redraws the status controls from AppState.rider on every return, then reconciles with the
     * stored "isOnline" flag, which defaults to false. When the two disagree, the rider is set to
     * the stored value and then either reported unavailable or restarted. For example, a rider
     * online in memory with the flag stored false is switched offline and setUnavailable runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Looked up here rather than in onCreate, and may still be null.
        homeFragment = shiftsFragment.getHomeFragment();
        // Reset to green on each resume; only the GPS-off branch of the seek bar turns it red.
        gpsStatusImage.setImageResource(R.drawable.greendot);
        networkInfo = connectivityManager.getActiveNetworkInfo();


        if (AppState.rider != null) {
            if (AppState.rider.getStatus() != null && AppState.rider.getStatus().equals("Registered")) {
                onlineStatusText.setText("You are not Approved");
                statusSeekBar.setVisibility(View.GONE);
            } else {
                if (!AppState.rider.isOnline()) {
                    statusSeekBar.setProgress(0);
                    statusSeekBar.setThumb(getResources().getDrawable(R.drawable.thumb_offline));
                    onlineStatusText.setText("You are offline");
                    onlineStatusText.setTextColor(getResources().getColor(R.color.text_brown));
                } else {
                    // Called on each resume while online, so the GPS listener is registered and
                    // the receiver started again.
                    this.startLocationUpdates();
                    statusSeekBar.setProgress(100);
                    statusSeekBar.setThumb(getResources().getDrawable(R.drawable.thumb_online));
                    onlineStatusText.setText("You are online");
                    onlineStatusText.setTextColor(getResources().getColor(R.color.text_orange));
                }
                SharedPreferences prefs = getSharedPreferences("ProntoRider", MODE_PRIVATE);
                boolean status = prefs.getBoolean("isOnline", false);
                if (status != AppState.rider.isOnline()) {
                    if (status) {
                        AppState.rider.setOnline();
                    } else {
                        AppState.rider.setOffline();
                    }
                    if (!AppState.rider.isOnline()) {
                        setUnavailable();
                    } else {
                        this.startLocationUpdates();
                    }
                }
            }

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Gives outside code the single dashboard instance that the drawer's shift entries switch tabs
     * on.
     */
    public DashboardFragment getDashboardFragment() {
        return this.shiftsFragment;

    }

    /**
     * Public entry for going online from outside the seek bar. It sets the flag and starts updates
     * but changes neither the seek bar nor the stored preference.
     */
    public void goOnline() {
        isOnline = true;
        startLocationUpdates();
    }

    /**
     * Marks the rider online, registers this activity for GPS fixes every 15 s and 10 m, and seeds
     * AppState with the last known fix so coordinates exist before a new fix arrives. It then
     * starts the availability receiver. A SecurityException or NullPointerException is swallowed,
     * so the rider is still marked online and the receiver still starts without location access.
     */
    public void startLocationUpdates() {

        AppState.rider.setOnline();

        LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            service.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000,
                    10, this);
            // Passing the cached fix through onLocationChanged fills AppState at once, so
            // setUnavailable can send real coordinates even if no new fix comes.
            Location location = service.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                this.onLocationChanged(location);
            }
        } catch (SecurityException | NullPointerException e) {
        }
        AvailabilityRequestReceiver receiver = new AvailabilityRequestReceiver();
        receiver.startUpdates(getApplicationContext());
    }
}
