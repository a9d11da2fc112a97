/*
 * Drives the rider's profile screens end to end under Robolectric. Each test starts from rider 7's
 * saved session and walks the real screens from the splash start. It then checks every change in
 * three places: the views, the server's record for the rider, and the "ProntoRider" preferences.
 * The picture tests send MediaStore reads and writes to plain files through grantPictureAccess and
 * answer the "Add Photo!" chooser through answer. They then compare the bytes served at the
 * uploaded address with the newest MediaStore picture. The spinner property is set before each
 * test and cleared after it, so it does not leak into other tests in the same JVM.
 */
package com.lormelia.prontorider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.lormelia.prontorider.session.AppState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** Edit profile, profile picture and sign out, from the menu of NavigationHandler. */
public class ProfileTest extends AppTest {

    /** As on a device: a spinner reports its selection once laid out, with the row's view (Robolectric's legacy
     *  shadow reports it at once without one). Rider 7's session as login stores it. */
    @Before
    public void asOnDevice() throws Exception {
        // Set before any activity is created, so every spinner these screens build reports its
        // selection only after layout; that is why the spinner checks below go through waitFor.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        saveSession("7", "Ali Khan", "tok-7-ali", "Active", "0");
        // commit writes synchronously, so these values are stored before any activity reads them.
        // The picture points at a different file than the one an upload produces, which lets the
        // upload checks tell the two apart.
        prefs().edit().putString("email", "ali.khan@example.com").putString("address", "House 12, Street 4")
                .putString("area", "Clifton").putString("rider_profile_image", server.baseUrl() + "uploads/old.jpg").commit();
    }

    @After
    public void spinnerBack() {
        // Restores Robolectric's default spinner behaviour even when the test failed.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void editProfileSavesDetailsAndPasswordWhichStayAfterRestart() throws Exception {
        EditProfile edit = openEditProfile();
        assertEquals("Ali Khan", text(edit, R.id.ep_username));
        assertEquals("03001234567", text(edit, R.id.ep_usermobile));
        assertEquals("ali.khan@example.com", text(edit, R.id.epuseremail));
        assertEquals("House 12, Street 4", text(edit, R.id.epuseraddress));
        assertEquals("Clifton", text(edit, R.id.epuserarea));
        Spinner area = edit.findViewById(R.id.edt_uparea);
        // The list arrives after layout, so the test waits for all six entries; position 0 is the
        // prompt, not an area.
        assertTrue(waitFor(() -> area.getCount() == 6));
        assertEquals("Select Your Home Area*", area.getItemAtPosition(0));
        // The saved area "Clifton" is preselected from the preferences written in the @Before
        // method.
        assertEquals("Clifton", area.getSelectedItem());

        // The edit icon swaps the read-only panel for the edit panel, and the edit fields start
        // with the displayed values.
        edit.findViewById(R.id.imgeditprofile).performClick();
        assertTrue(shown(edit.findViewById(R.id.edituserdetails)));
        assertFalse(shown(edit.findViewById(R.id.showuserdetail)));
        assertEquals("Ali Khan", text(edit, R.id.edt_upname));
        assertEquals("03001234567", text(edit, R.id.edt_upmobile));
        assertEquals("ali.khan@example.com", text(edit, R.id.edt_upemail));
        assertEquals("House 12, Street 4", text(edit, R.id.edt_upaddress));
        type(edit, R.id.edt_upemail, "not.saved@example.com");
        // Cancel returns to the read-only panel without saving, so the display keeps the old email
        // rather than the typed one.
        edit.findViewById(R.id.btncancelprofile).performClick();
        assertTrue(shown(edit.findViewById(R.id.showuserdetail)));
        assertFalse(shown(edit.findViewById(R.id.edituserdetails)));
        assertEquals("ali.khan@example.com", text(edit, R.id.epuseremail));

        edit.findViewById(R.id.imgeditprofile).performClick();
        View reset = edit.findViewById(R.id.btnresetpassword);
        // The reset button toggles the password panel: the first click shows it, the second hides
        // it, and the third click leaves it shown so the password fields take part in the save.
        reset.performClick();
        assertTrue(shown(edit.findViewById(R.id.resetpassshow)));
        reset.performClick();
        assertFalse(shown(edit.findViewById(R.id.resetpassshow)));
        reset.performClick();
        type(edit, R.id.edt_upemail, "new@example.com");
        type(edit, R.id.edt_upaddress, "Flat 9, Block C");
        // Worked example: index 4 is "Saddar", which the display and the server record must show
        // after saving.
        area.setSelection(4);
        // "secret1" must be the old password the server accepts; a wrong one is refused in the
        // next test.
        saveWith(edit, "secret1", "newpass1", "newpass1");
        assertTrue(waitFor(() -> shown(edit.findViewById(R.id.showuserdetail))));
        assertEquals("Successfully Confirm", ShadowToast.getTextOfLatestToast());
        assertEquals("new@example.com", text(edit, R.id.epuseremail));
        assertEquals("Flat 9, Block C", text(edit, R.id.epuseraddress));
        assertEquals("Saddar", text(edit, R.id.epuserarea));
        // The server record holds every saved field, including the new password as sent.
        JSONObject rider = server.rider("7");
        assertEquals("new@example.com", rider.getString("email"));
        assertEquals("Flat 9, Block C", rider.getString("address"));
        assertEquals("Saddar", rider.getString("area"));
        assertEquals("newpass1", rider.getString("password"));

        // A fresh start from the splash proves the values were stored, not just left in the first
        // activity's views.
        EditProfile again = openEditProfile();
        assertEquals("new@example.com", text(again, R.id.epuseremail));
        assertEquals("Flat 9, Block C", text(again, R.id.epuseraddress));
        assertEquals("Saddar", text(again, R.id.epuserarea));
        Spinner areaAgain = again.findViewById(R.id.edt_uparea);
        // The spinner reports its selection only after layout, so the saved area is awaited rather
        // than read at once.
        assertTrue(waitFor(() -> "Saddar".equals(areaAgain.getSelectedItem())));
    }

