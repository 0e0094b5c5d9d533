/*
 * Shared mutable static state: fixed download folders under external storage, plus device, channel
 * and version strings and the user id set by the anonymous login in PluginApplication.
 */
package com.velrario.plugin.linggan.constant;

import android.os.Environment;

public class LingGanData {
	public static final String videoSavePath = Environment
			.getExternalStorageDirectory().getPath() + "/vic/download/video/";

	public static final String saveFolder = Environment
			.getExternalStorageDirectory().getPath() + "/vic/download/category/";
	
	/**
	 * 开启
	 */
	public static boolean first;

	public static String imei;
	public static String imsi;
	public static String chanels;
	public static String versionName;
	
	//为应用程序自定义用户ID
	public static int userId;
}
