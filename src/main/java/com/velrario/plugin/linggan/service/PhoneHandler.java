/*
 * Ends the current call from a Context kept at construction; endCall picks the platform route by
 * SDK level.
 */
package com.velrario.plugin.linggan.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * 挂断电话
 */
public class PhoneHandler {
    private Context context;

    public PhoneHandler(Context context) {
        this.context = context;
    }

    /**
     * API 28 and above through TelecomManager, below through the telephony service's endCall.
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    public void endCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.endCall();
            return;
        }
        // Below API 28 the private getITelephony method is reached by reflection and endCall is
        // called on the object it returns; any failure, such as a missing method or a null result,
        // is caught and printed, and the call then stays up.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephony = getITelephony.invoke(tm);
            telephony.getClass().getMethod("endCall").invoke(telephony);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
