/*
 * Tracks which of four known ports have been reported as mapped for peer-to-peer access, as one
 * object shared by the whole process. Callers hand the listener from getMappingListener to a
 * receiver, and each report sets a flag through pullFlag. While a check listener is set, a
 * completed pair for the current scheme cancels the timeout and reports true. With no check
 * listener, a report instead copies the stored mapped ports into the MediaStationDefine settings.
 */
package as.arc.aivideos.login_phase;

import android.content.Context;
import android.content.SharedPreferences;

import as.arc.aivideos.mediaStation.MediaStationDefine;

import java.util.Timer;
import java.util.TimerTask;

public class P2PMappingStatus {

	/**
	 * Volatile so the double-checked lock in getInstance never hands out a partly built object.
	 */
	private volatile static P2PMappingStatus instance;
	
	private Timer mTimer;
	
	private IP2PMappedCheckListener mMappedCheckListener;
	
	private boolean bCheckHttp = false;
	private boolean bCheckHttps = false;
	private boolean bCheckStreamHttp = false;
	private boolean bCheckStreamHttps = false;
	
	
	public static P2PMappingStatus getInstance(){
		if(instance == null){
			synchronized (P2PMappingStatus.class) {
				if(instance == null){
					instance = new P2PMappingStatus();
				}
			}
		}
		return instance;
	}
	public IP2PMappingListener getMappingListener(final Context context){
		return new IP2PMappingListener() {
			@Override
			public void onMapped(int port, int mappedPort) {
				// A value of -1 means the extra was missing, so the report is ignored.
				if(port != -1 && mappedPort != -1){
					pullFlag(port);
					if(getMappedCheckListener() != null){
						// Example: with HTTPS on, reports for 9907 and then 9908 make this true on
						// the second report.
						if(isP2PMapped(MediaStationDefine.gethttps(context))){
							getTimer().cancel();
							getMappedCheckListener().onCheck(true);
						}
					}else{
						//Set new mapped ports
						SharedPreferences sharedPrefPortMapped = context.getSharedPreferences("pref_mapped_port", Context.MODE_PRIVATE); 
						// Each stored mapped port is read with the original port's number as its
						// key, falling back to that same port when nothing is stored.
						if(MediaStationDefine.gethttps(context)){
							MediaStationDefine.setdefault_https_port(context, String.valueOf(sharedPrefPortMapped.getInt("9907", 9907)));
							MediaStationDefine.setchromecast_https_port(context, String.valueOf(sharedPrefPortMapped.getInt("9908", 9908)));
						}else{
							MediaStationDefine.setdefault_port(context, String.valueOf(sharedPrefPortMapped.getInt("9900", 9900)));
							MediaStationDefine.setchromecast_port(context, String.valueOf(sharedPrefPortMapped.getInt("9901", 9901)));
						}
					}
				}
			}
		};
	}
	/**
	 * Cancels any earlier wait. Passing null only clears the listener. Otherwise this starts a
	 * one-shot daemon timer: if nothing confirms within 10000 ms, the listener gets false and both
	 * fields are cleared.
	 */
	public void setMappedCheckListener(IP2PMappedCheckListener l){
		if(mTimer != null){
			mTimer.cancel();
		}
		mMappedCheckListener = l;
		if(mMappedCheckListener != null){
			mTimer = new Timer(true);
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mMappedCheckListener.onCheck(false);
					mMappedCheckListener = null;
					mTimer = null;
				}
			}, 10000);
		}
	}
	/**
	 * Needs both the page port and the stream port of the chosen scheme; one of them alone is not
	 * enough.
	 */
	public boolean isP2PMapped(boolean https){
		if(https){
			 return bCheckHttps&&bCheckStreamHttps;
		}else{
			return  bCheckHttp&&bCheckStreamHttp;
		}
	}
	public void resetStatus() {
		bCheckHttp = false;
		bCheckHttps = false;
		bCheckStreamHttp = false;
		bCheckStreamHttps = false;
		if(mTimer != null){
			mTimer.cancel();
		}
		mTimer = null;
		setMappedCheckListener(null);
	}
	private IP2PMappedCheckListener getMappedCheckListener() {
		return mMappedCheckListener;
	}
	private Timer getTimer(){
		return mTimer;
	}
	/**
	 * Ports other than these four change nothing.
	 */
	private void pullFlag(int port) {
		switch (port) {
		case 9900:
			bCheckHttp = true;
			break;
		case 9901:
			bCheckStreamHttp = true;
			break;
		case 9907:
			bCheckHttps = true;
			break;
		case 9908:
			bCheckStreamHttps = true;
			break;
		default:
			break;
		}
	}
	
}
