package com.velrario.plugin.linggan;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;

import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.db.LgConfigDB;
import com.velrario.plugin.linggan.entity.LgConfig;
import com.velrario.plugin.linggan.service.PhoneService;
import com.velrario.plugin.linggan.util.CallUtil;
import com.velrario.plugin.linggan.util.DBHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** Shared set-up of the Robolectric tests: the plug-in's process-wide state and its windows. */
public class TestSupport {

    /** Forgets the statics that outlive a test in Robolectric's shared sandbox. */
    public static void reset() {
        ReflectionHelpers.setStaticField(CallUtil.class, "instance", null);
        LingGanData.userId = 0;
        LingGanData.first = false;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static TelephonyManager telephony() {
        return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The overlay windows that the plug-in has added and not removed. */
    public static List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** Moves the phone to a call state, which PhoneService's listener then sees. */
    public static void callState(int state, String number) {
        shadowOf(telephony()).setCallState(state, number);
    }

    /** Writes an (empty) video file at path, as the host app's download would. */
    public static File video(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        return file;
    }

    /** The default ring video that a new database names. */
    public static File defaultRingVideo() throws IOException {
        return video(LingGanData.videoSavePath + "defaultring_001.mp4");
    }

    /** Makes the running process the one named, e.g. ":phone_service", as PluginApplication sees it. */
    public static void runAsProcess(String suffix) {
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                        app().getPackageName() + suffix, Process.myPid(), null)));
    }

    /** PhoneService started as the host app starts it. */
    public static PhoneService startPhoneService() {
        return Robolectric.buildService(PhoneService.class).create().startCommand(0, 1).get();
    }

    /** Takes a service out of the EventBus, which outlives the test. */
    public static void stop(PhoneService service) {
        EventBus.getDefault().unregister(service);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** A device whose ids the plug-in may read (READ_PHONE_STATE granted); the server needs an imei. */
    public static void device() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony()).setDeviceId("860000000000001");
    }

    /** Changes the lg_config row as the host app's settings do, e.g. saveConfig(c -> c.setRingStyle(3)). */
    public static void saveConfig(Consumer<LgConfig> change) {
        LgConfigDB db = new LgConfigDB(new DBHelper(app()));
        LgConfig config = db.load();
        change.accept(config);
        db.save(config);
        db.closeDb();
    }
}
