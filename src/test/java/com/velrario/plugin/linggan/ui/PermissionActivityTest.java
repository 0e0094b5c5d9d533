/*
 * Drives PermissionActivity under Robolectric, with the maker set to HUAWEI and a local HTTP
 * server listening on port 18080 before each activity is built. The tests check which permission
 * rows show and what a click on each row starts or toasts. They also check how the activity's
 * handler hides rows when a key is absent, and how the help tutorial fragment opens, closes and
 * steps through its video. Time passes only when a test calls idle(), which runs the main looper's
 * due messages; shown() reads a row's visibility.
 */
package com.velrario.plugin.linggan.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.VideoView;

import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private StubServer server;
    private PermissionActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = StubServer.start(18080);
        // Set before buildActivity, so anything that reads Build.MANUFACTURER during setup()
        // already sees HUAWEI.
        ShadowBuild.setManufacturer("HUAWEI");
        activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The port is fixed at 18080, so the next test's start can bind it only if this server has
        // let it go.
        server.stop();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsThisRomsRowsAndOpensTheirPages() throws Exception {
        // Each poll first idles the main looper 200 ms, so work the activity posts with a delay
        // gets a chance to run before the row is checked.
        assertTrue(TestSupport.await(() -> { idle(200); return shown(R.id.open_power); }));
        assertTrue(shown(R.id.open_float) && shown(R.id.open_auto_launch) && shown(R.id.open_power_tips));
        // On HUAWEI the luck-show row and its tips stay hidden while the other three rows show.
        assertFalse(shown(R.id.open_luck_show) || shown(R.id.open_luck_show_tips));
        // Building the activity asks for READ_PHONE_STATE with request code 23.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(23, asked.requestCode);
        assertEquals(android.Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);

        // Only the second overlay page exists: the first is skipped.
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        // With activity checks on, only an intent the package manager can resolve is recorded as
        // started. The next lines register one settings activity for
        // ACTION_MANAGE_OVERLAY_PERMISSION, with CATEGORY_DEFAULT because implicit startActivity
        // intents only match filters that have it.
        shadowOf(TestSupport.app()).checkActivities(true);
        ComponentName settings = new ComponentName("com.android.settings", "Overlay");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(settings, filter);
        activity.findViewById(R.id.open_float).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(TestSupport.app()).getNextStartedActivity().getAction());
        assertEquals("请允许铃感来电显示在其他应用上层", ShadowToast.getTextOfLatestToast());

        // No page answers the power row's intents, so nothing starts and the no_premission_tips
        // toast shows instead.
        activity.findViewById(R.id.open_power).performClick();
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_premission_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingKeyHidesTheRowsAfterIt() throws Exception {
        // "d" has no key for the luck-show row. The two keys after it are present, yet their rows
        // end up hidden, while open_power, which comes first, still shows.
        activity.json = new JSONObject("{\"d\":{\"open_power\":[{}],\"open_auto_launch\":[{}],\"open_float\":[{}]}}");
        // Dispatching what=1 straight to the handler runs it at once, with no looper idling.
        activity.messageHandler.dispatchMessage(Message.obtain(activity.messageHandler, 1));
        assertTrue(shown(R.id.open_power));
        assertFalse(shown(R.id.open_luck_show) || shown(R.id.open_auto_launch) || shown(R.id.open_float));
    }

    private VideoJurisdictionFragment fragment() {
        // Runs pending fragment transactions first; the result is null while jurisdiction_view
        // holds no fragment.
        idle(0);
        return (VideoJurisdictionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.jurisdiction_view);
    }

    @Test
    public void helpButtonShowsTheTutorialOnlyWithMobileData() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        activity.findViewById(R.id.jurisdiction).performClick();
        assertNull(fragment());
        assertEquals(activity.getString(R.string.toast_no_net), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        activity.findViewById(R.id.jurisdiction).performClick();
        View esc = fragment().getView().findViewById(R.id.jurisdiction_esc);
        View close = fragment().getView().findViewById(R.id.jurisdiction_close);
        assertNotEquals(View.VISIBLE, close.getVisibility());
        // The first escape only reveals the close view; the second removes the fragment, which is
        // gone after 500 ms of idling.
        esc.performClick();
        idle(0);
        assertEquals(View.VISIBLE, close.getVisibility());
        esc.performClick();
        idle(500);
        assertNull(fragment());
    }

    @Test
    public void tutorialNextPlaysToTheFollowingPauseAndBackReplaysTheStepBefore() throws Exception {
        activity.findViewById(R.id.jurisdiction).performClick();
        View view = fragment().getView();
        VideoView video = view.findViewById(R.id.videoview);
        ShadowVideoView player = shadowOf(video);
        assertEquals(activity.getString(R.string.jurisdiction_video_url), player.getVideoURIString());
        // Gives the data source "v" a 60000 ms duration so that mp can be prepared below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("v"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource("v");
        mp.prepare();
        video.start(); // on a phone mp is the view's player, so mp.start() starts the view
        // The stored listener is called directly with mp, so the fragment's prepared handling runs
        // with a started player.
        player.getOnPreparedListener().onPrepared(mp);
        View next = view.findViewById(R.id.jurisdiction_next);
        View back = view.findViewById(R.id.jurisdiction_back);
        // Steps pause at 16480, 21360 and 28000 ms. Next plays on to the following pause; back
        // seeks to the start of the step before and plays to that step's end.
        pausesAfter(video, 16480);
        next.performClick();
        pausesAfter(video, 21360);
        next.performClick();
        pausesAfter(video, 28000);
        back.performClick();  // replays 16480..21360
        idle(0);
        assertEquals(16480, video.getCurrentPosition());
        pausesAfter(video, 21360);
        back.performClick();  // replays 0..16480
        idle(0);
        assertEquals(0, video.getCurrentPosition());
        pausesAfter(video, 16480);
    }

    /** Plays up to the point: no pause there, a pause just after it. */
    private void pausesAfter(VideoView video, int point) {
        // Idling 60 ms at the point leaves the view playing; 10 ms past it, 60 ms later it is
        // paused.
        video.seekTo(point);
        idle(60);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        video.seekTo(point + 10);
        idle(60);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
    }
}
