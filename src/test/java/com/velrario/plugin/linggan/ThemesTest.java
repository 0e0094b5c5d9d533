/*
 * Drives PhoneService through simulated call states and checks the ring windows that each theme
 * style puts on screen. Each test stores a ring style in the config row, moves the phone to
 * ringing, and inspects the first overlay window; hanging up must then remove every window before
 * the next style rings. A shadow of TelecomManager counts accept and end requests in static
 * counters, which setUp zeroes, so tests can assert how many calls each gesture or button answered
 * or ended. A small area database written under the sdcard path lets the caller's region be shown,
 * and tearDown removes it with its folders.
 */
package com.velrario.plugin.linggan;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.velrario.plugin.linggan.service.PhoneService;
import com.velrario.plugin.linggan.service.theme.*;
import com.velrario.plugin.linggan.util.CallUtil;
import com.velrario.plugin.linggan.util.CommonFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThemesTest.Telecom.class)
public class ThemesTest {
    /**
     * Its first seven digits match the prefix row written by phoneHeadDb, so area lookups for it
     * succeed.
     */
    private static final String NUMBER = "13800138000";
    private static final File HEAD_DB = new File("/sdcard/vic/data/phone_head.db");
    /**
     * Static because Robolectric, not the test, creates the shadow instance; setUp zeroes them
     * because statics outlive a test.
     */
    static int accepted, ended;
    private PhoneService service;

    /** Counts what the themes ask the phone to do. */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        @Implementation
        protected void acceptRingingCall() { accepted++; }

