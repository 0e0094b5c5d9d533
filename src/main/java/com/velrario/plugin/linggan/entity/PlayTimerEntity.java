/*
 * Carries one play report as plain fields with no logic; its contentId, startTime, endTime,
 * memberId and version match the form values HttpReceiver.countDwonloadPlayInfo sends, with
 * channelId in the place of its channel.
 */
package com.velrario.plugin.linggan.entity;

/**
 * One play of a ring video, from ringing to answer or hang-up, as reported to the server.
 */
public class PlayTimerEntity {
	private String channelId;
	/**
	 * The played length is endTime minus startTime, for example 4000 and 9000 give 5000, in
	 * whatever unit the caller records both in.
	 */
	private long startTime;
	private long endTime;
	private int memberId;
	private String version;
	private int contentId;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	@Override
	public String toString() {
		return "PlayTimerEntity [channelId=" + channelId + ", startTime=" + startTime + ", endTime=" + endTime
				+ ", memberId=" + memberId + ", version=" + version + ", contentId=" + contentId + "]";
	}
}
