/*
 * Checks the ringing and calling overlay windows that PhoneService shows as call states change,
 * and CallUtil's choice of theme and video. setUp registers a Contacts provider and saves a friend
 * setting for Alice whose ring video is alice.mp4 with id 42, alongside the default ring video,
 * then starts the service. Windows are read through TestSupport.windows(). Removals are awaited
 * because they can happen after callState returns.
 */
package com.velrario.plugin.linggan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.db.LgFriendSettingDB;
import com.velrario.plugin.linggan.entity.LgFriendSetting;
import com.velrario.plugin.linggan.service.PhoneService;
import com.velrario.plugin.linggan.service.theme.ThemeType7;
import com.velrario.plugin.linggan.util.CallUtil;
import com.velrario.plugin.linggan.util.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    private static final String FRIEND = "13912345678";
    private PhoneService service;

    /** The phone's contacts: FRIEND is "Alice", looked up by the digits of the number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Data.DISPLAY_NAME});
            // Strips % from the first selection argument, so a LIKE pattern around the number
            // still matches FRIEND.
            if (args[0].replace("%", "").equals(FRIEND)) {
                c.addRow(new Object[]{"Alice"});
            }
            // An empty cursor for any other number, so that number has no contact name.
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.defaultRingVideo();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        LgFriendSetting f = new LgFriendSetting();
        f.setFriendName("Alice");
        f.setRingVideoPath(LingGanData.videoSavePath + "alice.mp4");
        f.setRingVideoName("alice");
        f.setRingVideoId(42);
        // Empty call video fields leave Alice with no call video of her own.
        f.setCallVideoPath("");
        f.setCallVideoName("");
        LgFriendSettingDB db = new LgFriendSettingDB(new DBHelper(TestSupport.app()));
        db.save(f);
        db.closeDb();
        service = TestSupport.startPhoneService();
    }

    @After
    public void tearDown() {
        TestSupport.stop(service);
    }

    @Test
    public void ringShowsDefaultVideoWindowAndOffhookRemovesIt() throws Exception {
        assertEquals(25, TestSupport.app().getApplicationInfo().targetSdkVersion); // overlay types need < 26
        TestSupport.callState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        assertEquals(1, TestSupport.windows().size());
        TextView name = TestSupport.windows().get(0).findViewById(R.id.tv_phonecontact);
        // A number with no contact shows the number itself where the name goes.
        assertEquals("13800138000", name.getText().toString());

        TestSupport.callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertTrue(TestSupport.await(() -> TestSupport.windows().isEmpty()));
    }

    @Test
    public void ringFromFriendShowsFriendsVideo() throws Exception {
        // Creates Alice's video file, without which her ring would not show her video.
        TestSupport.video(LingGanData.videoSavePath + "alice.mp4");
        TestSupport.callState(TelephonyManager.CALL_STATE_RINGING, FRIEND);
        View w = TestSupport.windows().get(0);
        assertEquals("Alice", ((TextView) w.findViewById(R.id.tv_phonecontact)).getText().toString());
        assertEquals(FRIEND, ((TextView) w.findViewById(R.id.tv_phonenumber)).getText().toString());
        VideoView video = w.findViewById(R.id.videoView);
        assertEquals(LingGanData.videoSavePath + "alice.mp4", shadowOf(video).getVideoURIString());
        // CallUtil's ring id comes from the friend setting's 42, not from the default.
        assertEquals(42, CallUtil.getInstance().getSingId());
    }

    @Test
    public void noWindowWhenModeOffOrVideoMissing() throws Exception {
        // Mode 0 means no window. A missing default video also means none, and then getWindowView
        // returns null.
        TestSupport.saveConfig(c -> c.setIsLingganMode(0));
        TestSupport.callState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        assertTrue(TestSupport.windows().isEmpty());
        TestSupport.callState(TelephonyManager.CALL_STATE_IDLE, null);

        TestSupport.saveConfig(c -> c.setIsLingganMode(1));
        assertTrue(TestSupport.defaultRingVideo().delete());
        TestSupport.callState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        assertTrue(TestSupport.windows().isEmpty());
        assertNull(CallUtil.getInstance().getWindowView(TestSupport.app()));
    }

    @Test
    public void idleAfterRingingRemovesWindowAndSpeakerOff() throws Exception {
        AudioManager audio = TestSupport.app().getSystemService(AudioManager.class);
        TestSupport.callState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        assertEquals(1, TestSupport.windows().size());
        // The speaker is turned on during the ring, and returning to idle must switch it off.
        audio.setSpeakerphoneOn(true);

        TestSupport.callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(TestSupport.await(() -> TestSupport.windows().isEmpty()));
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void callOutShowsDefaultCallVideoUntilIdle() throws Exception {
        // With no defaultcall.mp4, an outgoing call shows nothing. Once the file exists, a window
        // with call_vv is expected until idle.
        TestSupport.callState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        assertTrue(TestSupport.windows().isEmpty());
        TestSupport.callState(TelephonyManager.CALL_STATE_IDLE, null);

        TestSupport.video(LingGanData.videoSavePath + "defaultcall.mp4");
        TestSupport.callState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        assertEquals(1, TestSupport.windows().size());
        assertNotNull(TestSupport.windows().get(0).findViewById(R.id.call_vv));
        TestSupport.callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(TestSupport.await(() -> TestSupport.windows().isEmpty()));
    }

    @Test
    public void perpareMapsStylesOutsideRangeToType7AndNeedsTheVideoFile() {
        // Styles 0 and 9 both fall outside the theme range and are expected to give ThemeType7.
        // reset() clears the config between loop passes.
        for (int style : new int[]{0, 9}) {
            TestSupport.reset();
            TestSupport.saveConfig(c -> c.setRingStyle(style));
            assertTrue(CallUtil.getInstance().perpare(TestSupport.app(), "10086"));
            assertEquals(ThemeType7.class, CallUtil.getInstance().getThemeType().getClass());
        }
        // The friend's video is missing though the default one is there.
        assertFalse(CallUtil.getInstance().perpare(TestSupport.app(), FRIEND));
    }
}
