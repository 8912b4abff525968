package org.wordpress.passcodelock;

import android.app.Application;

/**
 * Stand-in for the passcode lock library org.wordpress.passcodelock (not served): holds the app's
 * lock.
 */
public class AppLockManager {
	private static AppLockManager instance;
	private AbstractAppLock currentAppLocker;

	public static synchronized AppLockManager getInstance() {
		if (instance == null) {
			instance = new AppLockManager();
		}
		return instance;
	}

	public void enableDefaultAppLockIfAvailable(Application application) {
		if (currentAppLocker == null) {
			currentAppLocker = new DefaultAppLock(application);
			currentAppLocker.enable();
		}
	}

	public AbstractAppLock getCurrentAppLock() {
		return currentAppLocker;
	}

	/** The next return from the background (e.g. from an external player) may take longer. */
	public void setExtendedTimeout() {
		if (currentAppLocker != null) {
			currentAppLocker.setOneTimeTimeout(AbstractAppLock.EXTENDED_TIMEOUT);
		}
	}

	/** The lock, enabled first if the app has not done it. */
	AbstractAppLock getAppLock(Application application) {
		enableDefaultAppLockIfAvailable(application);
		return currentAppLocker;
	}
}
