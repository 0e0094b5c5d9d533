/*
 * Texts a phone number in one of two ways. sendSms sends the message directly through SmsManager
 * and passes a PendingIntent that starts PhoneService once sending completes. send instead opens
 * the user's messaging app with the number filled in and an empty body.
 */
package com.velrario.plugin.linggan.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.velrario.plugin.linggan.service.PhoneService;

public class SmsHandler {

    public void sendSms(Context context, String message, String phone) {
        PendingIntent sentIntent = PendingIntent.getService(context, 0, new Intent(context, PhoneService.class), 0);
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(phone, null, message, sentIntent, null);
    }

    public void send(Context context, String tel) {
        Uri uri = Uri.parse("smsto:" + tel);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // NEW_TASK lets this start work from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sms_body", "");
        context.startActivity(intent);
    }
}
