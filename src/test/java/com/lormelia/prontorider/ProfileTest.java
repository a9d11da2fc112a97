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
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Edit profile, profile picture and sign out, from the menu of NavigationHandler. */
public class ProfileTest extends AppTest {

    @Test
    public void editProfileSavesDetailsAndPasswordWhichStayAfterRestart() {
        EditProfile edit = openEditProfile();
        assertEquals("Ali Khan", text(edit, R.id.ep_username));
        assertEquals("03001234567", text(edit, R.id.ep_usermobile));
        assertEquals("ali.khan@example.com", text(edit, R.id.epuseremail));
        assertEquals("House 12, Street 4", text(edit, R.id.epuseraddress));
        assertEquals("Clifton", text(edit, R.id.epuserarea));
        Spinner area = edit.findViewById(R.id.edt_uparea);
        assertTrue(waitFor(() -> area.getCount() == 6));
        assertEquals("Select Your Home Area*", area.getItemAtPosition(0));
        assertEquals("Clifton", area.getSelectedItem());

        edit.findViewById(R.id.imgeditprofile).performClick();
        assertTrue(shown(edit.findViewById(R.id.edituserdetails)));
        assertFalse(shown(edit.findViewById(R.id.showuserdetail)));
        assertEquals("Ali Khan", text(edit, R.id.edt_upname));
        assertEquals("03001234567", text(edit, R.id.edt_upmobile));
        assertEquals("ali.khan@example.com", text(edit, R.id.edt_upemail));
        assertEquals("House 12, Street 4", text(edit, R.id.edt_upaddress));
        type(edit, R.id.edt_upemail, "not.saved@example.com");
        edit.findViewById(R.id.btncancelprofile).performClick();
        assertTrue(shown(edit.findViewById(R.id.showuserdetail)));
        assertFalse(shown(edit.findViewById(R.id.edituserdetails)));
        assertEquals("ali.khan@example.com", text(edit, R.id.epuseremail));

        edit.findViewById(R.id.imgeditprofile).performClick();
        View reset = edit.findViewById(R.id.btnresetpassword);
        reset.performClick();
        assertTrue(shown(edit.findViewById(R.id.resetpassshow)));
        reset.performClick();
        assertFalse(shown(edit.findViewById(R.id.resetpassshow)));
        reset.performClick();
        type(edit, R.id.edt_upemail, "new@example.com");
        type(edit, R.id.edt_upaddress, "Flat 9, Block C");
        area.setSelection(4);
        saveWith(edit, "secret1", "newpass1", "newpass1");
        assertTrue(waitFor(() -> shown(edit.findViewById(R.id.showuserdetail))));
        assertEquals("Successfully Confirm", ShadowToast.getTextOfLatestToast());
        assertEquals("new@example.com", text(edit, R.id.epuseremail));
        assertEquals("Flat 9, Block C", text(edit, R.id.epuseraddress));
        assertEquals("Saddar", text(edit, R.id.epuserarea));
        JSONObject rider = server.rider("7");
        assertEquals("new@example.com", rider.getString("email"));
        assertEquals("Flat 9, Block C", rider.getString("address"));
        assertEquals("Saddar", rider.getString("area"));
        assertEquals("newpass1", rider.getString("password"));

        com.lormelia.prontorider.session.AppState.rider = null;
        EditProfile again = openEditProfile();
        assertEquals("new@example.com", text(again, R.id.epuseremail));
        assertEquals("Flat 9, Block C", text(again, R.id.epuseraddress));
        assertEquals("Saddar", text(again, R.id.epuserarea));
        Spinner areaAgain = again.findViewById(R.id.edt_uparea);
        assertTrue(waitFor(() -> "Saddar".equals(areaAgain.getSelectedItem())));
    }

