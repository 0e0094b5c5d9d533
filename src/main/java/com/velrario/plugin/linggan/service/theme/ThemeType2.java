/*
 * Builds the call overlay view for layout type 2 and drives its parts. loadWindowView inflates the
 * layout, fills the contact labels, starts GetPhoneNoInfo on its own thread, and wires the looping
 * video, the volume toggle and an upward-swipe gesture. The lookup thread stores its result in
 * phoneComming and posts to hander, and MyHander then writes it into the area label on the thread
 * that owns hander. closeWindow hides the view, drops anything still queued on hander and asks
 * CallUtil to close the call. loadWindowView must run before closeWindow or any touch, because the
 * views are only set there.
 */
package com.velrario.plugin.linggan.service.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.util.CallUtil;
import com.velrario.plugin.linggan.util.CommonFunctions;

import java.lang.ref.WeakReference;

@SuppressLint("InflateParams")
public class ThemeType2 extends ThemeType {

    private final String TAG = "ThemeType2";
    private TextView contactName;
    private TextView contactNumber;
    private TextView contactArea;
    private VideoView videoView;

    private ImageView imgVolume;

    private ImageView callmode;

    private AudioManager audioManager;

    private View ringingView;

    /**
     * downY is the reference point for the swipe distance, and handleOriginY is where the handle
     * goes back to on release.
     */
    protected int downX;
    protected int downY;
    protected float handleOriginX;
    protected float handleOriginY;

    private RelativeLayout touchArea;
    private RelativeLayout handler;

    /**
     * Area text written by the GetPhoneNoInfo thread and read by MyHander when its message
     * arrives.
     */
    private String phoneComming;

