/*
 * Holds one friend's choice of two videos, a ring video and a call video, each kept as a path, a
 * name and an int id, tied to the friendName string. The getters and setters pass values through
 * unchanged with no validation, so the strings stay null and the ids 0 until set.
 */
package com.velrario.plugin.linggan.entity;

public class LgFriendSetting {
	private String friendName;
	private String ringVideoPath;
	private String ringVideoName;
	private int ringVideoId;
	private String callVideoPath;
	private String callVideoName;
	private int callVideoId;

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getRingVideoPath() {
		return ringVideoPath;
	}

	public void setRingVideoPath(String ringVideoPath) {
		this.ringVideoPath = ringVideoPath;
	}

	public String getRingVideoName() {
		return ringVideoName;
	}

	public void setRingVideoName(String ringVideoName) {
		this.ringVideoName = ringVideoName;
	}

	public int getRingVideoId() {
		return ringVideoId;
	}

	public void setRingVideoId(int ringVideoId) {
		this.ringVideoId = ringVideoId;
	}

	public String getCallVideoPath() {
		return callVideoPath;
	}

	public void setCallVideoPath(String callVideoPath) {
		this.callVideoPath = callVideoPath;
	}

	public String getCallVideoName() {
		return callVideoName;
	}

	public void setCallVideoName(String callVideoName) {
		this.callVideoName = callVideoName;
	}

	public int getCallVideoId() {
		return callVideoId;
	}

	public void setCallVideoId(int callVideoId) {
		this.callVideoId = callVideoId;
	}

	/**
	 * Unlike the config record's text, this one includes both ids along with every other field, so
	 * all seven values appear when logged.
	 */
	@Override
	public String toString() {
		return "LgFriendSetting [friendName=" + friendName + ", ringVideoPath=" + ringVideoPath + ", ringVideoName="
				+ ringVideoName + ", ringVideoId=" + ringVideoId + ", callVideoPath=" + callVideoPath
				+ ", callVideoName=" + callVideoName + ", callVideoId=" + callVideoId + "]";
	}

}
