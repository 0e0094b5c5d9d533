/*
 * Builds the list of requested permissions at call time from the app's own package info, keeps
 * only those not yet granted, and sends them in one request tagged with REQUEST_CODE (23). The
 * result comes back to the wrapped activity's onRequestPermissionsResult.
 */
package com.velrario.plugin.linggan.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks, on API 23 and above, for the manifest's permissions that are not granted yet.
 */
public class PermissionUtil23 {
    private static final int REQUEST_CODE = 23;
    private Activity activity;

    public PermissionUtil23(Activity activity) {
        this.activity = activity;
    }

    public void getAllPermissions() {
        // Below API 23 permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String[] requested;
        try {
            requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, nothing is asked and no error reaches the caller.
            return;
        }
        List<String> missing = new ArrayList<String>();
        // requestedPermissions is null when the manifest declares no permissions.
        if (requested != null) {
            for (String permission : requested) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // With everything granted, no request is made and no dialog appears.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }
}
