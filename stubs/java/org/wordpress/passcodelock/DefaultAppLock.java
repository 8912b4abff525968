package org.wordpress.passcodelock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import as.arc.aivideos.BuildConfig;
import as.arc.aivideos.passcodelock.StringUtils;

/**
 * Stand-in for the passcode lock library org.wordpress.passcodelock (not served): the default lock.
 * The passcode is kept as StringUtils.getMd5Hash(PASSWORD_SALT + passcode + PASSWORD_SALT) in the
 * default SharedPreferences under BuildConfig.PASSWORD_PREFERENCE_KEY. The app is locked when it
 * starts and when it comes back after more than the timeout in the background; the next activity
 * to come to the front (unless disabled) then opens PasscodeUnlockActivity.
 */
public class DefaultAppLock extends AbstractAppLock {
	private final Application mApplication;
	private final SharedPreferences mPrefs;
	private boolean mUnlocked;
	private final Set<Activity> mStarted = new HashSet<>();
	private long mBackgroundSince;
	private int mOneTimeTimeout;

	public DefaultAppLock(Application application) {
		mApplication = application;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(application);
	}

	@Override
	public void enable() {
		mApplication.registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void setOneTimeTimeout(int seconds) {
		mOneTimeTimeout = seconds;
	}

	@Override
	public boolean isPasswordLocked() {
		return mPrefs.contains(BuildConfig.PASSWORD_PREFERENCE_KEY);
	}

	@Override
	public void setPassword(String password) {
		if (password == null) {
			mPrefs.edit().remove(BuildConfig.PASSWORD_PREFERENCE_KEY).apply();
		} else {
			mPrefs.edit().putString(BuildConfig.PASSWORD_PREFERENCE_KEY, hash(password)).apply();
			mUnlocked = true;
		}
	}

	@Override
	public boolean verifyPassword(String password) {
		boolean right = hash(password).equals(mPrefs.getString(BuildConfig.PASSWORD_PREFERENCE_KEY, null));
		if (right) {
			mUnlocked = true;
		}
		return right;
	}

	private static String hash(String password) {
		return StringUtils.getMd5Hash(BuildConfig.PASSWORD_SALT + password + BuildConfig.PASSWORD_SALT);
	}

	private boolean isDisabled(Activity activity) {
		if (activity instanceof PasscodeUnlockActivity) {
			return true;
		}
		for (String name : appLockDisabledActivities) {
			if (name.equals(activity.getClass().getSimpleName()) || name.equals(activity.getClass().getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (mStarted.isEmpty() && mBackgroundSince > 0) {
			long away = SystemClock.elapsedRealtime() - mBackgroundSince;
			if (away > Math.max(DEFAULT_TIMEOUT, mOneTimeTimeout) * 1000L) {
				mUnlocked = false;
			}
			mOneTimeTimeout = 0;
		}
		mStarted.add(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (mStarted.remove(activity) && mStarted.isEmpty()) {
			mBackgroundSince = SystemClock.elapsedRealtime();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (mUnlocked || !isPasswordLocked() || isDisabled(activity)) {
			return;
		}
		activity.startActivity(new Intent(activity, PasscodeUnlockActivity.class));
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
