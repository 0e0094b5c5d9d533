/*
 * Holds what every incoming-call window shares: subclasses inflate the view in loadWindowView and
 * hand back their video view, while this base pauses or resumes that video, plays it in a loop and
 * fills in the caller's name, number and area. The finish, dismiss and answer hooks all end in
 * CallUtil.closeCall with the stored context, so loadWindowView must have set context first.
 */
package com.velrario.plugin.linggan.service.theme;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.util.CallUtil;
import com.velrario.plugin.linggan.util.CommonFunctions;

/**
 * Base of the incoming-call windows. CallUtil.perpare picks one theme per ring_style.
 */
public abstract class ThemeType {

    protected Context context;
    protected String phoneNumber;
    /**
     * 预览模式、通话中、音乐模式; the plug-in itself leaves them false.
     */
    protected boolean previewMode;
    protected boolean inCall;
    protected boolean isMusicMode;

    /**
     * 加载来电界面; sound false silences the video's own player.
     */
    public abstract View loadWindowView(Context context, String number, String videoPath, boolean sound);

    public abstract View loadWindowView(Context context, String number, String videoPath);

    public abstract View getVideoView();

    public void resumeVideoView() {
        // The cast means getVideoView must return a VideoView or null; null skips the call.
        VideoView videoView = (VideoView) getVideoView();
        if (videoView != null) {
            videoView.resume();
        }
    }

    public void pauseVideoView() {
        VideoView videoView = (VideoView) getVideoView();
        if (videoView != null) {
            videoView.pause();
        }
    }

    protected void finishPreview() {
        CallUtil.getInstance().closeCall(context);
    }

    protected void dismissCall() {
        CallUtil.getInstance().closeCall(context);
    }

    protected void answer() {
        CallUtil.getInstance().closeCall(context);
    }

    /**
     * Plays videoPath in a loop, silenced when sound is false (ThemeType4, 6 and 7).
     */
    protected void playLooping(final VideoView videoView, String videoPath, final boolean sound) {
        // The player starts only once prepared, so looping and the volume are set on the
        // MediaPlayer before the first frame plays.
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                if (!sound) {
                    // Only this video's player is silenced; the phone's ring volume is left as it
                    // is.
                    mp.setVolume(0f, 0f);
                }
                videoView.start();
            }
        });
    }

    /**
     * Shows the caller's name (or the number, or 未知号码), the number when a name was found, and
     * the area looked up off the UI thread (ThemeType4, 6 and 7).
     */
    protected void showCaller(View view, final String number) {
        String name = CommonFunctions.getContactNameFromPhoneNum(context, number);
        TextView contactName = (TextView) view.findViewById(R.id.tv_phonecontact);
        TextView contactNumber = (TextView) view.findViewById(R.id.tv_phonenumber);
        // With no contact name the number itself is shown, and if the number is empty too, 未知号码 is
        // shown; for example an unsaved 13800138000 shows that number as the name and an empty
        // number line.
        contactName.setText("".equals(name) ? number : name);
        if ("".equals(contactName.getText().toString())) {
            contactName.setText("未知号码");
        }
        if (contactNumber != null) {
            contactNumber.setText("".equals(name) ? "" : number);
        }
        final TextView contactArea = (TextView) view.findViewById(R.id.tv_phonecoming);
        final Handler handler = new Handler(Looper.getMainLooper());
        // The area lookup runs on a new thread and its result is posted back to the main looper,
        // because a TextView may only be changed on the UI thread; the area line keeps its
        // inflated text until then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String area = CommonFunctions.getPhoneInfo(number);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        contactArea.setText(area);
                    }
                });
            }
        }).start();
    }
}
