/*
 * Builds the call overlay view for layout type 3. It has the same looping video, contact labels,
 * background area lookup and volume toggle as type 2, plus buttons to hang up, to answer, and to
 * reject with an SMS chosen from a pop-up list. What each button does depends on the inherited
 * inCall flag: during a call, hang-up and answer defer to dismissCall; otherwise they end the call
 * through PhoneHandler or run Plugin. The lookup result and the delayed closes both travel through
 * MyHander as UPDATE_INFO and CLOSE_VIDEO. closeWindow empties that queue, hides the view and asks
 * CallUtil to close the call, and it relies on loadWindowView having built the views first.
 */
package com.velrario.plugin.linggan.service.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.service.PhoneHandler;
import com.velrario.plugin.linggan.service.Plugin;
import com.velrario.plugin.linggan.util.CallUtil;
import com.velrario.plugin.linggan.util.CommonFunctions;
import com.velrario.plugin.linggan.util.PermissionUtil;
import com.velrario.plugin.linggan.util.SmsHandler;

import java.lang.ref.WeakReference;

public class ThemeType3 extends ThemeType {

    private TextView contactName;
    private TextView contactNumber;
    private TextView contactArea;
    private VideoView videoView;

    private ImageView imgVolume;

    private ImageView callmode;

    private AudioManager audioManager;

    private View hangup;
    private View refuseSms;
    private View answer;
    private View refuseWindow;

    private View touchArea;
    private TextView refuseSms1;
    private TextView refuseSms2;
    private TextView refuseSms3;
    private TextView refuseSms4;
    private TextView refuseSmsCustom;
    private View refuseClose;

    private View ringingView;

    /**
     * Written by the lookup thread and read by MyHander once UPDATE_INFO arrives.
     */
    public String phoneComming;

    /**
     * Message codes for MyHander: UPDATE_INFO fills the area label and CLOSE_VIDEO closes the
     * window. Any other code falls through the switch and is ignored.
     */
    private static final int UPDATE_INFO = 0;

    private static final int CLOSE_VIDEO = 1;

    /**
     * Bound by its no-argument constructor to the looper of the thread that constructs this theme,
     * so the label updates and closes run on that thread.
     */
    private MyHander hander = new MyHander(this);

