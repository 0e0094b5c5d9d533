/*
 * Sends the user to a screen where this app's permissions can be changed, chosen by device
 * manufacturer. Xiaomi devices get the MIUI permission editor, Meizu and Vivo devices get their
 * security app, and all other devices get the standard app-details page. Each vendor path falls
 * back to app-details when its activity can't be found, and app-details falls back to the general
 * Settings screen. act is separate: it saves push data to a file, sets from to 1 on the
 * application and relaunches the app.
 */
package com.velrario.plugin.linggan.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.velrario.plugin.linggan.PluginApplication;
import com.velrario.plugin.linggan.constant.LingGanData;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class SystemWindowHelper {
    /**
     * Opens the manufacturer's permission page for this app, or the system app settings.
     *
     * @param context context
     */
    public static void go2app(Context context) {
        // Lowercase substring match on the manufacturer; the ROOT locale keeps lowercasing
        // independent of the device language.
        String ops = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        Log.d("go2app", "ops=" + ops);
        if (ops.indexOf("xiaomi") >= 0) {
            appMiui(context);
        } else if (ops.indexOf("meizu") >= 0) {
            appMuizuSafe(context);
        } else if (ops.indexOf("vivo") >= 0) {
            appVivo(context);
        } else {
            appDetailSettings(context);
        }
    }

    /**
     * 设置页面设置
     *
     * @param context
     */
    private static void appDetailSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Explicit component inside the stock Settings package; if no such activity exists,
            // startActivity throws ActivityNotFoundException and the general Settings screen opens
            // instead.
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK is required because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            appSettings(context);
        }
    }

    /**
     * 应用总设置
     *
     * @param context
     */
    private static void appSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Meizu
     *
     * @param context context
     */
    private static void appMuizuSafe(Context context) {
        try {
            // Opens the main screen of the Meizu security app; only ActivityNotFoundException
            // leads to the app-details page.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.meizu.safe");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            appDetailSettings(context);
        }
    }

    /**
     * MIUI
     *
     * @param context context
     */
    private static void appMiui(Context context) {
        try {
            // First tries the permission editor in com.miui.securitycenter, passing this package
            // in extra_pkgname. If that fails, the same activity is tried under
            // com.lbe.security.miui, and then the app-details page.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.lbe.security.miui", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                appDetailSettings(context);
            }
        }
        // Logged whichever of the three screens was started.
        Log.d("AppMiui", "com.miui.securitycenter");
    }

    private static void appVivo(Context context) {
        try {
            // Same pattern as Meizu, using the com.iqoo.secure launch screen.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            appDetailSettings(context);
        }
    }

    /**
     * Writes data, with null turned into an empty string, to push.data under
     * LingGanData.saveFolder. A write failure is only printed, and the app is still launched after
     * from is set to 1 on PluginApplication.instance.
     */
    public void act(Context context, String data) {
        try {
            if (data == null) {
                data = "";
            }
            FileHelper.write(new File(LingGanData.saveFolder + "push.data"), data, false, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        PluginApplication.instance.setFrom(1);
        // Launch intent for this app's own package; unlike the other starts here, no flags are
        // added.
        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(launchIntentForPackage);
    }
}
