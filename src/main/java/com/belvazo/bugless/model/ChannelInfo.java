/*
 * Mutable holder for one channel's app key, app id, package name and version, each with a getter
 * and setter; channel has only a getter and nothing here assigns it, so it reads null.
 */
package com.belvazo.bugless.model;

public class ChannelInfo {
	private String channel;
	private String appKey;
	private String appId;
	private String packageName;
	private String version;

	public String getChannel() {
		return channel;
	}


	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
