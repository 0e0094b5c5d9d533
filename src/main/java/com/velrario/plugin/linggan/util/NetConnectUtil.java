package com.velrario.plugin.linggan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnectUtil {

    /**
     * 移动数据网络是否已连接
     */
    public boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    /**
     * Nothing in the plug-in starts a ping, so there is nothing to stop.
     */
    public static void shutDownPing(boolean shutDown) {
    }
}
