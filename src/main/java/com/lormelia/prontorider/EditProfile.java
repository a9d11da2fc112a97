/*
 * Lets the signed-in rider view and edit their profile, change their password and replace their
 * profile picture. onCreate fills the read-only text views and the edit fields from the shared
 * AppState.rider, fetches the area list for the spinner, and switches between a details view and
 * an edit view. Saving checks the password fields first and then hands the form to
 * AppState.updateProfile. A picture comes from the camera or the gallery through
 * showImageSourceDialog, comes back in onActivityResult under request code 0 or 1, and is resolved
 * to a file path and posted by uploadImage. pendingAction carries the chosen source across a
 * permission prompt so that onRequestPermissionsResult can resume it.
 */
package com.lormelia.prontorider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.session.PermissionChecker;
import com.lormelia.prontorider.util.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfile extends BaseActivity {
    private ImageView profileImage;
    private TextView changePicText,editLink,resetPasswordText,usernameText,mobileText,emailText,addressText,areaText;
    private Button cancelButton,saveButton;
    private ImageView backButton;
    private LinearLayout detailsLayout, resetPasswordLayout, editLayout;
    private Spinner areaSpinner;
    private EditText nameEdit, mobileEdit, emailEdit, addressEdit, oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;

    /**
     * Last option picked in the image source dialog ("Take Photo", "Choose from Library" or
     * "Cancel"); onRequestPermissionsResult reads it to reopen the camera or gallery after a
     * grant.
     */
    private String pendingAction;

    // Path returned by the last MediaStore insert of a saved bitmap
    private String savedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        backButton = (ImageView) findViewById(R.id.backbutton);
        profileImage = (ImageView) findViewById(R.id.ivImage);
        changePicText = (TextView) findViewById(R.id.chancge_pic);
        changePicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });

        // Runs before the remaining views are bound; it needs only profileImage, which is already
        // set.
        loadProfileImage();
        editLink = (TextView) findViewById(R.id.imgeditprofile);
        detailsLayout = (LinearLayout) findViewById(R.id.showuserdetail);
        editLayout = (LinearLayout) findViewById(R.id.edituserdetails);
        resetPasswordLayout = (LinearLayout) findViewById(R.id.resetpassshow);
        resetPasswordText = (TextView) findViewById(R.id.btnresetpassword);
        usernameText = (TextView) findViewById(R.id.ep_username);
        mobileText = (TextView) findViewById(R.id.ep_usermobile);
        emailText = (TextView) findViewById(R.id.epuseremail);
        addressText = (TextView) findViewById(R.id.epuseraddress);
        areaText = (TextView) findViewById(R.id.epuserarea);
        cancelButton = (Button) findViewById(R.id.btncancelprofile);
        saveButton = (Button) findViewById(R.id.btnsaveprofile);
        //Edit details
        nameEdit = (EditText) findViewById(R.id.edt_upname);
        mobileEdit = (EditText) findViewById(R.id.edt_upmobile);
        emailEdit = (EditText) findViewById(R.id.edt_upemail);
        addressEdit = (EditText) findViewById(R.id.edt_upaddress);
        areaSpinner = (Spinner) findViewById(R.id.edt_uparea);

        oldPasswordEdit = (EditText) findViewById(R.id.edt_oldpass);
        newPasswordEdit = (EditText) findViewById(R.id.edt_newpass);
        confirmPasswordEdit = (EditText) findViewById(R.id.edt_confirmpass);
        //End initialization

        //Show User Data
        usernameText.setText(AppState.rider.getName());
        mobileText.setText(AppState.rider.getPhone());
        emailText.setText(AppState.rider.getEmail());
        addressText.setText(AppState.rider.getAddress());
        areaText.setText(AppState.rider.getArea());

        //Initialzie edit details data
        nameEdit.setText(AppState.rider.getName());
        mobileEdit.setText(AppState.rider.getPhone());
        emailEdit.setText(AppState.rider.getEmail());
        addressEdit.setText(AppState.rider.getAddress());

        // The spinner stays empty until the area request returns; loadAreas then adds the
        // placeholder entry and preselects the rider's current area.
        loadAreas(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Enters edit mode by hiding the details block and the edit link and showing the editable
        // form; cancel and a successful save reverse this.
        editLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailsLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                editLink.setVisibility(View.GONE);
            }
        });

        // Toggles the password fields; the link text also marks the state, reading "Password"
        // while the fields are open and "Reset Password" while they are closed.
        resetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resetPasswordLayout.getVisibility() == View.GONE){
                    resetPasswordLayout.setVisibility(View.VISIBLE);
                    resetPasswordText.setText("Password");
                }else{
                    resetPasswordLayout.setVisibility(View.GONE);
                    resetPasswordText.setText("Reset Password");
                }

            }
        });
        // Leaves the typed edits in place and resets only visibility, so reopening edit mode shows
        // what was last entered.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailsLayout.setVisibility(View.VISIBLE);
                resetPasswordLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                editLink.setVisibility(View.VISIBLE);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless the three password fields pass validatePasswordForm;
                // empty old and new passwords pass and leave the password unchanged.
                if (validatePasswordForm()){
                    // The placeholder at spinner index 0 is sent as an empty area, so choosing no
                    // area does not send the prompt text.
                    String val = areaSpinner.getSelectedItem().toString().equals("Select Your Home Area*")?"":areaSpinner.getSelectedItem().toString();
                    // Only email, address, area and the two passwords go to the server; the name
                    // and mobile fields are shown but not sent.
                    AppState.updateProfile(AppState.rider.getUserId(),
                            emailEdit.getText().toString(),
                            addressEdit.getText().toString(),
                            val,
                            oldPasswordEdit.getText().toString(),
                            newPasswordEdit.getText().toString(),
                            EditProfile.this,
                            new ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // Re-reads the display values from AppState.rider rather than from the
                            // form, then returns to the details view with the password section
                            // collapsed.
                            usernameText.setText(AppState.rider.getName());
                            mobileText.setText(AppState.rider.getPhone());
                            emailText.setText(AppState.rider.getEmail());
                            addressText.setText(AppState.rider.getAddress());
                            areaText.setText(AppState.rider.getArea());

                            detailsLayout.setVisibility(View.VISIBLE);
                            resetPasswordLayout.setVisibility(View.GONE);
                            editLayout.setVisibility(View.GONE);
                            editLink.setVisibility(View.VISIBLE);
                            resetPasswordText.setText("Reset Password");

                        }
                        @Override
                        public void onError(String error) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Compresses the bitmap to JPEG at quality 90, writes it to a riderImage folder under external
     * storage with a millisecond timestamp as its name, and asks the media scanner to index it. It
     * then inserts the same bitmap into MediaStore separately and returns the Uri of that insert,
     * which it also keeps in savedImagePath. If the insert returns null or an IOException occurs,
     * it shows a toast and returns null, and onActivityResult then skips the upload.
     */
    private Uri saveBitmap(Bitmap bitmap){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        String sdImageMainDirectory = Environment.getExternalStorageDirectory()+ "/riderImage";
        //Creating Directory
        File wallpaperDirectory = new File(sdImageMainDirectory);
        // mkdirs also creates any missing parent folders.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
            Log.d("hhhhh", wallpaperDirectory.toString());

        }

        //Saving File
        //Create new File and name it
        File file = new File(wallpaperDirectory, Calendar.getInstance().getTimeInMillis() + ".jpg");
        try {
            file.createNewFile();
            //write the bytes in file
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            String[] fileList = {file.getPath()};
            String[] typeList = {"image/jpeg"};
            MediaScannerConnection.scanFile(this, fileList, typeList, null);
            fo.close();

            // This Uri, not the file written above, is the one the upload path later resolves
            // through getPathFromUri.
            savedImagePath = MediaStore.Images.Media.insertImage(getApplication().getContentResolver(), bitmap, "Title", null);
            if (savedImagePath != null) return Uri.parse(savedImagePath);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Toast.makeText(this, "Image could not be saved", Toast.LENGTH_LONG).show();
        return null;
    }

    /**
     * Resolves a MediaStore content Uri to a file path by reading the DATA column of its first
     * row.
     */
    private String getPathFromUri(Uri uri){
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }
    /**
     * Asks the rider/get-areas endpoint for the area names, expecting a JSON object whose "areas"
     * array holds strings, and puts them in the spinner. A JSON parse error is logged and leaves
     * the spinner unchanged; an API error is ignored.
     */
    private void loadAreas(final Activity activity) {
        HashMap<String, Object> params = new HashMap<>();

        ApiClient.getInstance().get(activity, "rider/get-areas", params, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray tableJsonArray =  jsonObject.getJSONArray("areas");
                    List<String> tableList = new ArrayList<>();
                    for(int i=0;i<tableJsonArray.length();i++){
                        String table = tableJsonArray.getString(i);
                        tableList.add(table);
                    }
                    // The placeholder goes in at index 0 after the loop, so the server areas start
                    // at index 1; the save handler and the text colour rule both rely on this
                    // slot.
                    tableList.add(0, "Select Your Home Area*");
                    final ArrayAdapter adapter = new ArrayAdapter(EditProfile.this, R.layout.spinner_row, R.id.row_title, tableList);
                    areaSpinner.setAdapter(adapter);
                    areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            TextView txtView = (TextView) view.findViewById(R.id.row_title);
                            // Index 0, the placeholder, is drawn in the light colour, and each
                            // real area is drawn in the dark colour.
                            final int textColor = i == 0 ? R.color.text_light : R.color.text_dark;
                            txtView.setTextColor(getResources().getColor(textColor));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // An empty stored area keeps the placeholder selected; otherwise the spinner
                    // moves to the entry whose text matches the stored area.
                    if (!AppState.rider.getArea().equals("")) {
                        areaSpinner.setSelection(adapter.getPosition(AppState.rider.getArea()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Not available area", e.toString());
                }

            }

            @Override
            public void onError(String error) {

            }
        });
    }
    /**
     * Posts the image file under the "image" key to rider/upload/<user id>. On success the
     * response's "data" string becomes the rider's profile image in AppState and is also stored in
     * the ProntoRider preferences as rider_profile_image, so later sessions keep the new image. On
     * error the message is printed and shown in a toast.
     */
    private void uploadImage(final File filepath){
        HashMap<String, Object> params=new HashMap<>();
        params.put("image",filepath);

        ApiClient.getInstance().post(EditProfile.this, "rider/upload/" + AppState.rider.getUserId(), params, new ApiCallback() {
            @Override public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    AppState.rider.setProfileImage(jsonObject.getString("data"));
                    Toast.makeText(EditProfile.this, "Image Uploaded",Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = getSharedPreferences("ProntoRider", MODE_PRIVATE).edit();
                    editor.putString("rider_profile_image", jsonObject.getString("data"));
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override public void onError(String error) {
                System.out.println(error);
                Toast.makeText(EditProfile.this,String.valueOf(error),Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Takes the thumbnail bitmap the camera app returns in the "data" extra and writes
     * PNG-compressed bytes to a timestamp-named file in the external storage root. It then saves
     * the bitmap again through saveBitmap and shows it in the preview. The returned Uri is
     * saveBitmap's MediaStore Uri, or null when that save fails.
     */
    private Uri handleCameraResult(Intent data){
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Without a bitmap the byte stream stays empty and an empty file is written.
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes);
        }
        File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        try {
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
       Uri uri= saveBitmap(bitmap);
        profileImage.setImageBitmap(bitmap);
        return uri;
    }
    /**
     * Loads the picked image into the preview only; onActivityResult starts the upload from the
     * picked Uri. A failed load leaves bitmap null, which clears the preview.
     */
    private void handleGalleryResult(Intent data){
        Bitmap bitmap = null;
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        profileImage.setImageBitmap(bitmap);
    }
    /**
     * Checks camera permission before storage permission and launches the capture intent only when
     * both are held. Each permission request ends the call; the camera then opens from
     * onRequestPermissionsResult, which calls this method again and may request the second
     * permission.
     */
    private void openCamera(){

        PermissionHelper helper = new PermissionHelper(this);
        if (!helper.hasCameraPermission()) {
            helper.requestCameraPermission();
        }else if (!helper.hasStoragePermission()) {
            helper.requestStoragePermission();
        }else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Request code 0 marks a camera result in onActivityResult.
            startActivityForResult(cameraIntent, 0);

        }


    }
    private void launchGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 1 marks a gallery result in onActivityResult.
        startActivityForResult(intent, 1);
    }
    private void showImageSourceDialog(){
        final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Runs for every choice, Cancel included. Its result decides whether the camera or
                // gallery opens now, and the choice is still recorded in pendingAction for a later
                // permission result.
                boolean storageGranted = PermissionChecker.ensureStoragePermission(EditProfile.this);

                if (options[item].equals("Take Photo")) {
                    pendingAction = "Take Photo";
                    String sdk = Build.VERSION.RELEASE;
                    if(storageGranted) {
                        // Any release string containing "6.0" gets a toast instead of the camera;
                        // for example, "6.0.1" matches.
                        if (sdk.contains("6.0")) {
                            Toast.makeText(EditProfile.this, "This Functionality is not Available on this 6.0 version", Toast.LENGTH_SHORT).show();
                        } else {
                            openCamera();
                        }
                    }
                } else if (options[item].equals("Choose from Library")) {
                    pendingAction = "Choose from Library";
                    if(storageGranted) launchGallery();
                } else if (options[item].equals("Cancel")) {
                    pendingAction = "Cancel";
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    /**
     * Handles results only for RESULT_OK. A gallery result carries a content Uri in the intent, so
     * its file path is read from the DATA column and uploaded. Without an intent Uri, the Uri
     * returned by handleCameraResult is resolved through getPathFromUri and uploaded instead. When
     * both are null, nothing is uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            if (requestCode == 1) {
                handleGalleryResult(data);
            } else if (requestCode == 0) {
             uri= handleCameraResult(data);
            }
            // This check comes before the camera Uri, so an intent that carries its own Uri is
            // uploaded from that Uri, even after a camera capture.
            Uri uriImage= data.getData();
            if(uriImage !=null){
                String []projection={MediaStore.Images.Media.DATA};
                Cursor cursor= getContentResolver().query(uriImage,projection,null,null,null);
                cursor.moveToFirst();
                String column=projection[0];
                String path=cursor.getString(cursor.getColumnIndex(column));
                cursor.close();
                File imageFile = new File(path);
                uploadImage(imageFile);
            }else if (uri != null) {
                String path=getPathFromUri(uri);
                File imageFile = new File(path);
                uploadImage(imageFile);
            }
        }
    }
    /**
     * Loads the rider's picture into profileImage with Glide at 130 by 130 pixels. A null image
     * field returns early and leaves the view as laid out. An empty string, the literal text
     * "null" or a missing rider loads a default image URL instead.
     */
    private void loadProfileImage() {
        RequestBuilder<Drawable> builder;
        if(AppState.rider != null){
            if(AppState.rider.getProfileImage() == null){
                return;
            }
            if (!AppState.rider.getProfileImage().isEmpty()) {
                String url = AppState.rider.getProfileImage();
                if(!url.equals("null")) {
                    builder = Glide.with(this).load(url);
                }else{
                    builder = Glide.with(this).load("https://photos.example/uploads/default.png");
                }
            }else{
                builder =  Glide.with(this).load("https://photos.example/uploads/default.png");
            }

        }else{
            builder =  Glide.with(this).load("https://photos.example/uploads/default.png");
        }

        builder
                .override(130, 130)
                .into(profileImage);
    }
/**
 * Checks the three password fields and sets an error on each field that fails, running every check
 * so several errors can show at once. Examples: old "", new "", confirm "" passes and leaves the
 * password alone; old "a", new "", confirm "" fails on the empty new password; old "", new "x",
 * confirm "x" fails asking for the old password; old "a", new "b", confirm "c" fails on the
 * mismatch; old "a", new "a", confirm "a" fails as same as old.
 */
private boolean validatePasswordForm() {

    final String newPasswordText = newPasswordEdit.getText().toString();
    final String oldPasswordText = oldPasswordEdit.getText().toString();
    final String newConfirmPasswordText = confirmPasswordEdit.getText().toString();
    boolean validated = true;
    if (!oldPasswordText.equals("")){
        if(newPasswordText.equals("")){
            newPasswordEdit.setError("Please enter password or remove old password");
            validated = false;
        }
        if (newPasswordText.equals(oldPasswordText)){
            newPasswordEdit.setError("New password can't be same as old password");
            validated = false;

        }
        }
    // Requires the old password when a matching new pair is given; when the pair does not match,
    // the mismatch check below reports it instead.
    if (!newPasswordText.equals("") && newPasswordText.equals(newConfirmPasswordText) && oldPasswordText.equals("")) {
        oldPasswordEdit.setError("Please Enter Your old password");
        validated = false;
    }

    if (!newPasswordText.equals(newConfirmPasswordText)) {
        confirmPasswordEdit.setError("Password does not match");
        validated = false;
            }
    return validated;
}
    /**
     * Resumes the action recorded in pendingAction when the first result is a grant; a denial or
     * an empty result only shows a toast. openCamera checks both permissions again, so the camera
     * flow can prompt once more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("OH", "6");
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(pendingAction.equals("Take Photo")){
                openCamera();
            }else if(pendingAction.equals("Choose from Library")){
                launchGallery();
            }
        } else {
            Toast.makeText(this,"Permission denied", Toast.LENGTH_SHORT).show();
        }
    }
}
