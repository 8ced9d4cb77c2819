/*
 * Registered with the Application, this forwards every activity resume to the ActionManager it was
 * given and writes every pause time to SessionStore. The stored pause time is what SessionStore's
 * start interval is measured against.
 */
package com.qq.gdt.action;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qq.gdt.action.d.SessionStore;

/**
 * Watches the app's activities: a resume reports the start and records activity, a pause stores
 * the pause time.
 */
class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	private final ActionManager actionManager;

	ActivityLifecycleCallbacks(ActionManager actionManager) {
		this.actionManager = actionManager;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		actionManager.reportStartApp();
		actionManager.recordActiveTime();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// The time is in milliseconds since the epoch, the same unit as SessionStore's intervals.
		SessionStore.setLastPauseTime(activity, System.currentTimeMillis());
	}

	/**
	 * This and the remaining callbacks are required by the interface and do nothing.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
