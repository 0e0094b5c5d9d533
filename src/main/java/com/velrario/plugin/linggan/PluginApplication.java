/*
 * Sets up process-wide state when the application starts. onCreate stores the singleton instance,
 * turns on logging and reads database info. Then, in the process named after the package plus
 * ":phone_service", it builds image display options, configures the image loader with them and, if
 * phone-state permission is granted, logs in anonymously on a background thread to obtain a user
 * id. SimpleService.init runs afterwards in every process. The onEvent methods forward analytics
 * events to MobclickAgent through the stored instance, so they rely on onCreate having set it.
 */
package com.velrario.plugin.linggan;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.entity.UploadFile;
import com.velrario.plugin.linggan.i.HttpReceiver;
import com.velrario.plugin.linggan.i.login.LoginResult;
import com.velrario.plugin.linggan.util.CommonFunctions;
import com.velrario.plugin.linggan.util.LogShow;
import com.velrario.plugin.linggan.util.NetConnectUtil;
import com.velrario.plugin.linggan.util.Tool;
import com.blood.a.SimpleService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.List;

/**
 *
 * 应用主要信息 <br>
 *
 */
public class PluginApplication extends Application {

    public static final int LINGGAN = 1;
    public UploadFile uploadFile;
    /**
     * Assigned at the start of onCreate and null before that, so getInstance and the onEvent
     * methods depend on onCreate having run in this process.
     */
    static public PluginApplication instance = null;
    /**
     * Built by initPhoneProcessCreate and installed as the image loader's default, so it stays
     * null in processes that skip that branch.
     */
    public DisplayImageOptions options;
    public DisplayImageOptions roundOptions;// 圆角图片使用的配置
    /**
     * Filled by isProcessNameNotNull; isPhoneServiceProcess and the other process checks
     * dereference it, so they must run after that call.
     */
    private String processName;
    private NotificationManager nm;
    /**
     * Product code handed to SimpleService.init at the end of onCreate.
     */
    String productCode = "LGGN001";
    private Notification notification;// 通知

    private static final int uploadStart = 0;
    private static final int uploadFinish = 1;

    private int from = 2;

    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    /**
     * 统计代码标记
     */
    private int proId = 9999000;
    private int statusId = 9999001;



    public static PluginApplication getInstance() {
        return instance;
    }

    public boolean hasFileUpload = false;



    // 开关
    public boolean isOnlyWifi = true;

    @Override
    public void onTerminate() {
        // Passes true to NetConnectUtil.shutDownPing before the superclass teardown runs.
        NetConnectUtil.shutDownPing(true);
        super.onTerminate();
    }

    /**
     * Returns true when this pid appears in the running-process list under the bare package name,
     * meaning the code runs in the main process rather than a ":"-suffixed one.
     */
    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that later getInstance calls made during startup, including through the
        // onEvent methods, return this object.
        instance = this;

        // 初始化log
        LogShow.initLogger();

        Config.DEBUG = true;
        Log.LOG = true;


        android.util.Log.d("bobowa", "onCreateonCreateonCreateonCreateonCreateonCreate");

        // Runs in every process, before the process-specific branch below.
        Tool.getDBinfo(this.getApplicationContext());

