package com.velrario.plugin.linggan.service.rp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.velrario.plugin.linggan.PluginApplication;
import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.i.HttpReceiver;
import com.velrario.plugin.linggan.service.PhoneService;
import com.velrario.plugin.linggan.util.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包主界面
 */
@SuppressLint("InflateParams")
public class RedPackets implements View.OnClickListener {

    private View view;

    private PhoneService phoneService;

    private ImageView rpBg, close;

    private boolean isSwitchSound = true;

    private Animation shake;

    private final int REMOVE = 0;
    private final int WRITE_DATA = 1;
    private final int OPEN_FAIL = 2;
    private final int OPEN_SUCCESS = 3;

    private String url;

    private TelephonyManager telephonyManager;

    private String imsi;

    private String imei;

    private String rpId;

    String today;

    /**
     * Runs on the thread that created RedPackets, because the Handler is built without a Looper
     * argument. The worker thread in openRping reports back through it.
     */
    Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // A reply that comes after the close button or the 10 s timeout finds the view gone.
            if (view.getParent() == null) {
                return false;
            }
            switch (msg.what) {
                case REMOVE:
                    remove();
                    break;
                case WRITE_DATA:
                    addRed();
                    break;
                case OPEN_FAIL:
                    openFail();
                    break;
                case OPEN_SUCCESS:
                    openSuccess();
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    Handler handler = new Handler(callback);

    /**
     * Leaves phoneService and view unset; the other methods need the PhoneService constructor.
     */
    public RedPackets() {

    }

    public RedPackets(PhoneService phoneService) {
        this.phoneService = phoneService;
        init();
    }

    public void init() {
        view = LayoutInflater.from(phoneService).inflate(
                R.layout.red_packets, null);
        rpBg = (ImageView) view.findViewById(R.id.red_bg);
        rpBg.setOnClickListener(this);
        close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(this);
        PluginApplication.instance.initImageLoader(phoneService);
        // Picks 1, 2 or 3 evenly. Math.random() lies in [0, 1), so 1 + r*3 truncates to 1..3, e.g.
        // r = 0.7 gives 3.
        int ran = (int) (1 + Math.random() * (3 - 1 + 1));
        if (ran == 1) {
            ImageLoader.getInstance().displayImage("drawable://2130837623",
                    rpBg, PluginApplication.instance.options);
        } else if (ran == 2) {
            ImageLoader.getInstance().displayImage("drawable://2130837624",
                    rpBg, PluginApplication.instance.options);
        } else if (ran == 3) {
            ImageLoader.getInstance().displayImage("drawable://2130837625",
                    rpBg, PluginApplication.instance.options);
        }
        // Sound defaults to on. MODE_MULTI_PROCESS lets this read pick up a value written by
        // another process.
        isSwitchSound = PluginApplication.instance
                .getApplicationContext()
                .getSharedPreferences("linggan", Context.MODE_MULTI_PROCESS)
                .getBoolean("soundSwtich", true);
        url = Tool.readtxt(phoneService, "redurl.txt");
        shake = AnimationUtils.loadAnimation(phoneService, R.anim.shake);
        shake.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The request starts only when the shake ends, so a tap shakes the picture, plays the
            // coin sound, then opens.
            @Override
            public void onAnimationEnd(Animation animation) {
                playSound(R.raw.gold, 1);
                openRping();
            }
        });
    }

    public void release() {
    }

    //请求打开红包
    public void openRping() {
        try {
            telephonyManager = (TelephonyManager) phoneService
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null IMSI is sent as "". If reading throws, imsi and imei keep their earlier
            // values, which are null on the first call.
            imsi = telephonyManager.getSubscriberId();
            if (null == imsi) {
                imsi = "";
            }
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject jObject = HttpReceiver.getInstance().openRP(imei,
                        imsi, LingGanData.chanels);
                try {
                    // Success needs r equal to 1 and a d value, which is kept as rpId. A reply
                    // without them fails.
                    if (null != jObject && jObject.getInt("r") == 1
                            && jObject.getString("d") != null) {
                        rpId = jObject.getString("d");
                        handler.sendEmptyMessage(OPEN_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(OPEN_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(OPEN_FAIL);
                }

            }
        }).start();

    }

    public View getView() {

        // Every call plays the sound, including the one in showRedpacketView.
        playSound(R.raw.get, 1);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_bg:
                // One tap opens the packet; later taps start no second request.
                rpBg.setOnClickListener(null);
                rpBg.startAnimation(shake);
                break;

            case R.id.close:
                remove();
                break;

            default:
                break;
        }
    }

    private void remove() {
        phoneService.getLocalWM().removeView(view);
        // Also drops the pending delayed REMOVE, so the view is not removed a second time.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 播放音效
     */
    public void playSound(int resource, final float v) {
        if (!isSwitchSound) return;

        // A new pool is made per call and released 3 s after playback starts, so longer clips are
        // cut off. v is used for both left and right volume.
        final SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundPool.load(phoneService, resource, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, v, v, 1, 0, 1.0f);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        soundPool.release();
                    }
                }).start();
            }
        });
    }

    private void openSuccess() {
        Intent intent = new Intent(phoneService, RpWebActivity.class);
        intent.putExtra("link", url);
        // Keys a to d carry the IMEI, IMSI, channel and rpId to RpWebActivity.
        JSONObject jo = new JSONObject();
        try {
            jo.put("a", imei);
            jo.put("b", imsi);
            jo.put("c", LingGanData.chanels);
            jo.put("d", rpId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("json", jo.toString());
        // NEW_TASK is required to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        phoneService.startActivity(intent);
        remove();
    }

    private void openFail() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        // Same window type choice as in showRedpacketView; keep the two in step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//Android 4.4
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;

        // The failure overlay takes this one's place; this one is removed after the new one is
        // added.
        RedPacketsResult rpr = new RedPacketsResult(phoneService);
        phoneService.getLocalWM().addView(rpr.getView(), params);
        remove();
    }

    public void showRedpacketView() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//Android 4.4
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        phoneService.getLocalWM().addView(getView(), params);
        // WRITE_DATA counts this showing. REMOVE closes the view after 10 s unless a tap closes it
        // first.
        handler.sendEmptyMessage(WRITE_DATA);
        handler.sendEmptyMessageDelayed(REMOVE, 10 * 1000);
    }

    /**
     * Keeps a per-day count: reddate.txt holds the day and rednow.txt the count. On the same day
     * the count rises only while it is below MaxRedpacketNmber, e.g. with a maximum of 3, 2
     * becomes 3 and 3 stays 3; with the default 0 it never rises. A new day or a missing file
     * resets it to 1.
     */
    public void addRed() {
        SharedPreferences sharedPreferences = PluginApplication.instance
                .getApplicationContext()
                .getSharedPreferences("linggan", Context.MODE_MULTI_PROCESS);
        long curTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd");
        today = sdf.format(new Date(curTime));
        int maxnumber = sharedPreferences.getInt("MaxRedpacketNmber", 0);
        String dateNumber = Tool.readtxt(phoneService, "reddate.txt");
        String nowRedNumber = Tool.readtxt(phoneService, "rednow.txt");
        if (null != nowRedNumber && null != dateNumber
                && dateNumber.indexOf(today) != -1) {
            if (Integer.parseInt(nowRedNumber) < maxnumber) {
                int now = Integer.parseInt(nowRedNumber) + 1;
                Tool.writetxt(phoneService, "rednow.txt", now + "");
            }
        } else {
            Tool.writetxt(phoneService, "rednow.txt", "1");
            Tool.writetxt(phoneService, "reddate.txt", today);
        }
    }
}
