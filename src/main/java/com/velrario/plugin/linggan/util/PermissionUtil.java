package com.velrario.plugin.linggan.util;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.net.URISyntaxException;

public class PermissionUtil {

    /**
     * Opens the settings page that url names (an intent URI). Throws ActivityNotFoundException or
     * SecurityException when the phone has no such page or won't open it.
     */
    public static void jumpPlug(String url, Context context) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, 0);
        } catch (URISyntaxException e) {
            throw new ActivityNotFoundException(url);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean checkPermissions_SMS(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }
}
