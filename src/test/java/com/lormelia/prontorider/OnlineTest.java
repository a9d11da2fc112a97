/*
 * Drives the rider's home screen through going online and offline under Robolectric. After each
 * move it checks the status text, the isOnline preference, the GPS listener registration and the
 * pending job run by AvailabilityIntentService. Setup grants fine location, turns GPS on and saves
 * an active session. Tests that call playServicesPresent pass the Play services check; the one
 * that skips it first sees the Play services dialog. Most tests open the screen with home(), which
 * waits for the offline post made on opening, then move the switch with slide, feed fixes with
 * moveTo and run the job by hand with runLocationJob. Posts are read back from server.locations()
 * in arrival order, so lastPost and the index checks depend on that order.
 */
package com.lormelia.prontorider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.lormelia.prontorider.Availability.AvailabilityIntentService;
import com.lormelia.prontorider.session.AppState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Going online and offline on the home screen, the location job and its queue, and starting again online. */
public class OnlineTest extends AppTest {
    /**
     * Every simulated fix, listener lookup and provider toggle uses this one provider, so the app
     * is expected to register its listener for GPS.
     */
    private static final String GPS = LocationManager.GPS_PROVIDER;
    private LocationManager locationManager;
    private JobScheduler jobScheduler;
    /**
     * Elapsed-realtime time of the last simulated fix, in nanoseconds. It starts at 0 for each
     * test instance and grows by 15 s on each moveTo, so no two fixes share a timestamp.
     */
    private long fixTime;

