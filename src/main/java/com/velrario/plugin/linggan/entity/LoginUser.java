/*
 * Holds the signed-in user's profile: the login type, name, sex, image and icon strings, an openid
 * and a login flag, with getters and setters that pass values straight through.
 */
package com.velrario.plugin.linggan.entity;

public class LoginUser {
	/**
	 * Codes for loginType. setLoginType accepts any int, so values outside 1 to 3 are stored
	 * unchanged.
	 */
	public static final int LOGIN_TYPE_WEIXIN = 1;
	public static final int LOGIN_TYPE_QQ = 2;
	public static final int LOGIN_TYPE_SINA = 3;
	private int loginType;
	private String userName;
	private int sex;
	private String userImg;
	private boolean isLogin = false;
	private String openid;
    private String iconurl;

	/**
	 * Codes for sex, which likewise stores any int. Its default of 0 matches neither constant.
	 */
	public static final int GENDER_BOY = 1;
	public static final int GENDER_GIRL = 2;

	/**
	 * The text leaves out openid and iconurl.
	 */
	@Override
	public String toString() {
		return "LoginUser [loginType=" + loginType + ", userName=" + userName + ", sex=" + sex
				+ ", userImg=" + userImg + ", isLogin=" + isLogin + "]";
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenId(String openid) {
		this.openid = openid;
	}

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getIconurl() {
        return iconurl;
    }
}
