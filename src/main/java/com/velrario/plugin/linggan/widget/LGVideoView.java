package com.velrario.plugin.linggan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The VideoView of the partial ringing window (view_ringing_type7).
 */
public class LGVideoView extends VideoView {

    public LGVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
