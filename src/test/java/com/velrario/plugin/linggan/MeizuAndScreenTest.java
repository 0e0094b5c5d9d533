/*
 * Drives PhoneService through simulated call states and checks two behaviours. On a phone whose
 * brand is meizu, a ringing call starts MeizuAnswerActivity, and that activity must finish on
 * hang-up and on answer. Separately, the ringing window's video pauses when the screen turns off
 * and resumes when the user unlocks. Each test starts the service with a default ring video in
 * place. tearDown stops the service and then takes every built activity through pause, stop and
 * destroy.
 */
package com.velrario.plugin.linggan;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.velrario.plugin.linggan.service.MeizuAnswerActivity;
import com.velrario.plugin.linggan.service.PhoneService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeizuAndScreenTest {
    private static final String NUMBER = "13800138000";
    /**
     * Holds every activity that ringActivity builds, so tearDown can destroy them all.
     */
    private final List<ActivityController<MeizuAnswerActivity>> activities = new ArrayList<>();
    private PhoneService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.defaultRingVideo();
        service = TestSupport.startPhoneService();
    }

    @After
    public void tearDown() {
        TestSupport.stop(service);
        for (ActivityController<MeizuAnswerActivity> a : activities) {
            a.pause().stop().destroy();
        }
    }

    /** Rings on a Meizu phone and builds the activity that the ring starts. */
    private MeizuAnswerActivity ringActivity() {
        // Rings, then expects the next started intent to target MeizuAnswerActivity with the
        // caller's number in its "number" extra. setup() runs create, start and resume, so the
        // layout's video view and contact text exist.
        TestSupport.callState(CALL_STATE_RINGING, NUMBER);
        Intent intent = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(MeizuAnswerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NUMBER, intent.getStringExtra("number"));
        ActivityController<MeizuAnswerActivity> a = Robolectric.buildActivity(MeizuAnswerActivity.class, intent).setup();
        activities.add(a);
        assertNotNull(a.get().findViewById(R.id.videoView));
        assertEquals(NUMBER, ((TextView) a.get().findViewById(R.id.tv_phonecontact)).getText().toString());
        return a.get();
    }

    @Test
    public void meizuRingShowsAnswerActivityThatClosesOnHangupAndAnswer() throws Exception {
        // The brand is set before the first ring, because the activity is expected to start with
        // that ring.
        ShadowBuild.setBrand("meizu");
        MeizuAnswerActivity hungUp = ringActivity();
        TestSupport.callState(CALL_STATE_IDLE, null); // the service sends the HANGUP broadcast
        // The hang-up broadcast reaches the activity asynchronously, so finishing is awaited here.
        // The answer case below is checked at once.
        assertTrue(TestSupport.await(hungUp::isFinishing));

        PackageManager pm = TestSupport.app().getPackageManager();
        // Expects the service and the activity to be declared in the same process.
        assertEquals(pm.getServiceInfo(new ComponentName(TestSupport.app(), PhoneService.class), 0).processName,
                pm.getActivityInfo(new ComponentName(TestSupport.app(), MeizuAnswerActivity.class), 0).processName);
        MeizuAnswerActivity answered = ringActivity();
        TestSupport.callState(CALL_STATE_OFFHOOK, null); // the service posts "CLOSE_ACTIVITY"
        assertTrue(answered.isFinishing());
    }

    @Test
    public void screenOffPausesRingVideoAndUnlockResumesIt() {
        TestSupport.callState(CALL_STATE_RINGING, NUMBER);
        // The first window is the ringing overlay that holds the video.
        ShadowVideoView video = shadowOf((VideoView) TestSupport.windows().get(0).findViewById(R.id.videoView));
        TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idles the main looper so the screen receivers run before the video state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
    }
}