    @Test
    public void passwordMistakesShowTheirErrorAndWrongOldPasswordIsRefused() {
        EditProfile edit = openEditProfile();
        edit.findViewById(R.id.imgeditprofile).performClick();
        edit.findViewById(R.id.btnresetpassword).performClick();
        EditText oldPass = edit.findViewById(R.id.edt_oldpass);
        EditText newPass = edit.findViewById(R.id.edt_newpass);
        EditText confirm = edit.findViewById(R.id.edt_confirmpass);
        int before = server.requests().length();

        saveWith(edit, "secret1", "", "");
        assertEquals("Please enter password or remove old password", newPass.getError().toString());
        saveWith(edit, "secret1", "secret1", "secret1");
        assertEquals("New password can't be same as old password", newPass.getError().toString());
        saveWith(edit, "", "newpass1", "newpass1");
        assertEquals("Please Enter Your old password", oldPass.getError().toString());
        saveWith(edit, "secret1", "newpass1", "newpass2");
        assertEquals("Password does not match", confirm.getError().toString());
        settle();
        assertEquals(0, count("rider/update_profile", before));

        type(edit, R.id.edt_upemail, "new@example.com");
        saveWith(edit, "wrong", "newpass1", "newpass1");
        assertTrue(waitFor(() -> "An unexpected error occurred".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, count("rider/update_profile", before));
        assertTrue(shown(edit.findViewById(R.id.edituserdetails)));
        assertEquals("ali.khan@example.com", text(edit, R.id.epuseremail));
        JSONObject rider = server.rider("7");
        assertEquals("secret1", rider.getString("password"));
        assertEquals("ali.khan@example.com", rider.getString("email"));
        assertEquals("ali.khan@example.com", prefs().getString("email", ""));
    }

    @Test
    public void menuPhotoButtonUploadsPictureFromLibraryAndFromCamera() throws Exception {
        NavigationHandler home = startApp();
        grantPictureAccess();
        home.findViewById(R.id.btnSelectPhoto).performClick();
        File picked = picture(Color.RED, "picked.jpg");
        answer(home, 1, "Choose from Library", galleryAnswer(home, picked, 41));
        assertUploaded(picked);

        home.findViewById(R.id.btnSelectPhoto).performClick();
        File taken = new File(context.getCacheDir(), "taken.jpg");
        answer(home, 0, "Take Photo", cameraAnswer(home, taken, 42));
        assertUploaded(taken);

        launch(NavigationHandler.class, null);
        assertTrue(waitFor(() -> count("uploads/rider_7.jpg", 0) > 0));
    }

    @Test
    public void editProfileChangePictureUploadsTakenPhotoAndPickedPicture() throws Exception {
        EditProfile edit = openEditProfile();
        grantPictureAccess();
        edit.findViewById(R.id.chancge_pic).performClick();
        File taken = new File(context.getCacheDir(), "taken.jpg");
        answer(edit, 0, "Take Photo", cameraAnswer(edit, taken, 43));
        assertUploaded(taken);

        edit.findViewById(R.id.chancge_pic).performClick();
        File picked = picture(Color.BLUE, "picked.jpg");
        answer(edit, 1, "Choose from Library", galleryAnswer(edit, picked, 44));
        assertUploaded(picked);

        launch(EditProfile.class, null);
        assertTrue(waitFor(() -> count("uploads/rider_7.jpg", 0) > 0));
    }

    @Test
    public void signOutAsksThenUnsubscribesClearsSessionAndOpensLogin() {
        NavigationHandler home = startApp();
        home.findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());

        home.findViewById(R.id.logout).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.close).performClick();
        assertFalse(second.isShowing());
        assertEquals("7", prefs().getString("userid", ""));

        home.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(prefs().getAll().isEmpty());
        assertNull(com.lormelia.prontorider.session.AppState.rider);
        SharedPreferences topics = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        assertTrue(waitFor(() -> topics.getString("topic_operation_queue", "").contains("U!rider_notification7")
                && topics.getString("topic_operation_queue", "").contains("U!general_rider")));

