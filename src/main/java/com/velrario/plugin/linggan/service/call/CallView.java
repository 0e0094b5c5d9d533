package com.velrario.plugin.linggan.service.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.service.PhoneHandler;
import com.velrario.plugin.linggan.service.PhoneService;
import com.velrario.plugin.linggan.util.CommonFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 拨号界面view
 */
@SuppressLint({"InflateParams", "SimpleDateFormat"})
public class CallView implements SensorEventListener, View.OnClickListener {

    private View callView = null;

    private PhoneService phoneService;// 服务主类

    private TextView callPhone = null, callInfo = null;// 电话号码,号码详细信息

    private VideoView vv = null;// 播放视频的控件

    private ImageView speak;// 免提按钮

    private TextView timeText;// 时间

    private MediaPlayer mediaPlayer;

    private long time = 0;

    private static final int UPDATE_CALL_INFO = 0, UPDATE_TIMER = 1,
            TYPE_RING = 2, TYPE_CONNECTED = 3;

    private AudioManager audioManager;// 音频管理

    private boolean isSetSpeakByUser = false;

    private SensorManager mySensorManager;// 光线传感器管理

    private SimpleDateFormat sdf;

    private int cerrentVolume;// 当前音量

    private boolean run = false;

    protected String phoneInfo;

    private long waitTime = 0;

    // Waits up to ten seconds for a connect signal. The first run comes 1 s after callWindow and
    // sees waitTime 0; the 11th run, at about 11 s, sees 10000 and sends TYPE_CONNECTED instead of
    // reposting.
    private Runnable timer = new Runnable() {

        @Override
        public void run() {
            if (waitTime >= 10 * 1000) {
                hander.sendEmptyMessage(TYPE_CONNECTED);// 进行默认操作
            } else {
                waitTime += 1000;
                hander.postDelayed(timer, 1000);
            }
        }
    };

