/*
 * Holds string constants for the app package names and for keys that name login-window
 * destinations (GO_ prefix) or actions (DO_ prefix). It also holds mutable static screen metrics.
 */
package com.velrario.plugin.linggan.constant;

/**
 * 常量配置<br>
 */
public class Constants {
	/** 包名及跳转页面配置 **/
	public static final String PACKAGE_NAME = "com.velrario.app.linggan";
	public static final String ACTIVITIY_PACKAGE_NAME = "com.velrario.app.linggan.ui";
	
	/**
	 * Each key's value is its constant name with the LOGIN_WINDOW_ or LOGIN_WINODW_ prefix
	 * removed, for example "GO_MSG".
	 */
	public static final String LOGIN_WINDOW_GO_MSG = "GO_MSG";//来电闪
	public static final String LOGIN_WINDOW_GO_RP = "GO_RP";//打赏
	public static final String LOGIN_WINDOW_GO_FRIEND_RING = "GO_FRIEND_RING";//亲友团
	public static final String LOGIN_WINDOW_GO_DIY = "GO_DIY";//DIY
	public static final String LOGIN_WINDOW_GO_DIY_SHOT = "GO_DIY_SHOT";//短摄
	public static final String LOGIN_WINDOW_GO_DIY_VIDEO = "GO_DIY_VIDEO";//我的视频
	public static final String LOGIN_WINDOW_GO_SHARE_CODE = "GO_SHARE_CODE";//邀请分享
	public static final String LOGIN_WINDOW_GO_RING_DOWNLOAD = "GO_RING_DOWNLOAD";//铃音下载
	public static final String LOGIN_WINDOW_GO_RING_LIKE = "GO_RING_LIKE";//铃音喜欢
	public static final String LOGIN_WINDOW_GO_RING_RECOMMAND = "GO_RING_RECOMMAND";//铃音推荐
	public static final String LOGIN_WINODW_GO_PAY_RING = "GO_PAY_RING";//支付铃音
	public static final String LOGIN_WINODW_GO_PAY_TIME = "GO_PAY_TIME";//支付时效购
	public static final String LOGIN_WINODW_DO_LIKE = "DO_LIKE";//like铃音
	public static final String LOGIN_WINODW_DO_SHARE = "DO_SHARE";//share铃音
	
	/** 屏幕属性配置 **/
	public static float DENSITY = 0.0f;
	public static int WIDTH = 0;
	public static int HEIGHT = 0;
}