    @Test
    public void passwordMistakesShowTheirErrorAndWrongOldPasswordIsRefused() throws Exception {
        // Each saveWith clears the three errors first, so each check below sees only the error its
        // own input caused.
        EditProfile edit = openEditProfile();
        edit.findViewById(R.id.imgeditprofile).performClick();
        edit.findViewById(R.id.btnresetpassword).performClick();
        EditText oldPass = edit.findViewById(R.id.edt_oldpass);
        EditText newPass = edit.findViewById(R.id.edt_newpass);
        EditText confirm = edit.findViewById(R.id.edt_confirmpass);

        // An old password with an empty new one is refused on the new-password field.
        saveWith(edit, "secret1", "", "");
        assertEquals("Please enter password or remove old password", newPass.getError().toString());
        saveWith(edit, "secret1", "secret1", "secret1");
        assertEquals("New password can't be same as old password", newPass.getError().toString());
        // A new password without the old one puts the error on the old-password field instead.
        saveWith(edit, "", "newpass1", "newpass1");
        assertEquals("Please Enter Your old password", oldPass.getError().toString());
        saveWith(edit, "secret1", "newpass1", "newpass2");
        assertEquals("Password does not match", confirm.getError().toString());
        // After the four refusals settle, no update_profile request has gone out: all of them are
        // refused on the device.
        settle();
        assertEquals(List.of(), sent("rider/update_profile"));

        type(edit, R.id.edt_upemail, "new@example.com");
        // A well-formed change with the wrong old password does reach the server. The app then
        // shows a generic error, stays in edit mode, and keeps the old email in both the display
        // and the preferences.
        saveWith(edit, "wrong", "newpass1", "newpass1");
        assertTrue(waitFor(() -> "An unexpected error occurred".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(sent("rider/update_profile").isEmpty());
        assertTrue(shown(edit.findViewById(R.id.edituserdetails)));
        assertEquals("ali.khan@example.com", text(edit, R.id.epuseremail));
        assertEquals("ali.khan@example.com", prefs().getString("email", ""));
    }

    @Test
    public void menuPhotoButtonUploadsPictureFromLibraryAndFromCamera() throws Exception {
        NavigationHandler home = startFromSplash();
        // Granting before the click means the chooser opens without a permission prompt.
        grantPictureAccess();
        home.findViewById(R.id.btnSelectPhoto).performClick();
        // The gallery hands back a content address that grantPictureAccess routes to a real file.
        answer(home, "Choose from Library", new Intent().setData(galleryPicture(Color.RED)));
        assertUploaded();

        home.findViewById(R.id.btnSelectPhoto).performClick();
        // The camera hands back only a thumbnail bitmap, which the app must store itself before
        // uploading.
        answer(home, "Take Photo", cameraPhoto(Color.GREEN));
        assertUploaded();

        // another request's result (the Play services dialog's) uploads nothing; nor does a photo that can't be saved
        int uploads = sent("rider/upload/7").size();
        // A result with null data for an unrelated request code must neither upload nor throw.
        home.onActivityResult(1000, Activity.RESULT_OK, null);
        File folder = new File(Environment.getExternalStorageDirectory(), "riderImage");
        // The folder is emptied first because File.delete fails on a non-empty directory; a plain
        // file of the same name then makes storing the photo fail.
        for (File f : folder.listFiles()) f.delete();
        assertTrue(folder.delete() && folder.createNewFile());
        home.findViewById(R.id.btnSelectPhoto).performClick();
        answer(home, "Take Photo", cameraPhoto(Color.BLUE));
        settle();
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertEquals(uploads, sent("rider/upload/7").size());

        // Opening the home screen again must download the uploaded picture, so requests for its
        // path grow past this count.
        int before = sent("uploads/rider_7.jpg").size();
        launch(NavigationHandler.class, null);
        assertTrue(waitFor(() -> sent("uploads/rider_7.jpg").size() > before));
    }

    @Test
    public void editProfileChangePictureUploadsTakenPhoto() throws Exception {
        EditProfile edit = openEditProfile();
        // Cancel while pictures are not allowed: the app asks, and the rider's yes starts nothing
        edit.findViewById(R.id.chancge_pic).performClick();
        // Clicks the third chooser item, after "Take Photo" and "Choose from Library".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Without the permissions, the app asks for them with request code 123.
        assertEquals(123, shadowOf(edit).getLastRequestedPermission().requestCode);
        // Drains every start-for-result recorded so far, so the next null check sees only what the
        // permission answer starts.
        while (shadowOf(edit).getNextStartedActivityForResult() != null) { }
        // Simulates the system's grant callback with the same code 123.
        edit.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(edit).getNextStartedActivityForResult());

        grantPictureAccess();
        // a photo the phone cannot store is reported and not uploaded
        File blocked = new File(Environment.getExternalStorageDirectory(), "riderImage");
        // A plain file where the picture folder belongs keeps the app from creating that folder.
        assertTrue(blocked.createNewFile());
        edit.findViewById(R.id.chancge_pic).performClick();
        answer(edit, "Take Photo", cameraPhoto(Color.GREEN));
        // This screen reports the failure with its own message, which differs from the home
        // screen's "Image not saved".
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(List.of(), sent("rider/upload/7"));

        // Removing the file lets the folder be created, so the same camera answer now stores and
        // uploads.
        assertTrue(blocked.delete());
        edit.findViewById(R.id.chancge_pic).performClick();
        answer(edit, "Take Photo", cameraPhoto(Color.GREEN));
        assertUploaded();
    }

    @Test
    public void signOutAsksThenUnsubscribesClearsSessionAndOpensLogin() {
        NavigationHandler home = startFromSplash();
        // Sign-out first shows a confirmation dialog and does nothing until a button is pressed.
        home.findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());

        home.findViewById(R.id.logout).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.close).performClick();
        assertFalse(second.isShowing());
        // Closing the dialog also leaves the session untouched: rider 7 is still stored.
        assertEquals("7", prefs().getString("userid", ""));

