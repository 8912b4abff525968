/*
 * Turns each received broadcast into a call on the listener given at construction, reading the
 * original and mapped ports from the int extras "key" and "value", with -1 for either one that is
 * missing.
 */
package as.arc.aivideos.login_phase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class P2PMappingReceiver extends BroadcastReceiver{

	private IP2PMappingListener mListener;
	
	public P2PMappingReceiver(IP2PMappingListener l){
		mListener = l;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			if(mListener != null){
				int port = intent.getIntExtra("key", -1);
				int mappedPort = intent.getIntExtra("value", -1);
				mListener.onMapped(port, mappedPort);
			}
		}
	}

}