    /**
     * Runs before every test. The saved rider id "7" is what each location post is expected to
     * carry as rider_id.
     */
    @Before
    public void device() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(GPS, true);
        saveSession("7", "Ali Khan", "tok-7-ali", "Active", "0");
    }

    /** Installs Google Play services and the Play Store, signed with the key the Play services check accepts. */
    private void playServicesPresent() throws Exception {
        // Both members are reached by reflection and opened with setAccessible. The field is read
        // as a static array and the method is invoked on its first element.
        java.lang.reflect.Field certs = Class.forName("com.google.android.gms.common.zzl").getDeclaredField("zza");
        certs.setAccessible(true);
        java.lang.reflect.Method der = Class.forName("com.google.android.gms.common.zzi").getDeclaredMethod("zzc");
        der.setAccessible(true);
        // The bytes returned by zzc become the one signature given to both packages below.
        Signature google = new Signature((byte[]) der.invoke(((Object[]) certs.get(null))[0]));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            // Each package reports the version code the client library declares, so the installed
            // version is not below what GoogleApiAvailabilityLight asks for.
            p.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            p.signatures = new Signature[]{google};
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(p);
        }
    }

    /** NavigationHandler opened with the rider offline: it posts "unavailable" as it opens. */
    private NavigationHandler home() {
        // The count is taken before launch, so the wait matches exactly one new post: the one made
        // as the screen opens. If a second post arrived, the equality would never hold and the
        // assertion would fail.
        int posts = server.locations().length();
        NavigationHandler home = launch(NavigationHandler.class, null);
        assertTrue(waitFor(() -> server.locations().length() == posts + 1));
        return home;
    }

    /** The rider drags the status switch and lets go at that position. */
    private static void slide(NavigationHandler home, int progress) {
        SeekBar bar = home.findViewById(R.id.statusSeekbar);
        // setProgress does not call onStopTrackingTouch, so the listener is invoked directly
        // afterwards. The tests use 80 to go online and 20 to go offline.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** A GPS fix at that place, 15 s after the last one (the app asks for a fix every 15 s). */
    private void moveTo(double lat, double lon) {
        Location l = new Location(GPS);
        // The time is advanced before it is set, so the first fix is at 15 s and the second at 30
        // s.
        l.setElapsedRealtimeNanos(fixTime += 15_000_000_000L);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(l);
        // Idling the main looper delivers the fix to the registered listeners before this method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** JobScheduler starts the pending location job: it stops being pending and the service runs it. */
    private void runLocationJob() {
        assertTrue(jobPending());
        // Cancelling job 0 takes it off the pending list, as the scheduler would before running
        // it. The service is then built and onStartJob is called with null parameters.
        jobScheduler.cancel(0);
        Robolectric.setupService(AvailabilityIntentService.class).onStartJob(null);
    }

    private boolean jobPending() {
        // Counts as pending only if job id 0 exists and targets AvailabilityIntentService; a
        // different job under id 0 returns false.
        JobInfo job = jobScheduler.getPendingJob(0);
        return job != null && job.getService().getClassName().equals(AvailabilityIntentService.class.getName());
    }

    private boolean prefOnline() {
        // Falls back to false when the flag was never written.
        return context.getSharedPreferences("ProntoRider", Context.MODE_PRIVATE).getBoolean("isOnline", false);
    }

    private JSONObject lastPost() {
        JSONArray posts = server.locations();
        // With no posts yet, it returns an empty object: getString on it then throws
        // JSONException, while optString returns "".
        return posts.length() == 0 ? new JSONObject() : posts.optJSONObject(posts.length() - 1);
    }

    private static String status(NavigationHandler home) {
        return text(home, R.id.userOnlineStatus);
    }

    @Test
    public void slidingPastHalfGoesOnlineAndEachJobRunPostsTheLastLocation() throws Exception {
        playServicesPresent();
        NavigationHandler home = home();
        slide(home, 80);
        assertEquals("You are online", status(home));
        assertTrue(prefOnline());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(GPS).contains(home));
        assertTrue(jobPending());

        moveTo(24.8607, 67.0011);
        int before = server.locations().length();
        runLocationJob();
        // Each job run should add exactly one post.
        assertTrue(waitFor(() -> server.locations().length() == before + 1));
        JSONObject post = lastPost();
        assertEquals("location", post.getString("status"));
        assertEquals("7", post.getString("rider_id"));
        // The posted coordinate strings must equal the values of the last fix as written in
        // moveTo.
        assertEquals("24.8607", post.getString("rider_lat"));
        assertEquals("67.0011", post.getString("rider_long"));
        // The job is pending again after its run.
        assertTrue(jobPending());
    }

    @Test
    public void failedLocationPostsWaitInTheQueueAndGoOutOldestFirstAfterTheNextSuccess() throws Exception {
        playServicesPresent();
        NavigationHandler home = home();
        slide(home, 80);
        int before = server.locations().length();

        // the rider backend fails every post (the stand-in answers 404 under this address), then comes back
        PublicApiClient.baseUrl = server.baseUrl() + "unreachable/";
        moveTo(24.1, 67.1);
        runLocationJob();
        assertTrue(waitFor(() -> AppState.locationQueue.size() == 1));
        moveTo(24.2, 67.2);
        runLocationJob();
        assertTrue(waitFor(() -> AppState.locationQueue.size() == 2));

        PublicApiClient.baseUrl = server.baseUrl();
        moveTo(24.3, 67.3);
        runLocationJob();
        // One successful run sends the new fix and then drains the queue: three posts in all, and
        // an empty queue.
        assertTrue(waitFor(() -> AppState.locationQueue.isEmpty() && server.locations().length() == before + 3));
        JSONArray posts = server.locations();
        // The expected order is the live fix 24.3 first, then the queued 24.1 and 24.2, oldest
        // first.
        String[] lats = {"24.3", "24.1", "24.2"};
        for (int i = 0; i < 3; i++) {
            JSONObject post = posts.getJSONObject(before + i);
            assertEquals(lats[i], post.getString("rider_lat"));
            assertEquals("7", post.getString("rider_id"));
            // Only the queued posts (i = 1 and 2) carry a non-empty timestamp. The live post at i
            // = 0 must still have the key, with an empty value, or getString throws.
            assertEquals(i > 0, !post.getString("timestamp").isEmpty());
        }
    }

    @Test
    public void goOnlineButtonOnTheHomeTabGoesOnlineAndTheSwitchGoesOffline() {
        // No Play packages are installed in this test, yet the button goes online. Its path
        // therefore does not stop at the Play services check that slide hits in
        // withoutPlayServicesOrGpsTheRiderStaysOffline.
        NavigationHandler home = home();
        android.view.View goOnline = home.findViewById(R.id.btngetonline);
        assertTrue(shown(goOnline));
        goOnline.performClick();
        assertEquals("You are online", status(home));
        assertTrue(prefOnline());
        assertTrue(AppState.rider.isOnline());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(GPS).contains(home));
        assertTrue(jobPending());
        // The button is hidden once the rider is online.
        assertFalse(shown(goOnline));

        int before = server.locations().length();
        slide(home, 20);
        assertTrue(waitFor(() -> server.locations().length() == before + 1));
        assertEquals("unavailable", lastPost().optString("status"));
        // Sliding to 20 leaves no pending jobs at all, not just none under id 0.
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void slidingBackGoesOfflineAndStopsTheLocationJob() throws Exception {
        playServicesPresent();
        NavigationHandler home = home();
        slide(home, 80);
        // This fix, taken before going offline, supplies the coordinates of the "unavailable" post
        // checked below.
        moveTo(24.9, 67.2);
        int before = server.locations().length();
        slide(home, 20);
        assertTrue(waitFor(() -> server.locations().length() == before + 1));
        assertEquals("unavailable", lastPost().getString("status"));
        assertEquals("24.9", lastPost().getString("rider_lat"));
        assertEquals("67.2", lastPost().getString("rider_long"));
        assertEquals("You are offline", status(home));
        assertFalse(prefOnline());
        assertFalse(AppState.rider.isOnline());
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners(GPS).contains(home));
    }

    @Test
    public void withoutNetworkTheSwitchFallsBack() throws Exception {
        playServicesPresent();
        // A null active network makes the app see no connection when the switch is slid.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NavigationHandler home = home();
        slide(home, 80);
        // The switch is put back to 0 instead of staying at 80.
        assertEquals(0, ((SeekBar) home.findViewById(R.id.statusSeekbar)).getProgress());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals("Internet Not Enabled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(prefOnline());
        assertFalse(jobPending());
    }

    @Test
    public void withoutPlayServicesOrGpsTheRiderStaysOffline() throws Exception {
        // No Play packages are installed yet, so the first slide stops at the Play services
        // dialog.
        NavigationHandler home = home();
        slide(home, 80);
        AlertDialog play = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(play.isShowing());
        assertTrue(shadowOf(play).getMessage().toString().contains("won't run without Google Play services"));
        assertFalse(prefOnline());
        assertFalse(jobPending());
        assertEquals("You are offline", status(home));
        assertEquals(0, ((SeekBar) home.findViewById(R.id.statusSeekbar)).getProgress());

        playServicesPresent();
        shadowOf(locationManager).setProviderEnabled(GPS, false);
        // A new home screen is opened, with Play services present and GPS off, so the GPS check is
        // reached.
        home = home();
        slide(home, 80);
        assertEquals("GPS Not Enabled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The GPS status image is expected to be built from R.drawable.reddot.
        assertEquals(R.drawable.reddot, shadowOf(((ImageView) home.findViewById(R.id.gpsStatusImg)).getDrawable()).getCreatedFromResId());
        assertFalse(prefOnline());
        assertFalse(AppState.rider.isOnline());
        assertFalse(jobPending());
        assertEquals("You are offline", status(home));
        // The go-online button is also refused while GPS is off.
        home.findViewById(R.id.btngetonline).performClick();
        assertEquals("You are offline", status(home));

        // with GPS turned on, the next slide goes online
        shadowOf(locationManager).setProviderEnabled(GPS, true);
        // The same screen is used without relaunching it, so the GPS check runs again on each
        // slide.
        slide(home, 80);
        assertEquals("You are online", status(home));
        assertTrue(prefOnline());
    }

    @Test
    public void startingAgainOnlineRestartsTheLocationUpdates() {
        // commit writes synchronously, so the flag is already set when the splash screen starts.
        context.getSharedPreferences("ProntoRider", Context.MODE_PRIVATE).edit().putBoolean("isOnline", true).commit();
        NavigationHandler home = startFromSplash();
        assertEquals("You are online", status(home));
        assertTrue(AppState.rider.isOnline());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(GPS).contains(home));
        assertTrue(jobPending());

        // signing out stops the location updates and the location job
        home.findViewById(R.id.logout).performClick();
        // The sign-out confirmation dialog is the newest one shown; its submit button performs the
        // sign-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners(GPS).contains(home));
        assertFalse(jobPending());
    }
}
