/*
 * Plain holder of the update server's answer: download url, version text, description and whether
 * the update is forced. It does no checking, so fields stay null or false until set.
 */
package com.evledex.model;

/**
 * The newest client version as the update server describes it.
 */
public class VersionInfo {

	private String url;
	private String version;
	private String description;
	private boolean isForcedUpdates;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isForcedUpdates() {
		return isForcedUpdates;
	}

	public void setIsForcedUpdates(boolean isForcedUpdates) {
		this.isForcedUpdates = isForcedUpdates;
	}
}