    /**
     * Created in the field initializer through Handler's no-argument constructor, so it binds to
     * the looper of the thread that constructs this theme and runs its messages there; that thread
     * must have a looper.
     */
    private MyHander hander = new MyHander(this);

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View loadWindowView(Context context, String phoneNumber, String uriStr, boolean sound) {
        // A null context yields no view, and no field is set.
        if (context == null)
            return null;

        this.context = context;
        this.phoneNumber = phoneNumber;

        String name = CommonFunctions.getContactNameFromPhoneNum(context, phoneNumber);

        ringingView = LayoutInflater.from(context).inflate(R.layout.view_ringing_type2, null);

        videoView = (VideoView) ringingView.findViewById(R.id.videoView);
        contactName = (TextView) ringingView.findViewById(R.id.tv_phonecontact);
        contactNumber = (TextView) ringingView.findViewById(R.id.tv_phonenumber);
        contactArea = (TextView) ringingView.findViewById(R.id.tv_phonecoming);

        // With a stored name, the name label shows it and the number label shows the number; with
        // an empty name, the number moves into the name label and the number label is left blank.
        contactNumber.setText("".equals(name) ? "" : phoneNumber);
        contactName.setText("".equals(name) ? phoneNumber : name);

        // Only reached when both the name and the number are empty, so the label shows a fixed
        // placeholder instead of nothing.
        if ("".equals(contactName.getText().toString())) {
            contactName.setText("未知号码");
        }

        // The area label keeps its layout text until the lookup's message comes back through
        // hander.
        new GetPhoneNoInfo(this).start();
        videoView.setVideoURI(Uri.parse(uriStr));
        Animation enterAnim = AnimationUtils.loadAnimation(context,
                R.anim.showview_enter);
        videoView.startAnimation(enterAnim);
        // Restarting on completion makes the video loop for as long as the view lives.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        final View waitAni = ringingView.findViewById(R.id.preview_wait_ani);
        // Shown while the video prepares.
        waitAni.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // With sound false only this player is silenced, and the volume icon's stream
                // mute stays separate. The three-argument overload always passes true.
                if (!sound) {
                    mp.setVolume(0, 0);
                }
                // Playback starts only here, after preparation, once the video's size is known and
                // the wait animation is hidden.
                CommonFunctions.reSize(mp.getVideoWidth(),
                        mp.getVideoHeight(), videoView);
                waitAni.setVisibility(View.GONE);
                videoView.requestFocus();
                videoView.start();
            }
        });
        imgVolume = (ImageView) ringingView.findViewById(R.id.vol);

        touchArea = (RelativeLayout) ringingView.findViewById(R.id.ring2_touch_area);

        handler = (RelativeLayout) ringingView.findViewById(R.id.ring2_close_handler);

        touchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        handleOriginX = handler.getX();
                        handleOriginY = handler.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The handle follows the finger vertically while it moves, and ACTION_UP
                        // puts it back at handleOriginY.
                        handler.setY(event.getY());
                        int upY = (int) event.getY();
                        // swiping up far enough closes the window
                        if (downY - upY > 300) {
                            // Resetting downY means another 300 pixels of upward travel is needed
                            // before a second close in the same gesture. Example: down at y=900, a
                            // move to 560 gives 340 and closes, while a move to 650 gives only 250
                            // and does not.
                            downY = upY;
                            // During a call the inherited dismissCall takes over; otherwise
                            // closeWindow hides the view and ends through CallUtil.
                            if (inCall) {
                                dismissCall();
                            } else {
                                closeWindow();
                            }
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.setY(handleOriginY);
                        break;
                }
                return true;
            }
        });


        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The tag holds the toggle state, with true matching the on drawable. It starts from
        // CallUtil's isSetLingganMode, and the click handler unboxes it, so it must be a Boolean
        // before any click.
        if (CallUtil.getInstance().isSetLingganMode) {
            imgVolume.setImageResource(R.drawable.shengyinkai);
            imgVolume.setTag(true);
        } else {
            imgVolume.setImageResource(R.drawable.shengyinguan);
            imgVolume.setTag(false);
        }
        imgVolume.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each click touches one stream only, chosen by inCall at the moment of the click:
                // music during a call, ring otherwise.
                if ((boolean) v.getTag()) {
                    //when video is play
                    if (inCall) {
                        //if now in call, mute system STREAM_MUSIC audio
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    } else {
                        //if now not in call, mute system STREAM_RING audio
                        audioManager.setStreamMute(AudioManager.STREAM_RING, true);
                    }
                    ((ImageView) v).setImageResource(R.drawable.shengyinguan);
                    v.setTag(false);
                } else {
                    if (inCall) {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    } else {
                        audioManager.setStreamMute(AudioManager.STREAM_RING, false);
                    }
                    ((ImageView) v).setImageResource(R.drawable.shengyinkai);
                    v.setTag(true);
                }
            }
        });

        // The call-mode marker is shown only during a call while LingGanData.first is false;
        // otherwise it keeps the visibility the layout gives it.
        if (inCall && !LingGanData.first) {
            callmode = (ImageView) ringingView.findViewById(R.id.callmode);
            callmode.setVisibility(View.VISIBLE);
        }
        return ringingView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View loadWindowView(Context context, String phoneNumber,
                               String videoStr) {
        // Defaults sound to true, so the video keeps its own sound.
        return loadWindowView(context, phoneNumber, videoStr, true);
    }

    /**
     * Clearing every callback and message stops a pending area update from reaching the hidden
     * view before CallUtil closes the call.
     */
    protected void closeWindow() {
        Log.d(TAG, "close()");

        ringingView.setVisibility(View.GONE);
        hander.removeCallbacksAndMessages(null);
        CallUtil.getInstance().closeCall(context);
    }

    /**
     * Null until loadWindowView has built the layout.
     */
    @Override
    public View getVideoView() {
        return videoView;
    }

    @Override
    public void resumeVideoView() {
        // Before loadWindowView the null check makes this a no-op; pauseVideoView behaves the same
        // way.
        if (videoView != null)
            videoView.resume();

    }


    @Override
    public void pauseVideoView() {
        if (videoView != null)
            videoView.pause();
    }

    /**
     * Static with a weak owner, so a queued message does not keep the theme alive. Every message,
     * whatever its what value, copies phoneComming into the area label.
     */
    static class MyHander extends Handler {

        WeakReference<ThemeType2> ownerRef = null;

        public MyHander(ThemeType2 owner) {
            ownerRef = new WeakReference<ThemeType2>(owner);
        }

        @Override
        public void handleMessage(Message msg) {

            ThemeType2 owner = ownerRef.get();
            if (owner != null) {
                owner.contactArea.setText(owner.phoneComming);
            }
        }
    }

    /**
     * Runs the number lookup away from the creating thread. The owner is held weakly, so if the
     * theme has already been collected nothing is looked up.
     */
    static class GetPhoneNoInfo extends Thread {
        WeakReference<ThemeType2> ownerRef = null;

        public GetPhoneNoInfo(ThemeType2 owner) {
            ownerRef = new WeakReference<ThemeType2>(owner);
        }

        @Override
        public void run() {
            // The thread was built without a Runnable, so this call does nothing.
            super.run();

            ThemeType2 owner = ownerRef.get();
            if (owner != null) {
                // A failing lookup is only printed: no message is sent and the area label keeps
                // its layout text.
                try {
                    owner.phoneComming = CommonFunctions.getPhoneInfo(owner.phoneNumber);
                    owner.hander.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
