/*
 * Application class that sets up multidex in attachBaseContext, calls CommonClass.setAppLock
 * before the superclass onCreate, then registers a receiver for the "pref_mapped_port" broadcast
 * action. The receiver is built around a listener from P2PMappingStatus, and that status is reset
 * on each registration.
 */
package as.arc.aivideos;

import android.content.Context;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.login_phase.P2PMappingReceiver;
import as.arc.aivideos.login_phase.P2PMappingStatus;

public class MainApplication extends MultiDexApplication {

	private P2PMappingReceiver mP2PMappingReceiver;

	@Override
	public void onCreate() {
		CommonClass.setAppLock(this);
		
		super.onCreate();

		registerP2PReceiver();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		MultiDex.install(this);
	}

	public void registerP2PReceiver() {
		// Re-registering first removes any earlier receiver, so repeated calls never leave two
		// receivers on the same action.
		if (mP2PMappingReceiver != null)
			unRegisterP2PReceiver();

		P2PMappingStatus.getInstance().resetStatus();
		mP2PMappingReceiver = new P2PMappingReceiver(P2PMappingStatus.getInstance().getMappingListener(this));
        IntentFilter filterPortMapping = new IntentFilter();
        filterPortMapping.addAction("pref_mapped_port");
        registerReceiver(mP2PMappingReceiver, filterPortMapping);
	}

	public void unRegisterP2PReceiver() {
		if (mP2PMappingReceiver != null) {
			unregisterReceiver(mP2PMappingReceiver);

			mP2PMappingReceiver = null;
		}
	}
}
