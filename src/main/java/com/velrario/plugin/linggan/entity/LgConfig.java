/*
 * Holds a plain mutable settings record with two parallel groups, one for the ring and one for the
 * call, each with an int id, a name, a path and an int style, plus three int flags. Each getter
 * and setter returns or stores its field as is, with no checks, so the ints start at 0 and the
 * strings at null until set.
 */
package com.velrario.plugin.linggan.entity;

public class LgConfig {
	private int defaultRingId;
	private int defaultCallId;
	/**
	 * This flag and the two below are ints rather than booleans, and nothing here gives any value
	 * a meaning, so callers decide what 0 and other numbers stand for.
	 */
	private int isLingganMode;
	private int ringStyle;
	private int callStyle;
	private String defaultRingName;
	//视频地址
	private String defaultRingPath;
	/**
	 * The call group mirrors the ring group field for field, so the call path is set and read the
	 * same way as the video address above.
	 */
	private String defaultCallName;
	private String defaultCallPath;
	private int isOnlyWifi;
	private int isAutoUpdate;

	public int getDefaultRingId() {
		return defaultRingId;
	}

	public void setDefaultRingId(int defaultRingId) {
		this.defaultRingId = defaultRingId;
	}

	public int getDefaultCallId() {
		return defaultCallId;
	}

	public void setDefaultCallId(int defaultCallId) {
		this.defaultCallId = defaultCallId;
	}

	public int getIsLingganMode() {
		return isLingganMode;
	}

	public void setIsLingganMode(int isLingganMode) {
		this.isLingganMode = isLingganMode;
	}

	public int getRingStyle() {
		return ringStyle;
	}

	public void setRingStyle(int ringStyle) {
		this.ringStyle = ringStyle;
	}

	public int getCallStyle() {
		return callStyle;
	}

	public void setCallStyle(int callStyle) {
		this.callStyle = callStyle;
	}

	public int getIsOnlyWifi() {
		return isOnlyWifi;
	}

	public void setIsOnlyWifi(int isOnlyWifi) {
		this.isOnlyWifi = isOnlyWifi;
	}

	public int getIsAutoUpdate() {
		return isAutoUpdate;
	}

	public void setIsAutoUpdate(int isAutoUpdate) {
		this.isAutoUpdate = isAutoUpdate;
	}

	public String getDefaultRingName() {
		return defaultRingName;
	}

	public void setDefaultRingName(String defaultRingName) {
		this.defaultRingName = defaultRingName;
	}

	public String getDefaultRingPath() {
		return defaultRingPath;
	}

	public void setDefaultRingPath(String defaultRingPath) {
		this.defaultRingPath = defaultRingPath;
	}

	public String getDefaultCallName() {
		return defaultCallName;
	}

	public void setDefaultCallName(String defaultCallName) {
		this.defaultCallName = defaultCallName;
	}

	public String getDefaultCallPath() {
		return defaultCallPath;
	}

	public void setDefaultCallPath(String defaultCallPath) {
		this.defaultCallPath = defaultCallPath;
	}
	/**
	 * The text leaves out defaultRingId and defaultCallId, so two configs that differ only in
	 * those ids print the same.
	 */
	@Override
	public String toString() {
		return "LgConfig [isLingganMode=" + isLingganMode + ", ringStyle=" + ringStyle + ", callStyle=" + callStyle
				+ ", isOnlyWifi=" + isOnlyWifi + ", isAutoUpdate=" + isAutoUpdate + ", defaultRingName="
				+ defaultRingName + ", defaultRingPath=" + defaultRingPath + ", defaultCallName=" + defaultCallName
				+ ", defaultCallPath=" + defaultCallPath + "]";
	}
}