        SplashScreen splash = launch(SplashScreen.class, null);
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app at SplashScreen with rider 7's session as login stores it, up to NavigationHandler. */
    private NavigationHandler startApp() {
        if (!prefs().contains("userid")) {
            saveSession("7", "Ali Khan", "tok-7-ali", "Active", "0");
            prefs().edit().putString("email", "ali.khan@example.com").putString("address", "House 12, Street 4")
                    .putString("area", "Clifton").commit();
        }
        SplashScreen splash = launch(SplashScreen.class, null);
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return (NavigationHandler) follow(splash);
    }

    /** The menu's edit button, from the start. */
    private EditProfile openEditProfile() {
        NavigationHandler home = startApp();
        home.findViewById(R.id.btnMenu).performClick();
        home.findViewById(R.id.imgeditprofile).performClick();
        return (EditProfile) follow(home);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("ProntoRider", Context.MODE_PRIVATE);
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Fills the password fields (errors cleared, as typing clears them) and presses Save. */
    private static void saveWith(Activity a, String oldPass, String newPass, String confirm) {
        int[] ids = {R.id.edt_oldpass, R.id.edt_newpass, R.id.edt_confirmpass};
        String[] values = {oldPass, newPass, confirm};
        for (int i = 0; i < 3; i++) {
            ((EditText) a.findViewById(ids[i])).setError(null);
            type(a, ids[i], values[i]);
        }
        a.findViewById(R.id.btnsaveprofile).performClick();
    }

    /** How many requests since the given one went to paths ending so. */
    private int count(String path, int from) {
        JSONArray all = server.requests();
        int n = 0;
        for (int i = from; i < all.length(); i++) if (all.getJSONObject(i).getString("path").endsWith(path)) n++;
        return n;
    }

    private void grantPictureAccess() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** A small JPEG picture the test made, as the phone keeps one. */
    private File picture(int color, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks the option in the "Add Photo!" dialog, then answers the screen it started as the phone's camera or gallery. */
    private static void answer(Activity activity, int requestCode, String option, Intent result) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(option, dialog.getItems()[requestCode == 1 ? 1 : 0].toString());
        dialog.clickOnItem(requestCode == 1 ? 1 : 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        assertEquals(requestCode == 1 ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    /** The gallery's answer: the picture's content address, whose bytes and MediaStore row (its file) the phone serves. */
    private static Intent galleryAnswer(Activity activity, File picture, int id) throws Exception {
        Uri uri = Uri.parse("content://media/external/images/media/" + id);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.registerInputStreamSupplier(uri, () -> open(picture));
        resolver.setCursor(uri, mediaRow(picture));
        return new Intent().setData(uri);
    }

    /** The camera's answer: the photo as a Bitmap extra; MediaStore keeps what the app inserts in the given file. */
    private Intent cameraAnswer(Activity activity, File stored, int id) throws Exception {
        ShadowContentResolver resolver = shadowOf(activity.getApplication().getContentResolver());
        resolver.setNextDatabaseIdForInserts(id);
        Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id);
        resolver.registerOutputStream(uri, new FileOutputStream(stored));
        resolver.setCursor(uri, mediaRow(stored));
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        return new Intent().putExtra("data", photo);
    }

    private static InputStream open(File file) {
        try {
            return Files.newInputStream(file.toPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** MediaStore's row for a picture: its file path in the DATA column. */
    private static BaseCursor mediaRow(File file) {
        return new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
            @Override public String getString(int column) { return file.getPath(); }
            @Override public void close() { }
        };
    }

    /** The picture reached rider/upload/7; its address is the rider's picture in the stand-in, the session and the preferences. */
    private void assertUploaded(File picture) throws Exception {
        assertTrue(waitFor(() -> "Image Uploaded".equals(ShadowToast.getTextOfLatestToast()) && count("rider/upload/7", 0) > 0));
        String address = server.rider("7").getString("rider_profile_image");
        assertEquals(server.baseUrl() + "uploads/rider_7.jpg", address);
        assertEquals(address, com.lormelia.prontorider.session.AppState.rider.getPhone());
        assertEquals(address, prefs().getString("rider_profile_image", ""));
        try (InputStream in = new URL(address).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        ShadowToast.reset();
    }
}
