/*
 * Runs a live wallpaper that loops a local video file with the sound muted on the wallpaper
 * surface. The file path comes from the shared "linggan" preferences under paperUrl. It is read
 * when the surface is created and again each time the wallpaper becomes visible, so a new path is
 * picked up the next time it shows. The engine's paperUrl field holds the path the player has
 * prepared and is emptied when the file is missing or preparation fails. The player is released
 * when either the surface or the engine is destroyed.
 */
package com.velrario.plugin.linggan.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.velrario.plugin.linggan.PluginApplication;
import com.velrario.plugin.linggan.util.CommonFunctions;

import java.io.File;
import java.io.IOException;

public class VideoLiveWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {

        private MediaPlayer mMediaPlayer;
        private String processName;
        // The video that the player holds prepared; "" while it holds none.
        private String paperUrl = "";

        /**
         * Stores the current process name as a side effect and reports whether one was found.
         */
        private boolean isProcessNameNotNull() {
            processName = CommonFunctions.getProcessName(VideoLiveWallpaper.this, android.os.Process.myPid());
            return !(processName == null);
        }

        /**
         * Reads the name stored by isProcessNameNotNull, so it must run only after that has
         * returned true.
         */
        private boolean isDaemonServiceProcess() {
            return processName.equals(":daemon_service");
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.d("VideoEngine", "onSurfaceCreated ");
            super.onSurfaceCreated(holder);

            // A new player is made for each created surface and draws onto it.
            mMediaPlayer = new MediaPlayer();

            mMediaPlayer.setSurface(holder.getSurface());
            try {
                SharedPreferences sPrefs = PluginApplication.instance.getApplicationContext()
                        .getSharedPreferences("linggan", Context.MODE_MULTI_PROCESS);
                paperUrl = sPrefs.getString("paperUrl", "");
                Log.d("bobowa", "u=" + paperUrl);

                File file = new File(paperUrl);
                if (file.exists()) {
                    mMediaPlayer.setDataSource(file.getAbsolutePath());
                    mMediaPlayer.setLooping(true);

                    mMediaPlayer.setVolume(0, 0);

                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } else {
                    // With no file the player stays unprepared, and the empty paperUrl keeps
                    // onVisibilityChanged from pausing it.
                    paperUrl = "";
                }
            } catch (IOException e) {
                e.printStackTrace();
                paperUrl = "";
            }

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d("VideoEngine", "onVisibilityChanged visible = " + visible);
            if (visible && mMediaPlayer != null) {
                SharedPreferences sPrefs = PluginApplication.instance.getApplicationContext()
                        .getSharedPreferences("linggan", Context.MODE_MULTI_PROCESS);
                String u = sPrefs.getString("paperUrl", "");
                Log.d("bobowa", "u=" + u);

                File file = new File(u);

                if (file.exists()) {

                    // The same path just resumes. A new path resets and reloads; for example,
                    // after creation with no file, paperUrl is "", so the first visible callback
                    // with an existing file loads it here.
                    if (u.equals(paperUrl)) {
                        mMediaPlayer.start();

                        mMediaPlayer.setVolume(0, 0);
                    } else {

                        File file1 = new File(u);

                        if (file1.exists()) {
                            paperUrl = u;
                            try {
                                // reset returns the player to its idle state, which setDataSource
                                // requires.
                                mMediaPlayer.reset();
                                mMediaPlayer.setDataSource(new File(paperUrl).getAbsolutePath());
                                mMediaPlayer.setLooping(true);

                                mMediaPlayer.setVolume(0, 0);

                                mMediaPlayer.prepare();
                                mMediaPlayer.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                                paperUrl = "";
                            }
                        }
                    }
                }

            } else if (mMediaPlayer != null && paperUrl.length() > 0) {
                // Playback pauses whenever the wallpaper is hidden, if a video is loaded.
                mMediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.d("VideoEngine", "onSurfaceDestroyed ");
            super.onSurfaceDestroyed(holder);
            // Nulling the player makes onVisibilityChanged and onDestroy skip it, so it is never
            // released twice.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }
}
