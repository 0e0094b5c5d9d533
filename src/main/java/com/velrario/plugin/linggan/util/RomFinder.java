package com.velrario.plugin.linggan.util;

import android.os.Build;

import java.util.Locale;

public class RomFinder {

    /**
     * The ROM's name, taken from the phone's maker in lower case, e.g. "xiaomi", "oppo".
     */
    public static String getRom() {
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }
}