    // Call timer. It reposts itself before sending the update, so it ticks every second until
    // closeCallView clears the handler.
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            time += 1000;
            hander.postDelayed(runnable, 1000);
            hander.sendEmptyMessage(UPDATE_TIMER);
        }
    };

    private MyHander hander = new MyHander(this);

    // Holds CallView weakly so queued messages do not keep a closed view alive. The no-argument
    // Handler constructor binds to the creating thread's Looper, so CallView must be built on a
    // thread that has one.
    static class MyHander extends Handler {

        WeakReference<CallView> viewRef = null;

        public MyHander(CallView v) {
            viewRef = new WeakReference<CallView>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            final CallView v = viewRef.get();
            switch (msg.what) {
                case UPDATE_CALL_INFO:
                    if (v != null)
                        v.callInfo.setText(v.phoneInfo);
                    break;

                // time is elapsed milliseconds shown with "mm:ss", e.g. 75000 gives "01:15".
                case UPDATE_TIMER:
                    if (v != null) {
                        Date date = new Date();
                        date.setTime(v.time);
                        String time = v.sdf.format(date);
                        v.timeText.setText(time);
                    }
                    break;

                case TYPE_RING:
                    Log.d("CallView", "对方响铃");
                    break;

                // Sent by the ten-second wait or by monitor. The video is muted, not stopped; a
                // player that is not yet prepared is still null and is skipped.
                case TYPE_CONNECTED:
                    Log.d("CallView", "对方接通");
                    try {
                        if (v.mediaPlayer != null)
                            v.mediaPlayer.setVolume(0f, 0f);// 静音
                    } catch (IllegalStateException e) {
                    }
                    // 关闭免提
                    if (!v.isSetSpeakByUser) {
                        v.audioManager.setSpeakerphoneOn(false);
                        v.speak.setImageResource(R.drawable.call_speak_q);
                    }
                    // 开始计时
                    v.hander.post(v.runnable);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 创建拨号界面
     *
     * @param context
     * @param phoneNumber
     * @return
     */
    public View callWindow(final PhoneService context, final String video,
                           final String phoneNumber, final String information, boolean isRing) {

        // Only raises the flag; passing false keeps an earlier true.
        if (isRing)
            this.isRing = true;

        phoneService = context;

        audioManager = (AudioManager) phoneService
                .getSystemService(Context.AUDIO_SERVICE);

        sdf = new SimpleDateFormat("mm:ss");
        // The timer formats an elapsed time, so no local offset may shift it.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        callView = LayoutInflater.from(phoneService).inflate(
                R.layout.call_view, null);

        callPhone = (TextView) callView.findViewById(R.id.call_phone);
        callInfo = (TextView) callView.findViewById(R.id.call_info);
        timeText = (TextView) callView.findViewById(R.id.time);

        // 开启线程获取来电信息
        new Thread(new Runnable() {

            public void run() {
                phoneInfo = CommonFunctions.getPhoneInfo(phoneNumber);
                hander.sendEmptyMessage(UPDATE_CALL_INFO);// 更新UI
            }

        }).start();

        // 显示号码或者姓名
        if (information != null && information.length() > 0) {
            callPhone.setText(information);
        } else {
            callPhone.setText(phoneNumber);
        }

        // 播放视频
        vv = (VideoView) callView.findViewById(R.id.call_vv);
        vv.setVideoPath(video);
        // Kept so TYPE_CONNECTED can mute the player; it stays null until preparation finishes.
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mp.start();
            }
        });
        vv.start();
        // Restarting on completion loops the video for as long as the view is up.
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                vv.start();
            }
        });

        // 获取系统当前音量
        cerrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 获取系统最大音量
        int maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 免提功能
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setSpeakerphoneOn(true);

        phoneHandler = new PhoneHandler(phoneService);

        speak = (ImageView) callView.findViewById(R.id.hands_free);
        speak.setImageResource(R.drawable.call_speak_h);
        // 各个点击事件
        callView.findViewById(R.id.endcall).setOnClickListener(this);
        speak.setOnClickListener(this);
        callView.findViewById(R.id.keyboard).setOnClickListener(this);
        callView.findViewById(R.id.contact).setOnClickListener(this);

        // 光线传感器
        mySensorManager = (SensorManager) phoneService
                .getSystemService(Context.SENSOR_SERVICE);
        // While registered, dark readings turn the speaker off; closeCallView unregisters it
        // first.
        mySensorManager.registerListener(this,
                mySensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
                SensorManager.SENSOR_DELAY_GAME);

        // Each new window starts with the speaker under automatic control and with monitor allowed
        // to run.
        isSetSpeakByUser = false;
        run = true;

        waitTime = 0;
        hander.postDelayed(timer, 1000);

        return callView;
    }

    /**
     * 控件的点击事件
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hands_free:// 免提
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    speak.setImageResource(R.drawable.call_speak_q);
                } else {
                    audioManager.setSpeakerphoneOn(true);
                    speak.setImageResource(R.drawable.call_speak_h);
                }
                // From now on the light sensor, the connected handler and closeCallView leave the
                // speaker setting alone.
                isSetSpeakByUser = true;
                break;
            case R.id.keyboard:// 键盘
                closeCallView();
                break;
            case R.id.contact:// 联系人
                closeCallView();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.PICK");
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                phoneService.startActivity(intent);
                break;
            case R.id.endcall:// 挂断

                // Hang up before the view is hidden.
                phoneHandler.endCall();
                closeCallView();

                break;
            default:
                break;
        }
    }

    private PhoneHandler phoneHandler;

    /**
     * 关闭拨号界面，释放资源
     */
    public void closeCallView() {
        // Order matters: the sensor is unregistered before audioManager is set to null, since
        // onSensorChanged uses it, and the volume is restored while audioManager is still set.
        run = false;
        mySensorManager.unregisterListener(this);// 注销传感器监听

        if (audioManager != null) {
            // 关闭免提
            if (!isSetSpeakByUser) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                }
            }
            // 回复系统音量大小
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    cerrentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        if (callView != null) {
            callView.setVisibility(View.GONE);
        }
        // Stops both the ten-second wait and the call timer, and drops queued UI updates.
        hander.removeCallbacksAndMessages(null);
        audioManager = null;
        isSetSpeakByUser = false;
    }

    /**
     * 传感器的回调方法
     */
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // values[0] is illuminance in lux. 5 lux or less counts as dark, so the call moves to
            // the earpiece.
            if (!isSetSpeakByUser && values[0] <= 5) {// 环境光线较暗，听筒打开
                Log.d("CallView", "too dark!");
                audioManager.setSpeakerphoneOn(false);
                speak.setImageResource(R.drawable.call_speak_q);
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private boolean isRing = false;

    private boolean isConnected = false;

    private boolean read = false;

    // Reads the output of "top -d 1", refreshed each second, and watches the com.android.phone
    // lines. After spaces are collapsed, field 1 is taken as the PID and field 2, without '%', as
    // the CPU.
    private void monitor() {

        Log.d("CallView", "in.........");

        try {
            String[] cc = {"sh", "-c", "top -d 1"};
            Process proc = Runtime.getRuntime().exec(cc);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    proc.getInputStream()));

            String line = null;

            int lastCPU = -1;
            int lastPID = -1;

            // run is only checked after readLine returns, so clearing it takes effect on the next
            // line of top output.
            while ((line = br.readLine()) != null && run) {

                if (line.indexOf("com.android.phone") > -1) {

                    line = line.trim().replaceAll(" +", " ");
                    String[] top = line.split(" ");

                    Log.d("CallView", top[2] + "," + top[1]);
                    int cpu = lastCPU;
                    int pid = lastPID;
                    try {
                        cpu = Integer.parseInt(top[2].replace("%", ""));
                        pid = Integer.parseInt(top[1]);
                    } catch (Exception e) {
                        // 解析失败时沿用上次的值
                    }

                    // Before ringing, read is set when the CPU equals the previous sample, and a
                    // sample above 0 then counts as ringing: samples 3%, 3% ring on the second.
                    // After ringing, read is set at 0% CPU, and because that sample's PID is
                    // normally positive it reports connected at once.
                    if (isRing) {
                        if (cpu == 0) {// 接通
                            Log.d("CallView", "connected read!");
                            read = true;
                        }
                    } else {
                        if (cpu == lastCPU) {// 响铃
                            Log.d("CallView", "ring read!");
                            read = true;
                        }
                    }

                    if (read) {
                        if (isRing && (cpu > 0 || pid > 0)) {// 接通
                            isConnected = true;
                            run = false;
                            hander.sendEmptyMessage(TYPE_CONNECTED);
                            break;
                        } else if (cpu > 0) {// 响铃
                            isRing = true;
                            cpu = -1;
                            read = false;
                            hander.sendEmptyMessage(TYPE_RING);
                        }
                    }

                    lastCPU = cpu;
                    lastPID = pid;

                }

            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
