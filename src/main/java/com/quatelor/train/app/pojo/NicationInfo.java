/*
 * Carries what a notification needs: text, title, icon id, a number, a notified flag, the Activity
 * class to launch and an optional Bundle.
 */
package com.quatelor.train.app.pojo;

import android.app.Activity;
import android.os.Bundle;

public class NicationInfo {

	public String content = "";

	public String Title = "";

	public int icon;

	public int number;

	public boolean isNotifyed = true;

	public Class<? extends Activity> launchClass;

	private Bundle bundle;

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public NicationInfo(String content, String title, int icon, int number,
			boolean isNotifyed, Class launchClass) {
		this.content = content;
		Title = title;
		this.icon = icon;
		this.number = number;
		this.isNotifyed = isNotifyed;

		this.launchClass = launchClass;
	}

	/**
	 * Delegates to the full constructor with isNotifyed set to true.
	 */
	public NicationInfo(String content, String title, int icon, int number,
			Class launchClass) {
		this(content, title, icon, number, true, launchClass);
	}

	/**
	 * Leaves content and Title empty, isNotifyed true, and the rest at null or 0.
	 */
	public NicationInfo() {

	}
}
