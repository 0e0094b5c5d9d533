/*
 * Runs as a foreground service that watches the phone's call state and draws its own overlay
 * windows over incoming and outgoing calls. TelephoneListener compares each new state with the
 * previous one kept in lastPhoneState. From that it calls showRing for a new ringing call,
 * buildCallWindow for an outgoing call, answered when a ringing call is picked up, and
 * closeCallWindow then hangup when the line goes idle. The ringing-video state lives in the
 * CallUtil singleton, while isAppearLGview and isCallConnect record for the current call whether
 * an overlay appeared and whether it was answered. Those two flags decide play-time reporting and
 * the red-packet popup before they are cleared on idle. Play-time records queue in the listener
 * and upload on a background thread while mobile data is connected.
 */
package com.velrario.plugin.linggan.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import com.velrario.plugin.linggan.PluginApplication;
import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.db.LgConfigDB;
import com.velrario.plugin.linggan.entity.LgConfig;
import com.velrario.plugin.linggan.entity.PlayTimerEntity;
import com.velrario.plugin.linggan.i.HttpReceiver;
import com.velrario.plugin.linggan.i.login.LoginResult;
import com.velrario.plugin.linggan.receiver.PhoneBroadcastReceiver;
import com.velrario.plugin.linggan.service.call.CallView;
import com.velrario.plugin.linggan.service.rp.RedPackets;
import com.velrario.plugin.linggan.service.theme.ThemeType7;
import com.velrario.plugin.linggan.util.CallUtil;
import com.velrario.plugin.linggan.util.CommonFunctions;
import com.velrario.plugin.linggan.util.DBHelper;
import com.velrario.plugin.linggan.util.LogShow;
import com.velrario.plugin.linggan.util.NetConnectUtil;
import com.velrario.plugin.linggan.util.Tool;
import com.velrario.plugin.linggan.widget.LGVideoView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 电话服务
 */

public class PhoneService extends Service {

    private static String TAG = "PhoneService";
    private TelephonyManager telephonyManager;
    private TelephoneListener telephoneListener;
    /**
     * Assigned only by showRing's overlay branch and by showRedPackets, so getLocalWM returns null
     * until one of them has run.
     */
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public final static boolean demo = false;
    private RedPackets redpocketView;
    private PhoneBroadcastReceiver receiver;
    /**
     * State from the previous callback. It starts at 0, the value of
     * TelephonyManager.CALL_STATE_IDLE, so an idle report before any call does nothing.
     */
    private int lastPhoneState;
    /**
     * Cached ring style read from the config database; 0 means not loaded yet.
     */
    private int ringStyle;
    /**
     * Set when the ringing overlay or the Meizu answer activity is shown for the current call;
     * read on idle for play-time stats and the red-packet check, then reset.
     */
    private boolean isAppearLGview = false;
    /**
     * Fallback height in pixels, kept when onCreate finds no platform status_bar_height resource.
     */
    private int statusBarHeight = 10;
    /**
     * Set only on a ringing-to-offhook change, so outgoing calls never count as connected for the
     * red-packet check.
     */
    private boolean isCallConnect = false;
    View spareView = null;
    /**
     * Ringing overlay added by showRing; closeVideo removes it and sets it back to null.
     */
    private View winView;
    private CallView callView;
    /**
     * Outgoing-call overlay; it is attached to the window manager whenever callView is non-null.
     */
    private View callWinView;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("bobowa", "onCreatedpppppppp");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        receiver = new PhoneBroadcastReceiver();
        registerReceiver(receiver, filter);

        MobclickAgent.onResume(this);
        // Registration lets closeVideo receive the CLOSE_ACTIVITY string that answered posts.
        EventBus.getDefault().register(this);

