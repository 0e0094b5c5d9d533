/*
 * Shows the ringing window inside an activity instead of an overlay: onCreate passes the "number"
 * extra to CallUtil.perpare and, if that succeeds, sets CallUtil's window view as content,
 * otherwise finishes at once. It closes on the hang-up broadcast or a "CLOSE_ACTIVITY" event bus
 * string, and onDestroy drops both listeners.
 */
package com.velrario.plugin.linggan.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.velrario.plugin.linggan.util.CallUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 魅族接听模式: shows the ringing window as an activity; closes on hang-up or CLOSE_ACTIVITY.
 */
public class MeizuAnswerActivity extends Activity {

    private BroadcastReceiver hangupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both listeners are registered before perpare, so onDestroy's unregistering has a match
        // even when the else branch finishes straight away.
        registerReceiver(hangupReceiver, new IntentFilter("com.velrario.app.linggan.HANGUP"));
        EventBus.getDefault().register(this);
        if (CallUtil.getInstance().perpare(this, getIntent().getStringExtra("number"))) {
            setContentView(CallUtil.getInstance().getWindowView(this));
        } else {
            finish();
        }
    }

    @Subscribe
    public void onClose(String msg) {
        if ("CLOSE_ACTIVITY".equals(msg)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(hangupReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
