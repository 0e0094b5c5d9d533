/*
 * The start (not a test): plays the host app's part once under Robolectric, the Android host here.
 * It starts the stand-in server, lets the app start in its :phone_service process, starts
 * PhoneService as the host app does, rings it once from a number and prints what the ringing
 * window shows and the play time the server recorded when the call ends.
 * Run: mvn test -Dtest=RingExample
 */
package com.velrario.plugin.linggan.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.service.PhoneService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RingExample {

    @Test
    public void ringOnce() throws Exception {
        StubServer server = StubServer.start(18080);
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(tm).setDeviceId("860000000000001");
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                    Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                            app.getPackageName() + ":phone_service", Process.myPid(), null)));
            app.onCreate();
            for (int i = 0; i < 100 && LingGanData.userId <= 0; i++) {
                Thread.sleep(50);
            }
            System.out.println("logged in as user " + LingGanData.userId);

            // The host app has downloaded the default ring video.
            File video = new File(LingGanData.videoSavePath + "defaultring_001.mp4");
            video.getParentFile().mkdirs();
            new FileOutputStream(video).close();

            Robolectric.buildService(PhoneService.class).create().startCommand(0, 1);
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
            View window = windows.getViews().get(0);
            System.out.println("ringing window: caller " + text(window, R.id.tv_phonecontact)
                    + ", number " + text(window, R.id.tv_phonenumber) + ", area " + text(window, R.id.tv_phonecoming));

            Thread.sleep(1000);
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
            for (int i = 0; i < 100 && server.playReports().isEmpty(); i++) {
                Thread.sleep(50);
            }
            System.out.println("window left after the call: " + windows.getViews().size());
            for (StubServer.PlayReport report : server.playReports()) {
                System.out.println("server recorded: video " + report.contentId() + ", user " + report.memberId()
                        + ", played " + (report.endTime() - report.startTime()) + " ms");
            }
        } finally {
            server.stop();
        }
    }

    private static String text(View window, int id) {
        TextView view = (TextView) window.findViewById(id);
        return view == null ? "-" : "\"" + view.getText() + "\"";
    }
}
