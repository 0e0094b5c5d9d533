/*
 * Tests two things. One is PluginService's paper command: it stores the given path as paperUrl in
 * the "linggan" preferences and then either opens the system live-wallpaper screen or, when
 * VideoLiveWallpaper already runs, only toasts set_paperok. The other is the wallpaper engine: it
 * loads the stored path into a looping, muted MediaPlayer, pauses it when hidden, reloads the
 * current path when shown and releases the player on destroy. setPaper() runs the service command
 * and returns what was stored. video() makes a file and registers it with ShadowMediaPlayer.
 * ShadowWallpaper makes WallpaperManager.clear() do nothing.
 */
package com.velrario.plugin.linggan.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.TestSupport;
import com.velrario.plugin.linggan.service.VideoLiveWallpaper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.ShadowWallpaper.class)
public class WallpaperTest {
    /** Stands in for Robolectric 4.18.1's own shadow, which needs a class that SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaper {
        @Implementation
        protected void clear() {
        }
    }

    /**
     * Expected both in the live-wallpaper extra and in the running-services list.
     */
    private final ComponentName wallpaper = new ComponentName(TestSupport.app(), VideoLiveWallpaper.class);

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Builds the service with userid 7 and videoid 9, then delivers one command (flags 0, start id
     * 1); null comes back if nothing was stored.
     */
    private String setPaper(String path) {
        Robolectric.buildService(PluginService.class, new Intent().putExtra("paper", path)
                .putExtra("userid", "7").putExtra("videoid", "9")).create().startCommand(0, 1);
        return TestSupport.app().getSharedPreferences("linggan", 0).getString("paperUrl", null);
    }

    @Test
    public void storesThePathAndOpensTheLiveWallpaperScreenUnlessItRuns() {
        assertEquals("/v/a.mp4", setPaper("/v/a.mp4"));
        Intent screen = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, screen.getAction());
        assertEquals(wallpaper, screen.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Only the NEW_TASK bit is checked: it is required because the activity is started from a
        // service context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        int sdk = Build.VERSION.SDK_INT;
        // At SDK 15 the service takes its older branch, the generic live-wallpaper chooser. The
        // finally block restores the real value so later code sees it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        try {
            setPaper("/v/a.mp4");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        screen = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, screen.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // Once the wallpaper component is listed as running, the path is still stored but no
        // screen opens.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = wallpaper;
        shadowOf((ActivityManager) TestSupport.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        assertEquals("/v/b.mp4", setPaper("/v/b.mp4"));
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
        assertEquals(TestSupport.app().getString(R.string.set_paperok), ShadowToast.getTextOfLatestToast());
    }

    private static String video(String name) throws Exception {
        // The file itself comes from TestSupport.video; the 5000 ms media info lets
        // ShadowMediaPlayer prepare that path.
        String path = TestSupport.video(TestSupport.app().getFilesDir() + "/" + name).getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return path;
    }

    @Test
    public void engineLoopsTheStoredVideoMutedPausesWhenHiddenReloadsWhenShown() throws Exception {
        String a = video("a.mp4"), b = video("b.mp4");
        setPaper(a);
        ShadowMediaPlayer.setCreateListener((p, shadow) -> p.setVolume(1, 1)); // a new player is loud
        WallpaperService.Engine engine = Robolectric.buildService(VideoLiveWallpaper.class).create().get().onCreateEngine();
        engine.onSurfaceCreated(new SurfaceView(TestSupport.app()).getHolder());
        // The engine's player is private, so the test reads it by reflection.
        MediaPlayer player = ReflectionHelpers.getField(engine, "mMediaPlayer");
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(DataSource.toDataSource(a), shadow.getDataSource());
        assertTrue(player.isLooping());
        assertEquals(0f, shadow.getLeftVolume() + shadow.getRightVolume(), 0f);

        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        // The path changes while the engine is hidden. Showing it again restarts the same player
        // object, now on b and still looping.
        setPaper(b);
        engine.onVisibilityChanged(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(DataSource.toDataSource(b), shadow.getDataSource());
        assertTrue(player.isLooping());

        engine.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    @Test
    public void engineWithoutALoadedVideoNeitherPausesNorStartsThePlayer() throws Exception {
        String bad = video("bad.mp4"), later = TestSupport.app().getFilesDir() + "/later.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreadable"));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(
                ShadowMediaPlayer.InvalidStateBehavior.ASSERT)); // a device throws on these calls
        SurfaceHolder holder = new SurfaceView(TestSupport.app()).getHolder();
        WallpaperService.Engine engine = Robolectric.buildService(VideoLiveWallpaper.class).create().get().onCreateEngine();
        setPaper(bad);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        // Showing twice checks that a repeated show also leaves the unloaded player alone.
        engine.onVisibilityChanged(true);

        engine.onSurfaceDestroyed(holder);
        setPaper(later);
        engine.onSurfaceCreated(holder);
        video("later.mp4");
        engine.onVisibilityChanged(true);
        ShadowMediaPlayer shadow = shadowOf((MediaPlayer) ReflectionHelpers.getField(engine, "mMediaPlayer"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(DataSource.toDataSource(later), shadow.getDataSource());
    }
}