        // isProcessNameNotNull must come first because it fills processName, which
        // isPhoneServiceProcess dereferences. For package "p", only the process named
        // "p:phone_service" takes this branch.
        if (isProcessNameNotNull()) {
            if (isPhoneServiceProcess()) {
                try {
                    initPhoneProcessCreate();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached in every process, whichever branch above was taken.
        SimpleService.init(this.getApplicationContext(), productCode);
    }

    private void initPhoneProcessCreate() throws PackageManager.NameNotFoundException {
        // Every placeholder state uses the same gray drawable. RGB_565 stores 2 bytes per pixel
        // instead of 4, and IN_SAMPLE_INT downscales by whole-number sample factors.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_gray)
                .showImageForEmptyUri(R.drawable.load_gray)
                .showImageOnFail(R.drawable.load_gray)
                .cacheInMemory(true)// 将内存中的图片缓存设置为true
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)// 将sd卡中的图片缓存设置为true
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();

        // Must follow building options, because initImageLoader installs them as the loader's
        // defaults.
        initImageLoader(getApplicationContext());

        // Without READ_PHONE_STATE the anonymous login is skipped and LingGanData.userId keeps
        // whatever value it already had.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            // Read on the calling thread and captured as finals so the background thread can use
            // them.
            final String subscriberId = tm.getSubscriberId();
            final String deviceId = tm.getDeviceId();

            // The network login runs off the main thread, and its outcome is written into the
            // shared static LingGanData.userId.
            Thread th = new Thread(new Runnable() {

                @Override
                public void run() {

                    LoginResult result = HttpReceiver.getInstance().anonyLogin(deviceId, subscriberId,
                            LingGanData.chanels, LingGanData.versionName);
                    // A null result, or any result code other than 1, leaves userId unchanged.
                    if (result != null && result.getResult() == 1) {
                        LingGanData.userId = result.getData().getUserId();
                    }
                }
            });
            th.start();
        }

    }

    /**
     * Configures and initialises the image loader singleton with 10 worker threads, disk cache
     * file names built from MD5 hashes, and at most 10000 cached disk files.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.threadPoolSize(10);// 设置线程数
        config.memoryCache(new WeakMemoryCache());
        // This second memoryCache call replaces the WeakMemoryCache set just before, so the active
        // cache is the frequency-limited one capped at 10 * 1024 * 1024 = 10,485,760 bytes.
        config.memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024));// 缓存图片到内存的大小
        config.diskCacheFileCount(10000);// 最多可以缓存的文件数量
        // options is null here unless it was built beforehand, as initPhoneProcessCreate does.
        config.defaultDisplayImageOptions(options);

        ImageLoader.getInstance().init(config.build());

    }

    // 统计方法,为无参数事件添加统计
    public void onEvent(String id) {
        // Goes through getInstance rather than this; once onCreate has run, both refer to the same
        // object.
        MobclickAgent.onEvent(getInstance().getApplicationContext(), id);
    }

    // 统计方法,为有参数的事件添加统计.
    public void onEvent(String id, HashMap<String, String> map) {
        MobclickAgent.onEvent(getInstance().getApplicationContext(), id, map);
    }

    /**
     * Reports event id "1014" with the video name stored under a single map key.
     */
    public void onEventVideo(String videoname) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("视频名称", videoname);
        MobclickAgent.onEvent(getInstance().getApplicationContext(), "1014", map);
    }

    /**
     * Looks up the name of this pid's process, stores it in processName and reports whether a name
     * was found.
     */
    private boolean isProcessNameNotNull() {
        processName = CommonFunctions.getProcessName(this, android.os.Process.myPid());

        if (processName != null) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isDaemonServiceProcess() {
        return processName.equals(":daemon_service");
    }

    private boolean isPhoneServiceProcess() {
        return processName.equals(getPackageName() + ":phone_service");
    }

    private boolean isPushServiceProcess() {
        return processName.equals(getPackageName() + ":pushservice");
    }

    /**
     * Returns the current value of the static LingGanData.first flag, which is false unless
     * something assigns it.
     */
    public static boolean isShowPreview() {
        if (LingGanData.first) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles ACTION_TIME_TICK, the broadcast sent once a minute, which must be registered at
     * runtime as registerTimeTickReceiver does.
     */
    private class TimeTickBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                LogShow.d("UILApplication", "TimeTickBroadcastReceiver");
                if (!isServiceRunning(".service.DaemonService")) {
                }
            }
        }

        /**
         * Scans every running service and stops at the first whose class name equals the argument
         * exactly.
         */
        public boolean isServiceRunning(String serviceName) {
            ActivityManager myManager = (ActivityManager) PluginApplication.this.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo info : myManager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceName.equals(info.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }

    }

    TimeTickBroadcastReceiver timeTickReceiver;

    /**
     * Each call creates and registers a new receiver and keeps the latest one in timeTickReceiver.
     */
    private void registerTimeTickReceiver() {
        timeTickReceiver = new TimeTickBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, filter);
    }

}