        @Implementation
        public boolean endCall() { ended++; return true; }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before the service starts, so the service builds a fresh CallUtil singleton rather
        // than reusing one from an earlier test.
        TestSupport.reset();
        // The video assertions expect the themes to play this default ring file, matched by its
        // name.
        TestSupport.defaultRingVideo();
        accepted = ended = 0;
        service = TestSupport.startPhoneService();
    }

    @After
    public void tearDown() {
        TestSupport.stop(service);
        // Deleting upward stops removing anything at the first folder that still holds other
        // files, because delete returns false there rather than throwing; the loop ends before the
        // root, whose parent is null.
        for (File f = HEAD_DB; f.getParent() != null; f = f.getParentFile()) {
            f.delete(); // the db and the folders made for it, when empty
        }
    }

    /**
     * Sets the style before ringing, so PhoneService reads it when it builds the window; taking
     * index 0 relies on every earlier window having been removed.
     */
    private static View ring(int style) {
        TestSupport.saveConfig(c -> c.setRingStyle(style));
        TestSupport.callState(CALL_STATE_RINGING, NUMBER);
        return TestSupport.windows().get(0);
    }

    /**
     * Removal may happen after the state change, so await polls the main looper until the list is
     * empty or five seconds pass.
     */
    private static void hangUp() throws Exception {
        TestSupport.callState(CALL_STATE_IDLE, null);
        assertTrue(TestSupport.await(() -> TestSupport.windows().isEmpty()));
    }

    /**
     * Sends only a down event and one move of dx, dy pixels from (500, 500), with no up event; for
     * example, dx 400 is a drag to the right and dy -400 a drag upward, so the themes must react
     * to the move alone.
     */
    private static void swipe(View area, int dx, int dy) {
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500 + dx, 500 + dy, 0));
    }

    /**
     * Builds the minimal area table that the lookup reads: one row mapping the seven-digit prefix
     * to local and op values.
     */
    private static void phoneHeadDb() {
        HEAD_DB.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(HEAD_DB, null);
        db.execSQL("create table phone_header(header text, local text, op text)");
        db.execSQL("insert into phone_header values('1380013', 'Beijing', 'Mobile')");
        db.close();
    }

    @Test
    public void eachStyleShowsItsThemeWithVideoCallerAndArea() throws Exception {
        phoneHeadDb();
        Class<?>[] themes = {ThemeType1.class, ThemeType2.class, ThemeType3.class, ThemeType4.class,
                ThemeType5.class, ThemeType6.class, ThemeType7.class};
        // Styles 1 to 7 map in order onto ThemeType1 to ThemeType7; themes[style - 1] turns the
        // one-based style into the array index.
        for (int style = 1; style <= 7; style++) {
            View w = ring(style);
            assertEquals(themes[style - 1], CallUtil.getInstance().getThemeType().getClass());
            VideoView video = w.findViewById(R.id.videoView);
            assertTrue(shadowOf(video).getVideoURIString().endsWith("/defaultring_001.mp4"));
            assertEquals(NUMBER, ((TextView) w.findViewById(R.id.tv_phonecontact)).getText().toString());
            TextView area = w.findViewById(R.id.tv_phonecoming);
            // Polled because the area text may be filled in after the window appears; the expected
            // text joins local and op with a space.
            assertTrue(TestSupport.await(() -> "Beijing Mobile".equals(area.getText().toString())));
            hangUp();
        }
    }

    @Test
    public void phoneInfoGivesAreaForKnownMobileNumbersOnly() {
        // Before the db file exists, the lookup returns an empty string instead of failing.
        assertEquals("", CommonFunctions.getPhoneInfo(NUMBER)); // no db file
        phoneHeadDb();
        assertEquals("Beijing Mobile", CommonFunctions.getPhoneInfo(NUMBER));
        assertEquals("", CommonFunctions.getPhoneInfo("13900139000"));
        // This ten-digit number shares the known prefix, so its empty result shows that the length
        // is checked as well.
        assertEquals("", CommonFunctions.getPhoneInfo("1380013800"));
        assertEquals("", CommonFunctions.getPhoneInfo("12800138000"));
    }

    @Test
    public void answerButtonsAndSwipeRightAcceptTheCall() throws Exception {
        // Pairs of ring style and answer button id; style 1 has no button here and answers by
        // swipe below.
        int[][] buttons = {{3, R.id.ring3_answer}, {4, R.id.answer}, {5, R.id.answer}};
        for (int[] b : buttons) {
            ring(b[0]).findViewById(b[1]).performClick();
            hangUp();
        }
        swipe(ring(1).findViewById(R.id.touchDiv), 400, 0);
        // Three button taps plus the swipe make four accepts, and none of these gestures may end
        // the call.
        assertEquals(4, accepted);
        assertEquals(0, ended);
    }

    @Test
    public void hangupButtonsAndSwipeLeftEndTheCall() throws Exception {
        int[][] buttons = {{3, R.id.ring3_hangup}, {4, R.id.hangup}, {5, R.id.hangup}};
        for (int[] b : buttons) {
            ring(b[0]).findViewById(b[1]).performClick();
            // Ending the call from a button also closes the window at once, before the idle state
            // is sent.
            assertTrue(TestSupport.windows().isEmpty());
            hangUp();
        }
        swipe(ring(1).findViewById(R.id.touchDiv), -400, 0);
        // Three buttons and one left swipe each end the call once, with no accepts.
        assertEquals(4, ended);
        assertEquals(0, accepted);
    }

    @Test
    public void presetRefusalSmsGoesToTheCaller() throws Exception {
        // Granted so that sending a text is permitted in the test.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.SEND_SMS);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // style, button that opens the refusal list (0: swipe up), the list
        int[][] themes = {{1, 0, R.id.ring1_refuse_sms}, {3, R.id.ring3_refuse_sms, R.id.ring3_refuse_sms_window},
                {5, R.id.sms_area, R.id.refuse_sms_window}};
        for (int[] t : themes) {
            View w = ring(t[0]);
            if (t[1] == 0) {
                swipe(w.findViewById(R.id.touchDiv), 0, -400);
            } else {
                w.findViewById(t[1]).performClick();
            }
            // The refusal list must be visible before its first preset entry is tapped.
            assertEquals(View.VISIBLE, w.findViewById(t[2]).getVisibility());
            TextView text = w.findViewById(R.id.ring_refuse_sms_content1);
            text.performClick();
            // Tapping the entry sends its own text to the caller's number.
            assertEquals(NUMBER, sms.getLastSentTextMessageParams().getDestinationAddress());
            assertEquals(text.getText().toString(), sms.getLastSentTextMessageParams().getText());
            // Cleared so the next style's check cannot pass on this style's message.
            sms.clearLastSentTextMessageParams();
            hangUp();
        }
        // Three themes leave an end count of three, one for each refusal sent.
        assertEquals(3, ended);
    }

    @Test
    public void type2SwipeUpClosesTheWindow() {
        // An upward drag on style 2's own touch area is enough to remove the overlay at once.
        swipe(ring(2).findViewById(R.id.ring2_touch_area), 0, -400);
        assertTrue(TestSupport.windows().isEmpty());
    }

    @Test
    public void type5VolumeButtonMutesUntilTappedAgainOrHungUp() {
        View w = ring(5);
        ImageView vol = w.findViewById(R.id.vol);
        AudioManager audio = TestSupport.app().getSystemService(AudioManager.class);
        // The first tap shows the muted icon and mutes the ring stream, and the second tap
        // restores both.
        w.findViewById(R.id.vol_area).performClick();
        assertEquals(R.drawable.type05_vol_q, shadowOf(vol.getDrawable()).getCreatedFromResId());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        w.findViewById(R.id.vol_area).performClick();
        assertEquals(R.drawable.type05_vol_h, shadowOf(vol.getDrawable()).getCreatedFromResId());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
        // A third tap mutes again, so the final check shows that the hangup button restores the
        // ring volume.
        w.findViewById(R.id.vol_area).performClick();
        w.findViewById(R.id.hangup).performClick();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
    }

    @Test
    public void style7IsPartialWindowAndHangupStopsItsVideo() throws Exception {
        View w = ring(7);
        // A positive height below the screen height rules out a full-screen window, whose
        // match-parent height value is negative.
        int height = w.getLayoutParams().height;
        assertTrue(height > 0 && height < TestSupport.app().getResources().getDisplayMetrics().heightPixels);
        VideoView video = w.findViewById(R.id.videoView);
        hangUp();
        // Hanging up must stop the video view, not merely remove the window.
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }
}
