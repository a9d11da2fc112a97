/*
 * Checks and requests Android runtime permissions for one activity through AndroidX compat calls.
 * Camera and storage-read access have their own check and request, while the required-set pair
 * shares missingRequiredPermissions, which rebuilds the four-permission list on each call so only
 * ungranted ones are asked for. Results come back asynchronously to the activity's permission
 * callback, tagged by request code.
 */
package com.lormelia.prontorider.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionHelper {

    /**
     * Distinct codes let the activity's result callback tell the three kinds of request apart.
     */
    private static final int CAMERA_REQUEST_CODE = 121;
    private static final int STORAGE_REQUEST_CODE = 123;
    private static final int REQUIRED_REQUEST_CODE = 125;

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean hasCameraPermission() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
    }

    public boolean hasStoragePermission() {
        return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
    }

    public boolean hasRequiredPermissions() {
        return missingRequiredPermissions().length == 0;
    }

    /**
     * Sends nothing when all four are granted; otherwise one request carries just the missing
     * ones, e.g. only CAMERA if location and storage are already granted.
     */
    public void requestRequiredPermissions() {
        String[] missing = missingRequiredPermissions();
        if (missing.length > 0) {
            ActivityCompat.requestPermissions(activity, missing, REQUIRED_REQUEST_CODE);
        }
    }

    private String[] missingRequiredPermissions() {
        String[] required = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : required) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        // An empty list yields a zero-length array, which hasRequiredPermissions reads as all
        // granted.
        return missing.toArray(new String[0]);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
