package com.velrario.plugin.linggan.service.rp;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velrario.plugin.linggan.PluginApplication;
import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.service.PhoneService;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示未开到红包结果
 */
@SuppressLint("InflateParams")
public class RedPacketsResult implements View.OnClickListener {

    private ImageView rpBg;
    private View view;
    private PhoneService service;

    /**
     * Shown by RedPackets.openFail. It has no timer and stays until its picture is tapped.
     */
    public RedPacketsResult(PhoneService phoneService) {
        this.service = phoneService;
        init();
    }

    private void init() {
        view = LayoutInflater.from(service).inflate(
                R.layout.red_packets_result, null);
        rpBg = (ImageView) view.findViewById(R.id.red_bg);
        rpBg.setOnClickListener(this);
        PluginApplication.instance.initImageLoader(service);
        // Same even pick of 1, 2 or 3 as in RedPackets.
        int ran = (int) (1 + Math.random() * (3 - 1 + 1));
        if (ran == 1) {
            ImageLoader.getInstance().displayImage("drawable://2130837626",
                    rpBg, PluginApplication.instance.options);
        } else if (ran == 2) {
            ImageLoader.getInstance().displayImage("drawable://2130837627",
                    rpBg, PluginApplication.instance.options);
        } else if (ran == 3) {
            ImageLoader.getInstance().displayImage("drawable://2130837628",
                    rpBg, PluginApplication.instance.options);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_bg:
                // Removed through the service's window manager, the same one that
                // RedPackets.openFail added it with.
                service.getLocalWM().removeView(view);
                break;

            default:
                break;

        }
    }

    private void text(String str) {
        Toast.makeText(service, str, Toast.LENGTH_SHORT).show();
    }

    public View getView() {
        return view;
    }
}
