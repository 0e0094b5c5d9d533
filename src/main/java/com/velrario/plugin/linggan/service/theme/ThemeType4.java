/*
 * Builds a full-screen ringing window: loadWindowView inflates getLayoutId's layout, starts the
 * looping video and caller lines, and wires three buttons. Volume toggles the mute of the ring
 * stream, while answer and hang-up act on the call through Plugin and PhoneHandler; closeWindow
 * then hides the view and has CallUtil close the call. ThemeType6 only swaps the layout through
 * getLayoutId.
 */
package com.velrario.plugin.linggan.service.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.service.PhoneHandler;
import com.velrario.plugin.linggan.service.Plugin;
import com.velrario.plugin.linggan.util.CallUtil;

/**
 * 自定义样式4: full-screen window with the looping video, the caller, a volume toggle and answer
 * and hang-up buttons. ThemeType6 shows the same in another layout.
 */
@SuppressLint("InflateParams")
public class ThemeType4 extends ThemeType {

    private View ringingView;
    private VideoView videoView;

    protected int getLayoutId() {
        return R.layout.view_ringing_type4;
    }

    @Override
    public View loadWindowView(final Context context, String number, String videoPath, boolean sound) {
        // A null context returns null before any field is set.
        if (context == null) {
            return null;
        }
        this.context = context;
        this.phoneNumber = number;
        // Inflated with no parent, so the layout's root parameters are not applied; the caller
        // attaches the returned view.
        ringingView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        videoView = (VideoView) ringingView.findViewById(R.id.videoView);
        playLooping(videoView, videoPath, sound);
        showCaller(ringingView, number);

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final ImageView vol = (ImageView) ringingView.findViewById(R.id.vol);
        // The tag holds the value the next click passes to setStreamMute: starting from true, the
        // first click mutes the ring stream (music while inCall), shows shengyinguan and stores
        // false, so the next click unmutes.
        boolean soundOn = CallUtil.getInstance().isSetLingganMode;
        vol.setImageResource(soundOn ? R.drawable.shengyinkai : R.drawable.shengyinguan);
        vol.setTag(soundOn);
        vol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean mute = (boolean) v.getTag();
                audioManager.setStreamMute(inCall ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_RING, mute);
                vol.setImageResource(mute ? R.drawable.shengyinguan : R.drawable.shengyinkai);
                v.setTag(!mute);
            }
        });

        ringingView.findViewById(R.id.answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Plugin plugin = new Plugin(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    plugin.call26();
                } else {
                    plugin.run();
                }
                closeWindow();
            }
        });
        ringingView.findViewById(R.id.hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PhoneHandler(context).endCall();
                closeWindow();
            }
        });
        return ringingView;
    }

    @Override
    public View loadWindowView(Context context, String number, String videoPath) {
        // The three-argument form always plays with the video's sound.
        return loadWindowView(context, number, videoPath, true);
    }

    /**
     * Relies on loadWindowView having set ringingView and context; the view is hidden before
     * CallUtil closes the call.
     */
    protected void closeWindow() {
        ringingView.setVisibility(View.GONE);
        CallUtil.getInstance().closeCall(context);
    }

    @Override
    public View getVideoView() {
        return videoView;
    }
}