    @SuppressLint("InflateParams")
    @Override
    public View loadWindowView(final Context context, final String phoneNumber, String uriStr, boolean sound) {
        // With a null context no view is built and no field changes.
        if (context == null)
            return null;

        this.context = context;
        this.phoneNumber = phoneNumber;

        String name = CommonFunctions.getContactNameFromPhoneNum(context, phoneNumber);

        ringingView = LayoutInflater.from(context).inflate(R.layout.view_ringing_type3, null);

        videoView = (VideoView) ringingView.findViewById(R.id.videoView);
        contactName = (TextView) ringingView.findViewById(R.id.tv_phonecontact);
        contactNumber = (TextView) ringingView.findViewById(R.id.tv_phonenumber);
        contactArea = (TextView) ringingView.findViewById(R.id.tv_phonecoming);

        // Example: with a stored contact name, the name label shows it and the number label shows
        // the number; with an empty name, the number takes the name label and the number label
        // stays blank.
        contactNumber.setText("".equals(name) ? "" : phoneNumber);
        contactName.setText("".equals(name) ? phoneNumber : name);

        // Reached only when both the name and the number are empty, so the label gets a fixed
        // placeholder.
        if ("".equals(contactName.getText().toString())) {
            contactName.setText("未知号码");
        }

        // The result reaches the area label later, through hander, as UPDATE_INFO.
        new GetPhoneNoInfo(this).start();
        videoView.setVideoURI(Uri.parse(uriStr));
        Animation enterAnim = AnimationUtils.loadAnimation(context,
                R.anim.showview_enter);
        videoView.startAnimation(enterAnim);
        // Restarting on completion loops the video until the view is closed.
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
                // sound false silences only this player. The three-argument overload passes
                // true.
                if (!sound) {
                    mp.setVolume(0, 0);
                }
                CommonFunctions.reSize(mp.getVideoWidth(),
                        mp.getVideoHeight(), videoView);
                waitAni.setVisibility(View.GONE);
                videoView.requestFocus();
                // Playback begins only once preparation ends and the wait animation has been
                // hidden.
                videoView.start();
            }
        });
        imgVolume = (ImageView) ringingView.findViewById(R.id.vol);


        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The tag stores the toggle state and must be a Boolean before any click, because the
        // handler unboxes it. It starts from CallUtil's isSetLingganMode.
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

                // The stream changed is chosen by inCall at click time: music during a call, ring
                // otherwise.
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


        hangup = ringingView.findViewById(R.id.ring3_hangup);
        hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inCall) {
                    dismissCall();
                } else {
                    // Outside a call, the call is ended and the window closes at once, unlike
                    // answer and the SMS paths, which wait one second.
                    PhoneHandler handler = new PhoneHandler(context);
                    handler.endCall();
                    closeWindow();
                }
            }
        });

        refuseSms = ringingView.findViewById(R.id.ring3_refuse_sms);
        refuseSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list opens only when SMS permission is granted.
                showRefuseSmsWindow();
            }
        });

        answer = ringingView.findViewById(R.id.ring3_answer);
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inCall) {
                    dismissCall();
                } else {
                    // Plugin.call26 is used from API 26 (Android O) upward and run below it. The
                    // window then closes through CLOSE_VIDEO after 1000 ms; a closeWindow before
                    // that clears the pending message.
                    Plugin plugin = new Plugin(context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        plugin.call26();
                    } else {
                        plugin.run();
                    }
                    hander.sendEmptyMessageDelayed(CLOSE_VIDEO, 1000);
                }
            }
        });

        // Hidden while the refusal list is shown and restored when it closes, so the two are not
        // shown together through these paths.
        touchArea = ringingView.findViewById(R.id.ring3_touch_area);

        // INVISIBLE rather than GONE keeps the hidden view's layout space, so nothing around it
        // shifts when it toggles.
        refuseWindow = ringingView.findViewById(R.id.ring3_refuse_sms_window);
        refuseClose = ringingView.findViewById(R.id.ring_refuse_sms_close);
        refuseClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseWindow.setVisibility(View.INVISIBLE);
                touchArea.setVisibility(View.VISIBLE);
            }
        });

        // Each preset entry sends exactly the text it currently displays, to the phoneNumber
        // parameter captured by this listener.
        refuseSms1 = (TextView) ringingView.findViewById(R.id.ring_refuse_sms_content1);
        refuseSms1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smsContent = refuseSms1.getText().toString();
                sendRefuseSmsTo(smsContent, phoneNumber);
            }
        });

        refuseSms2 = (TextView) ringingView.findViewById(R.id.ring_refuse_sms_content2);
        refuseSms2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smsContent = refuseSms2.getText().toString();
                sendRefuseSmsTo(smsContent, phoneNumber);
            }
        });

        refuseSms3 = (TextView) ringingView.findViewById(R.id.ring_refuse_sms_content3);
        refuseSms3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smsContent = refuseSms3.getText().toString();
                sendRefuseSmsTo(smsContent, phoneNumber);
            }
        });

        refuseSms4 = (TextView) ringingView.findViewById(R.id.ring_refuse_sms_content4);
        refuseSms4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smsContent = refuseSms4.getText().toString();
                sendRefuseSmsTo(smsContent, phoneNumber);
            }
        });

        // Unlike the presets, no text is read from the view here; only the caller's number is
        // passed on to sendRefuseSms.
        refuseSmsCustom = (TextView) ringingView.findViewById(R.id.ring_refuse_sms_custom_content);
        refuseSmsCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRefuseSms(phoneNumber);
            }
        });

        // The call-mode marker is shown only during a call while LingGanData.first is false.
        if (inCall && !LingGanData.first) {
            callmode = (ImageView) ringingView.findViewById(R.id.callmode);
            callmode.setVisibility(View.VISIBLE);
        }
        return ringingView;
    }

    /**
     * Removing all callbacks and messages first means a queued CLOSE_VIDEO or UPDATE_INFO cannot
     * fire after the window is gone.
     */
    protected void closeWindow() {
        ringingView.setVisibility(View.GONE);
        hander.removeCallbacksAndMessages(null);
        CallUtil.getInstance().closeCall(context);
    }

    @Override
    public View loadWindowView(Context context, String phoneNumber,
                               String videoStr) {
        // Defaults sound to true, so the video keeps its sound.
        return loadWindowView(context, phoneNumber, videoStr, true);
    }

    /**
     * Does nothing during a call. Otherwise it hands info to SmsHandler.send, ends the call, and
     * closes the window one second later through CLOSE_VIDEO. From the custom entry, info is the
     * caller's number.
     */
    protected void sendRefuseSms(String info) {
        if (!inCall) {
            SmsHandler smsHandler = new SmsHandler();
            smsHandler.send(context, info);
            PhoneHandler handler = new PhoneHandler(context);
            handler.endCall();
            hander.sendEmptyMessageDelayed(CLOSE_VIDEO, 1000);
        }
    }

    /**
     * Same sequence as sendRefuseSms, but info goes as the message body to phoneNumber. A second
     * tap before the window closes sends again and queues another CLOSE_VIDEO.
     */
    protected void sendRefuseSmsTo(String info, String phoneNumber) {
        if (!inCall) {
            SmsHandler smsHandler = new SmsHandler();
            smsHandler.sendSms(context, info, phoneNumber);
            PhoneHandler handler = new PhoneHandler(context);
            handler.endCall();
            hander.sendEmptyMessageDelayed(CLOSE_VIDEO, 1000);
        }
    }

    /**
     * Without SMS permission only a short toast appears, and the list and the touch area keep
     * their current visibility.
     */
    protected void showRefuseSmsWindow() {
        if (!PermissionUtil.checkPermissions_SMS(context)) {
            Toast.makeText(context, "请开启发送短信权限", Toast.LENGTH_SHORT).show();
        } else {
            refuseWindow.setVisibility(View.VISIBLE);
            touchArea.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public View getVideoView() {
        return videoView;
    }

    @Override
    public void resumeVideoView() {
        // A no-op before loadWindowView; pauseVideoView behaves the same way.
        if (videoView != null)
            videoView.resume();

    }


    @Override
    public void pauseVideoView() {
        if (videoView != null)
            videoView.pause();
    }

    /**
     * Static with a weak owner so queued messages do not keep the theme alive. Each case checks
     * the owner itself, so a message delivered after the theme has been collected is dropped.
     */
    static class MyHander extends Handler {

        WeakReference<ThemeType3> ownerRef = null;

        public MyHander(ThemeType3 owner) {
            ownerRef = new WeakReference<ThemeType3>(owner);
        }

        @Override
        public void handleMessage(Message msg) {

            ThemeType3 owner = ownerRef.get();
            switch (msg.what) {
                case UPDATE_INFO://更新归属地名称
                    if (owner != null) {
                        owner.contactArea.setText(owner.phoneComming);
                    }
                    break;
                // Arrives one second after answer or an SMS refusal, unless closeWindow has
                // already cleared it.
                case CLOSE_VIDEO://接听后自动关闭
                    if (owner != null) {
                        owner.closeWindow();
                    }
                    break;
            }
        }
    }

    /**
     * Looks up the area text away from the creating thread. Because the owner is held weakly,
     * nothing is done if the theme has already been collected.
     */
    static class GetPhoneNoInfo extends Thread {
        WeakReference<ThemeType3> ownerRef = null;

        public GetPhoneNoInfo(ThemeType3 owner) {
            ownerRef = new WeakReference<ThemeType3>(owner);
        }

        @Override
        public void run() {
            // No Runnable was given to this thread, so this call does nothing.
            super.run();

            ThemeType3 owner = ownerRef.get();
            if (owner != null) {
                // If the lookup throws, the error is only printed: no UPDATE_INFO is sent and the
                // label keeps its layout text.
                try {
                    owner.phoneComming = CommonFunctions.getPhoneInfo(owner.phoneNumber);
                    owner.hander.sendEmptyMessage(UPDATE_INFO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
