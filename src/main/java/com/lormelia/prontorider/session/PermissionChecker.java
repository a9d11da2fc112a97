/*
 * Checks read access to external storage, asks for it when it is missing, and returns whether it
 * is already granted. Below API 23 it returns true without checking. From API 23 a missing grant
 * returns false, after either showing a rationale dialog whose confirm button requests the
 * permission or requesting it directly. The result arrives in the activity's
 * onRequestPermissionsResult with request code 123.
 */
package com.lormelia.prontorider.session;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

public class PermissionChecker {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean ensureStoragePermission(final Context context) {
        boolean ret = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                // context is cast to Activity here and in both request calls, so callers must pass
                // an Activity.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("External storage permission is necessary");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                }

                // false is returned even when a request was just started, because the grant
                // arrives later and asynchronously.
                ret = false;
            }
        }

        return ret;
    }
}
