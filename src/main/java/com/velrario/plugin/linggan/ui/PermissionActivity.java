/*
 * Shows a portrait screen of permission shortcuts whose rows stay hidden until a background thread
 * fetches per-ROM settings JSON from HttpReceiver, keyed by RomFinder.getRom(). A main-thread
 * Handler polls every 200 ms for the volatile json field. Once it is set, ACT_INIT reads the four
 * arrays under "d", stores each in its field and reveals the matching row and tip when the array
 * is non-empty. Clicking a row passes its stored array to goPermissionSetting, which tries the
 * entries' urls in order until one launches. Depending on API level, the jurisdiction row either
 * hosts VideoJurisdictionFragment in an overlay or opens ConfigActivity.
 */
package com.velrario.plugin.linggan.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.velrario.plugin.linggan.PluginApplication;
import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.i.HttpReceiver;
import com.velrario.plugin.linggan.util.NetConnectUtil;
import com.velrario.plugin.linggan.util.PermissionUtil;
import com.velrario.plugin.linggan.util.PermissionUtil23;
import com.velrario.plugin.linggan.util.RomFinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionActivity extends FragmentActivity implements View.OnClickListener, IJurisdiction {

    private View back;
    private VideoJurisdictionFragment jurisdictionFragment;
    private View jurisdiction;
    private View openFloat;
    private View openAutoLaunch;
    private View openLuckShow;
    private View openPower;
    private View openFloatTips;
    private View openAutoLaunchTips;
    private View openLuckShowTips;
    private View openPowerTips;
    /**
     * These start empty, so a click before the JSON arrives hands goPermissionSetting an empty
     * array: nothing is tried and the no-permission tip is shown.
     */
    private JSONArray openFloatArray = new JSONArray();
    private JSONArray openPowerArray = new JSONArray();
    private JSONArray openAutoLaunchArray = new JSONArray();
    private JSONArray openLuckShowArray = new JSONArray();

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.app_permission_setting);

        back = this.findViewById(R.id.back);
        jurisdiction = this.findViewById(R.id.jurisdiction);
        openFloat = this.findViewById(R.id.open_float);
        openAutoLaunch = this.findViewById(R.id.open_auto_launch);
        openLuckShow = this.findViewById(R.id.open_luck_show);
        openPower = this.findViewById(R.id.open_power);
        openFloatTips = this.findViewById(R.id.open_float_tips);
        openAutoLaunchTips = this.findViewById(R.id.open_auto_launch_tips);
        openLuckShowTips = this.findViewById(R.id.open_luck_show_tips);
        openPowerTips = this.findViewById(R.id.open_power_tips);

        // 初始化所有
        openFloat.setVisibility(View.GONE);
        openAutoLaunch.setVisibility(View.GONE);
        openLuckShow.setVisibility(View.GONE);
        openPower.setVisibility(View.GONE);
        openFloatTips.setVisibility(View.GONE);
        openAutoLaunchTips.setVisibility(View.GONE);
        openLuckShowTips.setVisibility(View.GONE);
        openPowerTips.setVisibility(View.GONE);

        back.setOnClickListener(this);
        openFloat.setOnClickListener(this);
        openLuckShow.setOnClickListener(this);
        openPower.setOnClickListener(this);
        openAutoLaunch.setOnClickListener(this);
        jurisdiction.setOnClickListener(this);

        /**
         * 需异步执行接口返回json
         */
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread and publishes its result through the volatile field for
                // jsonWaitTask; if getPermission returns null, json stays null and the poll keeps
                // rescheduling itself.
                json = HttpReceiver.getInstance().getPermission(RomFinder.getRom());

            }

        }).start();

        // Views are touched only from the Handler on the main thread, not from the worker thread,
        // so the first poll is posted here 200 ms later.
        messageHandler.postDelayed(jsonWaitTask, 200);

        {
            // The block scopes sys to this single call to getAllPermissions.
            PermissionUtil23 sys = new PermissionUtil23(this);
            sys.getAllPermissions();
        }
    }




    /**
     * Written by the worker thread and read on the main thread; volatile makes the write visible
     * to jsonWaitTask without locking.
     */
    volatile JSONObject json = null;
    /**
     * Reschedules itself every 200 ms while json is null and sends ACT_INIT once json is set;
     * onDestroy removes any pending run.
     */
    Runnable jsonWaitTask = new Runnable() {
        @Override
        public void run() {
            if (json == null) {
                messageHandler.postDelayed(this, 200);
            } else {
                messageHandler.sendEmptyMessage(ACT_INIT);
            }
        }
    };

    /**
     * Returns true only for ACT_INIT, so any other message code falls through to the Handler's own
     * handling.
     */
    Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = true;
            switch (msg.what) {
                case ACT_INIT:
                    try {
                        if (json != null) {
                            JSONObject j = json.getJSONObject("d");
                            if (j != null) {
                                // All four keys are handled the same way: the array replaces the
                                // field's empty default, and the row and tip become visible only
                                // if it has at least one entry. A JSONException from any lookup
                                // skips the keys after it, leaving their rows hidden and their
                                // fields unchanged.
                                if (j.getJSONArray("open_power") != null) {
                                    openPowerArray = j.getJSONArray("open_power");

                                    if (openPowerArray.length() > 0) {
                                        openPower.setVisibility(View.VISIBLE);
                                        openPowerTips.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (j.getJSONArray("open_lock_show") != null) {
                                    openLuckShowArray = j.getJSONArray("open_lock_show");
                                    if (openLuckShowArray.length() > 0) {
                                        openLuckShow.setVisibility(View.VISIBLE);
                                        openLuckShowTips.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (j.getJSONArray("open_auto_launch") != null) {
                                    openAutoLaunchArray = j.getJSONArray("open_auto_launch");
                                    if (openAutoLaunchArray.length() > 0) {
                                        openAutoLaunch.setVisibility(View.VISIBLE);
                                        openAutoLaunchTips.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (j.getJSONArray("open_float") != null) {
                                    openFloatArray = j.getJSONArray("open_float");
                                    if (openFloatArray.length() > 0) {
                                        openFloat.setVisibility(View.VISIBLE);
                                        openFloatTips.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    ret = false;
                    break;
            }
            return ret;
        }
    };

    /**
     * Message code that jsonWaitTask sends and messageCallback handles.
     */
    private final int ACT_INIT = 1;

    /**
     * Built during construction on the main thread, so the callback and the posted runnables run
     * there and may update views.
     */
    Handler messageHandler = new Handler(messageCallback);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
            case R.id.open_float:
                goPermissionSetting(openFloatArray);
                break;
            case R.id.open_auto_launch:
                goPermissionSetting(openAutoLaunchArray);
                break;
            case R.id.open_power:
                goPermissionSetting(openPowerArray);
                break;
            case R.id.open_luck_show:
                goPermissionSetting(openLuckShowArray);
                break;
            case R.id.jurisdiction:
                // Above API 22 the overlay opens only when isMobileConnected reports true;
                // otherwise a toast is shown and the click ends. Older versions go straight to
                // ConfigActivity with a custom transition.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    if (!new NetConnectUtil().isMobileConnected(PermissionActivity.this)) {
                        Toast.makeText(PluginApplication.instance, getResources().getString(R.string.toast_no_net), Toast.LENGTH_SHORT).show();

                        return;
                    }
                    jurisdictionView();
                }
                else {
                    Intent intent = new Intent(this, ConfigActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in1, R.anim.in2);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void jurisdictionView() {
        // Reuses a fragment already attached to the container and adds a new
        // VideoJurisdictionFragment only when none exists. Only that new fragment receives the
        // videojurisdiction extra this activity was started with.
        findViewById(R.id.jurisdiction_view).setVisibility(View.VISIBLE);
        fragmentManager = getSupportFragmentManager();
        jurisdictionFragment = (VideoJurisdictionFragment) fragmentManager.findFragmentById(R.id.jurisdiction_view);

        Bundle bundle = new Bundle();
        String videoj = getIntent().getStringExtra("videojurisdiction");
        bundle.putString("videojurisdiction", videoj);
        if (jurisdictionFragment == null) {
            jurisdictionFragment = (VideoJurisdictionFragment) Fragment
                    .instantiate(PermissionActivity.this,
                            VideoJurisdictionFragment.class.getName(), bundle);
            fragmentManager.beginTransaction()
                    .add(R.id.jurisdiction_view, jurisdictionFragment)
                    .commit();
        }
    }

    @Override
    public void removeJurisdictionView() {
        // Relies on fragmentManager and jurisdictionFragment set by jurisdictionView, so it must
        // be called after it.
        fragmentManager.beginTransaction()
                .remove(jurisdictionFragment)
                .commit();
    }

    /*****
     * 按当前机型的权限页面信息依次尝试跳转
     ***/
    private void goPermissionSetting(JSONArray array) {
        // Entries are tried in order, and the first jumpPlug that throws neither
        // ActivityNotFoundException nor SecurityException ends the loop. Its toast is then shown
        // with $APP_NAME replaced by the app name. For example, with three entries where the first
        // has no matching activity, the second is opened and the third is never tried.
        boolean isOpen = false;
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject j = array.getJSONObject(i);
                    String toast = j.getString("toast");
                    String url = j.getString("url");

                    try {
                        PermissionUtil.jumpPlug(url, getApplicationContext());
                        if (toast != null) {
                            toast = toast.replace("$APP_NAME", getResources().getString(R.string.app_name));
                        }

                        showToast(toast);
                        isOpen = true;
                        break;
                    } catch (ActivityNotFoundException | SecurityException e) {
                        // try the next entry
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Shown when no entry opened, including for an empty array; an entry lacking toast or
            // url throws JSONException, which ends the loop and also leads here.
            if (!isOpen){
                showToast(getResources().getString(R.string.no_premission_tips));
            }
        }

    }

    private void showToast(String toast) {
        // On versions above API 21, a ROM that RomFinder reports as oppo gets a long toast; every
        // other case gets a short one.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (RomFinder.getRom().equals("oppo")) {
                Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
                return;
            }
        }
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the back key, routing it through back(); returning false leaves every
        // other key unhandled here.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;

            default:
                ret = false;
                break;
        }
        return ret;
    }

    private void back() {

        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending jsonWaitTask and any queued ACT_INIT so neither runs against this
        // activity's views after it is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

}
