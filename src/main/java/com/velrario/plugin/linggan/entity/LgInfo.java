package com.velrario.plugin.linggan.entity;

/**
 * The plug-in's install info kept in lg_plugin: version, channel and the device ids.
 */
public class LgInfo {
	private String version;
	private String channel;
	private String imei;
	private String imsi;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
}
