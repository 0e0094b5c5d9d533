package com.velrario.plugin.linggan.service.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.widget.LGVideoView;

/**
 * 自定义样式7: the partial window that PhoneService sizes, with the looping video and the caller's
 * name and area; answering is left to the phone's own call screen below it.
 */
@SuppressLint("InflateParams")
public class ThemeType7 extends ThemeType {

    private LGVideoView videoView;

    @Override
    public View loadWindowView(Context context, String number, String videoPath, boolean sound) {
        if (context == null) {
            return null;
        }
        this.context = context;
        this.phoneNumber = number;
        View ringingView = LayoutInflater.from(context).inflate(R.layout.view_ringing_type7, null);
        videoView = (LGVideoView) ringingView.findViewById(R.id.videoView);
        playLooping(videoView, videoPath, sound);
        showCaller(ringingView, number);
        return ringingView;
    }

    @Override
    public View loadWindowView(Context context, String number, String videoPath) {
        return loadWindowView(context, number, videoPath, true);
    }

    /**
     * 接听或挂断时停止视频
     */
    public void closeVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public View getVideoView() {
        return videoView;
    }
}
