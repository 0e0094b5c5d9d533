/*
 * Stand-in for the umeng analytics SDK, which no registry serves: it only logs what it is given
 * (tag "MobclickAgent"), so a run can see that the statistics calls arrive.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String id) {
        Log.i(TAG, "onEvent " + id);
    }

    public static void onEvent(Context context, String id, Map<String, String> map) {
        Log.i(TAG, "onEvent " + id + " " + map);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }
}
