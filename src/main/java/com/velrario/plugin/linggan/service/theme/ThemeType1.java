/*
 * Builds an incoming-call screen with a looping video behind the caller's name and number and a
 * line filled by a background lookup. The user acts on it by dragging a phone icon. loadWindowView
 * inflates the layout, wires every listener and starts GetPhoneNoInfo. That thread and the delayed
 * close both report through MyHander, which holds this theme only weakly. Dragging right runs
 * Plugin, dragging left ends the call through PhoneHandler, and dragging up opens preset SMS
 * replies. Ending, answering and SMS replies schedule CLOSE_VIDEO one second later, which hides
 * the view and calls CallUtil.closeCall. In preview mode, horizontal drags call finishPreview
 * instead, and SMS replies do nothing.
 */
package com.velrario.plugin.linggan.service.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.velrario.plugin.linggan.util.Tool;

import java.lang.ref.WeakReference;

@SuppressLint({"NewApi", "InflateParams"})
public class ThemeType1 extends ThemeType {

    // Message codes handled by MyHander.
    private static final int UPDATE_INFO = 0;// 更新来电信息
    private static final int CLOSE_VIDEO = 1;
    private View ringingView;
    private ImageView phoneBg;
    private ImageView touchPhone;
    private TextView contactName;
    private TextView contactNumber;
    private TextView contactArea;
    private VideoView videoView;
    private RelativeLayout relativeLayout;
    // Touch-down coordinates inside touchDiv. Later moves measure their drag distance from these,
    // and the move handler resets them so one gesture fires only once.
    protected int downY;
    protected int downX;
    // The icon's position at touch down; ACTION_UP snaps it back here.
    protected float originX;
    protected float originY;
    private AudioManager audioManager;
    private ImageView imgVolume;
    private RelativeLayout refuseSms;
    private View refuseClose;
    private TextView refuseSms1;
    private TextView refuseSms2;
    private TextView refuseSms3;
    private TextView refuseSms4;
    private TextView refuseSmsCustom;
    // Written on the GetPhoneNoInfo thread before UPDATE_INFO is sent, then shown by MyHander.
    private String phoneComming;
    // Created in the constructor with no Looper argument, so the theme must be built on a thread
    // that has a Looper.
    private MyHander hander = new MyHander(this);
    private ImageView callmode;