        try {
            LogShow.d(TAG, "service start!");
            //TelephonyManager管理类
            telephonyManager = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // If getting the telephony service or registering the listener throws, the error is
            // only printed and no call-state callbacks arrive.
            telephoneListener = new TelephoneListener();
            // 注册电话监听
            telephonyManager.listen(telephoneListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Looks up the platform dimension by name; an id of 0 means not found, and the default of
        // 10 stays.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads the style from the config database on first use and caches it. A stored style of 0
     * cannot be told apart from not loaded, so in that case every call reads the database again.
     */
    @SuppressWarnings("deprecation")
    public int getRingStyle() {
        if (ringStyle == 0) {
            LgConfigDB db = new LgConfigDB(new DBHelper(this));
            LgConfig config = db.load();
            db.closeDb();
            ringStyle = config.getRingStyle();
        }
        return ringStyle;
    }

    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        //设置service为前台服务，提高优先级
        startForeground(1, new Notification());
        Log.d("bobowa", "onStartCommandpppppppp");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        LogShow.d(TAG, "stopService");
        return super.stopService(name);
    }

    /**
     * After releasing the call listener, the video, the receiver and the EventBus registration, it
     * starts this same service again with an explicit intent, so destroying it leads to a
     * relaunch.
     */
    @Override
    public void onDestroy() {
        MobclickAgent.onPause(this);

        Log.d(TAG, "onDestroy");

        // 取消电话监听
        telephonyManager.listen(telephoneListener, PhoneStateListener.LISTEN_NONE);

        // The current video view can be either kind, so both types are checked on their own and
        // the matching one stops playback.
        if (CallUtil.getInstance().getVideoView() != null) {
            View videoView = CallUtil.getInstance().getVideoView();
            if (videoView instanceof VideoView) {
                ((VideoView) videoView).stopPlayback();
            }
            if (videoView instanceof LGVideoView) {
                ((LGVideoView) videoView).stopPlayback();
            }
        }

        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        stopForeground(true);

        Intent intent = new Intent();
        intent.setClass(PhoneService.this, PhoneService.class);
        startService(intent);
    }

    public WindowManager getLocalWM() {
        return windowManager;
    }

    /**
     * True on Meizu-brand devices with SDK 21 or later unless the ring style is 7; such devices
     * get an activity instead of an overlay window. Example: brand "Meizu", SDK 22, style 3 gives
     * true; the same device with style 7 gives false.
     */
    protected boolean isMeizuAnswerMode() {
        return getRingStyle() != 7 && android.os.Build.BRAND.toLowerCase().contains("meizu") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The show-video flag is set before anything is displayed, so any later ringing callback for
     * the same call skips straight past; answered and hangup clear it again. Nothing is shown
     * unless Tool.isSetFinallyVideo holds.
     */
    public void showRing(String number) {
        Log.d("CallUtil", "meizu: jump activity");
        if (!CallUtil.getInstance().isShowVideo()) {
            if (Tool.isSetFinallyVideo()) {
                CallUtil.getInstance().setShowVideo(true);
                if (isMeizuAnswerMode()) {
                    Log.d("CallUtil", "meizu: jump activity");
                    Log.d("CallUtil", "number:" + number);
                    try {
                        // Blocks the calling thread for one second before the activity is started.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Set before the activity starts, since this path has no window view to check.
                    isAppearLGview = true;
                    Intent i = new Intent(this, MeizuAnswerActivity.class);
                    i.putExtra("number", number);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    /** 加上下面这个flag即可 **/
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);

                } else {
                    // The overlay is built only when CallUtil prepares successfully for this
                    // number.
                    if (CallUtil.getInstance().perpare(this, number)) {
                        Log.d("CallUtil", "create alert window");
                        windowManager = (WindowManager) this
                                .getSystemService(Context.WINDOW_SERVICE);
                        layoutParams = new WindowManager.LayoutParams();
                        // The window type is chosen by SDK level: TYPE_SYSTEM_ERROR from N,
                        // TYPE_TOAST from KitKat, TYPE_PHONE below that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        }

                        // The screen size is used only by the style 7 height below.
                        Point szWindow = new Point();
                        windowManager.getDefaultDisplay().getSize(szWindow);
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        layoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        ;


                        // Style 7 covers only part of the screen. With a 1920-pixel screen and a
                        // 60-pixel status bar, no stored height gives (1920-60)*0.666 = 1238.76,
                        // cast to 1238; a stored height of 500 gives 1920-60-500 = 1360. The flags
                        // are replaced, not added to: FULLSCREEN is dropped and NOT_TOUCH_MODAL
                        // lets touches outside the window reach the windows below.
                        if (CallUtil.getInstance().getRingStyle() == 7) {
                            SharedPreferences sPrefs = PluginApplication.instance
                                    .getApplicationContext().getSharedPreferences(
                                            "linggan", Context.MODE_MULTI_PROCESS);
                            int height = sPrefs.getInt("calltype7height", -1);

                            if (height < 0) {
                                double d = (szWindow.y - statusBarHeight) * 0.666;
                                layoutParams.height = (int) d;
                            } else {
                                layoutParams.height = szWindow.y - statusBarHeight - height;
                            }

                            layoutParams.flags =
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                            | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                            | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                        }

                        this.winView = CallUtil.getInstance().getWindowView(this);
                        CallUtil.getInstance().getVideoView().requestFocus();

                        if (this.winView == null) {
                            Log.d("CallUtil", "winView: null");
                        } else {
                            // Set before addView, so it stays true even when adding the window
                            // fails.
                            isAppearLGview = true;
                            // 电话来了添加悬浮窗口
                            try {
                                windowManager.addView(this.winView, layoutParams);
                            } catch (Exception e) {
                                // addView throws when the overlay permission is missing; the user
                                // is only told by a toast.
                                Toast.makeText(this, "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the outgoing-call overlay from the config's default call file. It returns without any
     * window when there is no config or that file does not exist.
     */
    public void buildCallWindow(String number) {
        LgConfigDB db = new LgConfigDB(new DBHelper(this));
        LgConfig config = db.load();
        db.closeDb();
        if (config == null || !new File(config.getDefaultCallPath()).exists()) {
            return;
        }
        callView = new CallView();
        callWinView = callView.callWindow(this, config.getDefaultCallPath(), number,
                CommonFunctions.getContactNameFromPhoneNum(this, number), false);
        // Same overlay as the ringing window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                        : Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_TOAST
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES, PixelFormat.TRANSLUCENT);
        // If adding fails, the call view is closed and callView is nulled, so closeCallWindow will
        // not try to remove a view that was never added.
        try {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(callWinView, params);
        } catch (Exception e) {
            callView.closeCallView();
            callView = null;
            Toast.makeText(this, "请开启悬浮窗权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * callView is non-null only after a successful addView, so removeView runs only for an
     * attached view.
     */
    private void closeCallWindow() {
        if (callView != null) {
            callView.closeCallView();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(callWinView);
            callView = null;
        }
    }

    /**
     * Closes the style 7 theme video first if it is showing. Meizu mode then clears the flag and
     * broadcasts a HANGUP action for the answer activity; other devices let CallUtil close the
     * call overlay.
     */
    public void hangup() {
        if (CallUtil.getInstance().getRingStyle() == 7 && CallUtil.getInstance().isShowVideo()) {
            ((ThemeType7) CallUtil.getInstance().getThemeType()).closeVideo();
        }

        if (isMeizuAnswerMode()) {
            CallUtil.getInstance().setShowVideo(false);
            sendBroadcast(new Intent("com.velrario.app.linggan.HANGUP"));
        } else {
            CallUtil.getInstance().closeCall(this);
        }
    }

    /**
     * Clears the show-video flag and posts CLOSE_ACTIVITY on EventBus, which this service's
     * closeVideo also receives, removing the ringing overlay.
     */
    public void answered() {
        if (CallUtil.getInstance().getRingStyle() == 7 && CallUtil.getInstance().isShowVideo()) {
            ((ThemeType7) CallUtil.getInstance().getThemeType()).closeVideo();
        }

        CallUtil.getInstance().setShowVideo(false);
        EventBus.getDefault().post("CLOSE_ACTIVITY");
    }

    /**
     * Receives every String posted on the default EventBus; only CLOSE_ACTIVITY acts. Because
     * winView is nulled, a second post does nothing.
     */
    @Subscribe
    public void closeVideo(String msg) {
        if (msg.equals("CLOSE_ACTIVITY")) {
            if (winView != null) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(winView);
                winView = null;
            }
        }
    }

    /**
     * Decides after a call whether to show a red packet, using stored settings, a random draw, the
     * redchannel.txt flag, mobile data and a per-day count limit.
     */
    private boolean isNeedRedpackte() {
        SharedPreferences sPrefs = PluginApplication.instance
                .getApplicationContext().getSharedPreferences("linggan",
                        Context.MODE_MULTI_PROCESS);
        int rednumber = sPrefs.getInt("RedpacketNmber", 0);
        boolean redswitch = sPrefs.getBoolean("redpacketSwtich", true);
        int maxredpacket = sPrefs.getInt("MaxRedpacketNmber", 0);

        // Gives an integer from 1 to 100, so RedpacketNmber acts as a percentage. Example: a
        // setting of 30 passes for draws 1 to 30, about 30% of calls; a setting of 0 never passes.
        double d = Math.random() * 100 + 1;
        int v = (int) d;

        int red = 0;

        // An unreadable or non-numeric redchannel.txt leaves red at 0, which fails the check
        // below.
        try {
            red = Integer.parseInt(Tool.readtxt(this, "redchannel.txt"));
        } catch (Exception e) {

        }


        String reddate = Tool.readtxt(this, "reddate.txt");
        String rednow = Tool.readtxt(this, "rednow.txt");
        long currTime = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(new Date(currTime));

        boolean bisshow = false;

        // All conditions must hold: a winning draw, the switch on, an overlay shown for this call,
        // the call answered, the channel flag equal to 1, and mobile data connected.
        boolean b = (v <= rednumber) && (redswitch) && isAppearLGview
                && isCallConnect
                && (red == 1) && new NetConnectUtil().isMobileConnected(PhoneService.this);

        if (b) {
            // 没有当天红包数量时视为今天还未发放
            String checkedDate = rednow == null ? "0" : reddate == null ? "" : reddate;
            if (checkedDate.indexOf(dateString) == -1) {
                bisshow = true;
            } else {
                // Same day: rednow 2 with a maximum of 3 allows a packet; rednow 3 does not.
                if (Integer.parseInt(rednow) < maxredpacket) {
                    bisshow = true;
                } else {
                    bisshow = false;
                }
            }

        }

        return bisshow;
    }

    public void showRedPackets() {
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        redpocketView = new RedPackets(PhoneService.this);
        redpocketView.showRedpacketView();
    }

    /**
     * Call-state listener that drives the service's windows and records how long each call's video
     * played.
     */
    class TelephoneListener extends PhoneStateListener {

        /**
         * Moment the current call started ringing.
         */
        private long startTime;

        /**
         * Moment the call was answered; 0 while it has not been.
         */
        private long endTime;

        /**
         * Pending play-time records. The copy-on-write list lets the upload thread remove entries
         * while it iterates, and lets new calls add records during an upload.
         */
        private CopyOnWriteArrayList<PlayTimerEntity> playTimers = new CopyOnWriteArrayList<>();

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LogShow.i(TAG, "onCallStateChanged");
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // 挂断（无来电状态）
                    if (lastPhoneState != TelephonyManager.CALL_STATE_IDLE) {
                        Log.d(TAG, "挂断");
                        PhoneService.this.closeCallWindow();
                        PhoneService.this.hangup();

                        if (isAppearLGview) {
                            statPlayTime();
                        }

                        if (isNeedRedpackte()) {
                            showRedPackets();
                        }
                        isAppearLGview = false;
                        isCallConnect = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 去电
                    if (lastPhoneState == TelephonyManager.CALL_STATE_IDLE) {
                        Log.d(TAG, "去电");
                        PhoneService.this.buildCallWindow(incomingNumber);
                        // 接通
                    } else if (lastPhoneState == TelephonyManager.CALL_STATE_RINGING) {
                        Log.d(TAG, "接通");
                        endTime = System.currentTimeMillis();
                        PhoneService.this.answered();
                        isCallConnect = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // 来电
                    LogShow.d(TAG, "来电=====");
                    // Ringing while already offhook, as with a waiting call, shows nothing, and a
                    // repeated ringing report is ignored.
                    if (lastPhoneState != TelephonyManager.CALL_STATE_OFFHOOK) {//去电页不要弹出来电提示
                        if (lastPhoneState != TelephonyManager.CALL_STATE_RINGING) {
                            PhoneService.this.showRing(incomingNumber);
                            startTime = System.currentTimeMillis();
                            // An answer time left by a call that reported nothing is dropped.
                            endTime = 0;
                            LogShow.d(TAG, "来电");
                        }
                    }
                    break;
                default:
                    break;
            }
            // Saved after every state, including unknown ones, so the next callback compares
            // against it.
            lastPhoneState = state;
        }

        /**
         * An unanswered call has endTime 0, so the hang-up time is used instead. Example: ringing
         * at 1000 ms and answered at 6000 gives a record from 1000 to 6000; unanswered and hung up
         * at 9000 gives 1000 to 9000.
         */
        private void statPlayTime() {
            if (endTime == 0) {
                endTime = System.currentTimeMillis();
            }
            PlayTimerEntity playTimerEntity = new PlayTimerEntity();
            playTimerEntity.setChannelId(LingGanData.chanels);
            playTimerEntity.setEndTime(endTime);
            playTimerEntity.setStartTime(startTime);
            playTimerEntity.setMemberId(LingGanData.userId);
            playTimerEntity.setVersion(LingGanData.versionName);
            playTimerEntity.setContentId(CallUtil.getInstance().getSingId());
            playTimers.add(playTimerEntity);

            Log.d("bobowa", "playTimerEntity=" + playTimerEntity);
            sendPlayTimer();

            // Cleared so the next call starts fresh.
            startTime = 0;
            endTime = 0;
        }

        private void sendPlayTimer() {
            Tool.getDBinfo(PhoneService.this);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("视频id", "" + CallUtil.getInstance().getSingId());
            // Logs an analytics event under id "1020" with the current video id, whether or not
            // the upload below runs.
            PluginApplication.instance.onEvent("1020", map);

            // Without mobile data nothing is sent. Entries stay in playTimers and go out with a
            // later upload.
            if (new NetConnectUtil().isMobileConnected(PhoneService.this)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // One upload at a time, so a later thread's snapshot no longer holds the
                        // entries that an earlier one has sent.
                        synchronized (playTimers) {
                            // Entries queued before a login carry no member id; they get the new one.
                            if (LingGanData.userId <= 0) {
                                TelephonyManager mTm =
                                        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                String szImsi = mTm.getSubscriberId();
                                String szImei = mTm.getDeviceId();
                                LoginResult result = HttpReceiver.getInstance().anonyLogin(
                                        szImei,
                                        szImsi,
                                        LingGanData.chanels,
                                        LingGanData.versionName);
                                if (result != null && result.getResult() == 1) {
                                    LingGanData.userId = result.getData().getUserId();
                                }
                            }
                            for (PlayTimerEntity playTimerEntity : playTimers) {
                                if (playTimerEntity.getMemberId() <= 0) {
                                    playTimerEntity.setMemberId(LingGanData.userId);
                                }
                                // Entries whose upload returns result 1 are removed; any other
                                // result leaves them for the next upload.
                                if (HttpReceiver.getInstance().countDwonloadPlayInfo(
                                        playTimerEntity.getContentId() + "",
                                        playTimerEntity.getStartTime() + "",
                                        playTimerEntity.getEndTime() + "",
                                        playTimerEntity.getMemberId() + "",
                                        playTimerEntity.getChannelId(),
                                        playTimerEntity.getVersion()
                                ).getResult() == 1) {
                                    playTimers.remove(playTimerEntity);
                                }
                            }
                        }
                    }
                }).start();
            }
        }
    }

}
