package com.velrario.plugin.linggan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrario.plugin.linggan.service.theme.ThemeType;
import com.velrario.plugin.linggan.util.CallUtil;

/**
 * Registered by PhoneService: pauses the ringing video when the screen goes off and resumes it on
 * unlock, while a video shows.
 */
public class PhoneBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ThemeType themeType = CallUtil.getInstance().getThemeType();
        if (themeType == null || !CallUtil.getInstance().isShowVideo()) {
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            themeType.pauseVideoView();
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            themeType.resumeVideoView();
        }
    }
}
