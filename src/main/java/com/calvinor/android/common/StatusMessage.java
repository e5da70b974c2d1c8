package com.calvinor.android.common;

import java.io.Serializable;

/**
 * <p>
 * StatusMessage
 * </p>
 * <p>
 * 版本信息
 * <p>
 * 
 */
public class StatusMessage implements Serializable {

	/**
	 * Kept fixed so an instance passed as the "sm" broadcast extra can still be read after
	 * compatible changes to this class.
	 */
	private static final long serialVersionUID = -830322997441115788L;

	String pageURL;

	int versionCode;

	String versionName;

	String message;

	String updateMessage;

	boolean forceUpdate;

	String extras;

	long updateTime;

	/**
	 * False when the server turns the update notice off; the home screen then shows no dialog.
	 */
	boolean enabled;

	public final long getUpdateTime() {
		return updateTime;
	}

	public final boolean isForceUpdate() {
		return forceUpdate;
	}

	public final String getUpdateMessage() {
		return updateMessage;
	}

	public final String getMessage() {
		return message;
	}

	public final int getVersionCode() {
		return versionCode;
	}

	public final String getPageURL() {
		return pageURL;
	}

	public final boolean isEnabled() {
		return enabled;
	}
}
