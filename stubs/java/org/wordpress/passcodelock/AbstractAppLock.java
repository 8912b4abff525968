package org.wordpress.passcodelock;

import android.app.Application;

/**
 * Stand-in for the passcode lock library org.wordpress.passcodelock (not served): a lock that
 * watches the app's activities and asks for the passcode when the app comes back to the front.
 */
public abstract class AbstractAppLock implements Application.ActivityLifecycleCallbacks {
	/** Seconds the app may stay in the background without being locked. */
	public static final int DEFAULT_TIMEOUT = 2;
	/** The same, once, after AppLockManager.setExtendedTimeout. */
	public static final int EXTENDED_TIMEOUT = 60;

	/** Activities (simple or full class names) that are never locked. */
	protected String[] appLockDisabledActivities = new String[0];

	public void setDisabledActivities(String[] disabledActivities) {
		appLockDisabledActivities = disabledActivities;
	}

	public abstract void enable();

	public abstract void setOneTimeTimeout(int seconds);

	public abstract boolean isPasswordLocked();

	/** Sets the passcode; null turns the lock off. */
	public abstract void setPassword(String password);

	/** True for the right passcode, which also unlocks the app. */
	public abstract boolean verifyPassword(String password);
}