        home.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly these two, so the login screen starts a new task that replaces
        // the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // Signing out empties the whole preferences file and the in-memory rider.
        assertTrue(prefs().getAll().isEmpty());
        assertNull(AppState.rider);
        // Firebase messaging queues topic changes in this preferences file. The test waits until
        // that queue names both the rider-7 topic and the general rider topic.
        SharedPreferences topics = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        assertTrue(waitFor(() -> topics.getString("topic_operation_queue", "").contains("U!rider_notification7")
                && topics.getString("topic_operation_queue", "").contains("U!general_rider")));

        // With the session cleared, a new start from the splash lands on the login screen.
        assertTrue(startFromSplash() instanceof LoginActivity);
    }

    // ---------------------------------------------------------------- helpers

    /** The menu's edit button, from the start. */
    private EditProfile openEditProfile() {
        NavigationHandler home = startFromSplash();
        // The menu must be opened before its edit icon can be clicked; follow then gives the
        // screen that click started.
        home.findViewById(R.id.btnMenu).performClick();
        home.findViewById(R.id.imgeditprofile).performClick();
        return (EditProfile) follow(home);
    }

    private SharedPreferences prefs() {
        // The same file name the app's session is read from; every preference assertion in this
        // class goes through it.
        return context.getSharedPreferences("ProntoRider", Context.MODE_PRIVATE);
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Fills the password fields (errors cleared, as typing clears them) and presses Save. */
    private static void saveWith(Activity a, String oldPass, String newPass, String confirm) {
        int[] ids = {R.id.edt_oldpass, R.id.edt_newpass, R.id.edt_confirmpass};
        String[] values = {oldPass, newPass, confirm};
        // ids and values share an index: old, new, then confirm.
        for (int i = 0; i < 3; i++) {
            ((EditText) a.findViewById(ids[i])).setError(null);
            type(a, ids[i], values[i]);
        }
        a.findViewById(R.id.btnsaveprofile).performClick();
    }

    /** The rider lets the app use the camera and the pictures; the phone's MediaStore is Robolectric's. */
    private void grantPictureAccess() {
        // Granted on the application, so every activity in the test sees both permissions.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        // Only MediaStore ids 1 to 10 are routed to files; each supplier opens a fresh stream on
        // every call.
        for (int id = 1; id <= 10; id++) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            // mediaFile returns a Closeable, so each supplier casts it to the stream type it
            // registers.
            resolver.registerInputStreamSupplier(uri, () -> (InputStream) mediaFile(uri, false));
            resolver.registerOutputStreamSupplier(uri, () -> (OutputStream) mediaFile(uri, true));
        }
    }

    /** MediaStore's file for a picture, opened as a plain stream: closing Robolectric's ParcelFileDescriptors
     *  needs java.io opened to it (--add-opens), which the build does not do. */
    private java.io.Closeable mediaFile(Uri uri, boolean write) {
        // The DATA column holds the picture's file path; a missing row fails the test at
        // moveToFirst.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            File file = new File(c.getString(0));
            // Creates the parent folders so that writing a newly inserted picture's file succeeds.
            file.getParentFile().mkdirs();
            return write ? new FileOutputStream(file) : new FileInputStream(file);
        } catch (IOException e) {
            // Suppliers cannot throw checked exceptions, so an IOException is rethrown as a test
            // failure.
            throw new AssertionError(e);
        }
    }

    /** Picks the option in the "Add Photo!" dialog, then answers the screen it started, as the phone's camera or gallery would. */
    private static void answer(Activity activity, String option, Intent result) {
        // The chooser lists "Take Photo" at index 0 and "Choose from Library" at index 1.
        int item = option.equals("Take Photo") ? 0 : 1;
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(option, dialog.getItems()[item].toString());
        dialog.clickOnItem(item);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The app uses the item index as the request code: 0 for the camera, 1 for the gallery.
        assertEquals(item, asked.requestCode);
        assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.intent.getAction());
        // Delivers the answer to the activity's result handler as RESULT_OK, as if the started
        // screen had finished.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    /** The camera's answer: the photo's thumbnail as the "data" extra. */
    private static Intent cameraPhoto(int color) {
        // A 16 by 16 bitmap in a single colour; each call passes a different colour, so each
        // picture's content is distinct.
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        return new Intent().putExtra("data", photo);
    }

    /** A picture in the phone's gallery (MediaStore), as the gallery hands back its address. */
    private Uri galleryPicture(int color) {
        // insertImage stores the bitmap in MediaStore and returns its content address as a string,
        // which is parsed back into a Uri.
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), (Bitmap) cameraPhoto(color).getParcelableExtra("data"), "picked", null));
    }

    /** The newest picture in MediaStore (the one picked, or the photo the app stored) reached rider/upload/7;
     *  the address returned is the rider's picture in the stand-in, the session and the preferences. */
    private void assertUploaded() throws Exception {
        assertTrue(waitFor(() -> "Image Uploaded".equals(ShadowToast.getTextOfLatestToast())));
        // The same address must appear in the server record, the in-memory rider and the
        // preferences.
        String address = server.rider("7").getString("rider_profile_image");
        assertEquals(server.baseUrl() + "uploads/rider_7.jpg", address);
        assertEquals(address, AppState.rider.getProfileImage());
        assertEquals(address, prefs().getString("rider_profile_image", ""));
        byte[] newest;
        // Sorting by _ID descending puts the newest MediaStore picture first: the one picked, or
        // the photo the app stored.
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media._ID + " DESC")) {
            assertTrue(c.moveToFirst());
            newest = Files.readAllBytes(new File(c.getString(0)).toPath());
        }
        assertTrue(newest.length > 0);
        // Downloads the uploaded address and requires the exact bytes of that newest picture.
        try (InputStream in = new URL(address).openStream()) {
            assertArrayEquals(newest, in.readAllBytes());
        }
        // Clears the toasts, so the next call's wait cannot match this upload's "Image Uploaded".
        ShadowToast.reset();
    }
}
