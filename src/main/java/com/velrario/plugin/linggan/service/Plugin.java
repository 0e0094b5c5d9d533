/*
 * Answers a ringing call from a stored Context: call26 on API 26 and above, run on older phones,
 * as ThemeType4's answer button chooses.
 */
package com.velrario.plugin.linggan.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

/**
 * 接听来电
 */
public class Plugin {
    private Context context;

    public Plugin(Context context) {
        this.context = context;
    }

    /**
     * API 26 and above: through TelecomManager (needs ANSWER_PHONE_CALLS).
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    public void call26() {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        telecomManager.acceptRingingCall();
    }

    /**
     * Older phones: a headset-hook press, which answers the ringing call.
     */
    public void run() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A down event and then an up event are sent so that the receiver sees one complete press
        // of the key.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
    }
}
