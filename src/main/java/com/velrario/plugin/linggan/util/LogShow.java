package com.velrario.plugin.linggan.util;

import android.util.Log;

/**
 * Logger of the plug-in on android.util.Log; it writes nothing until initLogger has run in the
 * process.
 */
public class LogShow {

    private static boolean enabled = false;

    public static void initLogger() {
        enabled = true;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}