    /**
     * 加载页面
     *
     * @return 返回来电界面View
     */
    @Override
    public View loadWindowView(final Context context, final String number,
                               String videoPath, final boolean needCloseMute) {
        // With no context there is no view, and the caller receives null.
        if (context == null) {
            return null;
        }

        this.context = context;
        this.phoneNumber = number;
        final String phoneName = CommonFunctions.getContactNameFromPhoneNum(
                context, number);

        ringingView = LayoutInflater.from(context).inflate(
                R.layout.view_ringing_type1, null);
        phoneBg = (ImageView) ringingView.findViewById(R.id.service_touch_bg);
        videoView = (VideoView) ringingView.findViewById(R.id.videoView);
        relativeLayout = (RelativeLayout) ringingView
                .findViewById(R.id.touchDiv);
        touchPhone = (ImageView) ringingView
                .findViewById(R.id.service_touch_phone);
        imgVolume = (ImageView) ringingView.findViewById(R.id.vol);
        contactName = (TextView) ringingView.findViewById(R.id.tv_phonecontact);
        contactNumber = (TextView) ringingView
                .findViewById(R.id.tv_phonenumber);
        contactArea = (TextView) ringingView.findViewById(R.id.tv_phonecoming);
        // When a contact is found, the name line shows the name and the number line the number.
        // When none is found (empty name), the name line shows the number and the number line is
        // blank. If the number is empty too, "未知号码" (unknown number) is shown.
        contactNumber.setText("".equals(phoneName) ? "" : number);
        contactName.setText("".equals(phoneName) ? number : phoneName);
        if ("".equals(contactName.getText().toString())) {
            contactName.setText("未知号码");
        }

        // The lookup runs off the calling thread, and its result arrives later as UPDATE_INFO.
        new GetPhoneNoInfo(this).start();

        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.showview_enter));
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });

        // Restarting on completion makes the video loop for as long as the screen is shown.
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        final View previewWait = ringingView
                .findViewById(R.id.preview_wait_ani);
        // Shown while the video prepares.
        previewWait.setVisibility(View.VISIBLE);

        // The player is silenced unless needCloseMute is true. The three-argument overload passes
        // false, so its video plays silent. The view is then resized from the video's own
        // dimensions, and the wait indicator is hidden once playback can start.
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!needCloseMute) {
                    mp.setVolume(0f, 0f);
                }
                CommonFunctions.reSize(mp.getVideoWidth(), mp.getVideoHeight(),
                        videoView);
                previewWait.setVisibility(View.GONE);
                videoView.requestFocus();
                videoView.start();
            }
        });

        refuseSms = (RelativeLayout) ringingView
                .findViewById(R.id.ring1_refuse_sms);
        refuseClose = ringingView.findViewById(R.id.ring1_refuse_sms_close);
        // Closing the reply panel brings the drag icon back, undoing showRefuseSms.
        refuseClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseSms.setVisibility(View.INVISIBLE);
                touchPhone.setVisibility(View.VISIBLE);
            }
        });
        refuseSms1 = (TextView) ringingView
                .findViewById(R.id.ring_refuse_sms_content1);
        // Each preset reply sends its own visible text to the caller, then ends the call.
        refuseSms1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = refuseSms1.getText().toString();
                refuseWithSmsTo(content, number);
            }
        });
        refuseSms2 = (TextView) ringingView
                .findViewById(R.id.ring_refuse_sms_content2);
        refuseSms2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = refuseSms2.getText().toString();
                refuseWithSmsTo(content, number);
            }
        });
        refuseSms3 = (TextView) ringingView
                .findViewById(R.id.ring_refuse_sms_content3);
        refuseSms3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = refuseSms3.getText().toString();
                refuseWithSmsTo(content, number);
            }
        });
        refuseSms4 = (TextView) ringingView
                .findViewById(R.id.ring_refuse_sms_content4);
        refuseSms4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = refuseSms4.getText().toString();
                refuseWithSmsTo(content, number);
            }
        });
        refuseSmsCustom = (TextView) ringingView
                .findViewById(R.id.ring_refuse_sms_custom_content);
        // The custom option passes only the number and sends through SmsHandler.send, not through
        // text taken from this view.
        refuseSmsCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseWithSms(number);
            }
        });

        // ACTION_DOWN records the start point, ACTION_MOVE drags the icon and checks the
        // thresholds, and ACTION_UP returns the icon and hides the background.
        relativeLayout.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        phoneBg.setVisibility(View.INVISIBLE);
                        touchPhone.setX(originX);
                        touchPhone.setY(originY);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        phoneBg.setVisibility(View.VISIBLE);
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        originX = touchPhone.getX();
                        originY = touchPhone.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves are ignored until a down event has recorded a nonzero start point.
                        if (downX == 0 || downY == 0) {
                            break;
                        }
                        // The icon follows the finger by the drag offset. For example, with
                        // originX 200, downX 300 and the current x at 350, the icon moves to x
                        // 250.
                        touchPhone.setX(originX - (downX - event.getX()));
                        touchPhone.setY(originY - (downY - event.getY()));
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // The threshold is 110dp, which is 330px at density 3. Right is tested
                        // first, then left, then up. A drag past both a horizontal and the
                        // vertical threshold therefore counts as horizontal.
                        if (x - downX > Tool.dip2px(context, 110f)) {
                            if (previewMode) {
                                finishPreview();
                                return false;
                            }
                            Plugin plugin = new Plugin(context);
                            // Plugin.call26 is used on Android 8.0 (API 26) and later, and
                            // Plugin.run on earlier versions.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                plugin.call26();
                            } else {
                                plugin.run();
                            }
                            // Moving downX to the current x zeroes the offset, so a further move
                            // in the same gesture needs another 110dp before it fires again.
                            downX = x;
                            hander.sendEmptyMessageDelayed(CLOSE_VIDEO, 1000);
                            return false;
                        } else if (x - downX < -Tool.dip2px(context, 110f)) {
                            if (previewMode) {
                                finishPreview();
                                return false;
                            }

                            PhoneHandler phoneHandler = new PhoneHandler(
                                    context);
                            phoneHandler.endCall();
                            downX = x;
                            hander.sendEmptyMessageDelayed(CLOSE_VIDEO, 1000);
                            return false;
                        } else if (downY - y > Tool.dip2px(context, 110f)) {
                            // With downY at -1, downY - y is always negative, so the reply panel
                            // opens only once per gesture.
                            downY = -1;
                            showRefuseSms();
                        }
                        break;
                }
                return true;
            }
        });

        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // The tag holds the icon's current on/off state, and the click listener reads it to decide
        // which way to toggle.
        if (CallUtil.getInstance().isSetLingganMode) {
            imgVolume.setImageResource(R.drawable.shengyinkai);
            imgVolume.setTag(true);
        } else {
            imgVolume.setImageResource(R.drawable.shengyinguan);
            imgVolume.setTag(false);
        }

        imgVolume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview toggles the music stream and a real call toggles the ring stream; the
                // icon and tag flip to match either way.
                if ((boolean) v.getTag()) {
                    if (previewMode) {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC,
                                true);
                    } else {
                        audioManager.setStreamMute(
                                AudioManager.STREAM_RING, true);
                    }

                    ((ImageView) v).setImageResource(R.drawable.shengyinguan);
                    v.setTag(false);
                } else {
                    if (previewMode) {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC,
                                false);
                    } else {
                        audioManager.setStreamMute(
                                AudioManager.STREAM_RING, false);
                    }

                    ((ImageView) v).setImageResource(R.drawable.shengyinkai);
                    v.setTag(true);
                }
            }
        });
        // The call-mode view is shown only in preview and only when LingGanData.first is false.
        if (previewMode && !LingGanData.first) {
            callmode = (ImageView) ringingView.findViewById(R.id.callmode);
            callmode.setVisibility(View.VISIBLE);
        }
        return ringingView;
    }

    /**
     * 加载页面
     *
     * @return 返回来电界面View
     */
    @Override
    public View loadWindowView(final Context context, final String number,
                               String videoPath) {
        // Passes needCloseMute as false, so the video in this overload is always silenced once
        // prepared.
        return loadWindowView(context, number, videoPath, false);
    }

    /**
     * 取消弹框
     */
    protected void dismissRinging() {
        // Clears pending messages so a later UPDATE_INFO or a second CLOSE_VIDEO cannot act on the
        // hidden view before closeCall runs.
        ringingView.setVisibility(View.GONE);
        hander.removeCallbacksAndMessages(null);
        CallUtil.getInstance().closeCall(context);
    }

    /**
     * 拒绝来电并发送短信
     *
     * @param number 来电号码
     */
    protected void refuseWithSms(String number) {
        // In preview mode, nothing is sent and the call is not ended.
        if (!previewMode) {
            new SmsHandler().send(context, number);
            PhoneHandler phoneHandler = new PhoneHandler(context);
            phoneHandler.endCall();
            hander.sendEmptyMessageDelayed(CLOSE_VIDEO, 1000);
        }
    }

    protected void refuseWithSmsTo(String content, String number) {
        if (!previewMode) {
            new SmsHandler().sendSms(context, content, number);
            PhoneHandler phoneHandler = new PhoneHandler(context);
            phoneHandler.endCall();
            hander.sendEmptyMessageDelayed(CLOSE_VIDEO, 1000);
        }
    }

    /**
     * 显示拒接短信选项
     */
    protected void showRefuseSms() {
        // Without SMS permission, only the toast ("please enable SMS sending permission") appears,
        // and the drag icon stays visible.
        if (!PermissionUtil.checkPermissions_SMS(context)) {
            Toast.makeText(context, "请开启发送短信权限", Toast.LENGTH_SHORT).show();
        } else {
            touchPhone.setVisibility(View.INVISIBLE);
            refuseSms.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getVideoView() {
        return videoView;
    }

    @Override
    public void resumeVideoView() {
        // videoView is set only in loadWindowView, so these calls do nothing before it runs.
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public void pauseVideoView() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    // The weak reference keeps queued delayed messages from holding the theme. Once the theme is
    // collected, each message is dropped.
    static class MyHander extends Handler {

        WeakReference<ThemeType1> typeRef = null;

        public MyHander(ThemeType1 type1) {
            typeRef = new WeakReference<>(type1);
        }

        @Override
        public void handleMessage(Message msg) {
            ThemeType1 type1 = typeRef.get();
            switch (msg.what) {
                case UPDATE_INFO:
                    if (type1 != null) {
                        type1.contactArea.setText(type1.phoneComming);
                    }
                    break;
                case CLOSE_VIDEO:
                    if (type1 != null) {
                        type1.dismissRinging();
                    }
                    break;
            }
        }
    }

    // Runs the lookup on its own thread. If it throws, the exception is only logged, no
    // UPDATE_INFO is sent, and the area line keeps its layout text.
    static class GetPhoneNoInfo extends Thread {

        WeakReference<ThemeType1> typeRef = null;

        public GetPhoneNoInfo(ThemeType1 type1) {
            typeRef = new WeakReference<>(type1);
        }

        @Override
        public void run() {
            super.run();
            ThemeType1 type1 = typeRef.get();
            if (type1 != null) {
                try {
                    type1.phoneComming = CommonFunctions.getPhoneInfo(type1.phoneNumber);
                    type1.hander.sendEmptyMessage(UPDATE_INFO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
