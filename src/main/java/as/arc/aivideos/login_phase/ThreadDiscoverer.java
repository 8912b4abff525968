/*
 * Runs mDNS discovery on its own thread, repeating a service listing until the receiver's scan
 * flag turns false. Each round lists the looksgood HTTP service type for up to 300 ms, turns every
 * answer that has an address into an AsustorNas entry and passes the list to callbackDiscovered.
 * It then sleeps 500 ms before the next round. The JmDNS instance is closed once the loop ends.
 */
package as.arc.aivideos.login_phase;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.util.ArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class ThreadDiscoverer extends Thread {

	private static final String TAG = "ThreadDiscoverer";

	private IDiscoverReceiver mReceiver;
	private String mIp = null;

	JmDNS jmdns = null;
	InetAddress addr;

	public ThreadDiscoverer(IDiscoverReceiver receiver) {
		mReceiver = receiver;
	}

	public ThreadDiscoverer(IDiscoverReceiver receiver, String ip) {
		mReceiver = receiver;
		mIp = ip;
	}

	public void run() {
		Log.v(TAG, "Discovering");
		ArrayList<AsustorNas> servers = null;
		try {
			addr = InetAddress.getByName(mIp);
			Log.d(TAG, "listenForResponses: mIp = " + mIp + ",  addr = " + addr);
			// With an IP given, JmDNS binds to that address; otherwise JmDNS picks its own.
			if( mIp != null)
				jmdns = JmDNS.create(addr, "_asustor-looksgood_http._tcp.local.");			//bind to the given address
			else
				jmdns = JmDNS.create();		//default address
		} catch (BindException e) {
			servers = new ArrayList<AsustorNas>();
			Log.e(TAG, "Address address already in used");
		} catch (IOException e) {
			servers = new ArrayList<AsustorNas>();
			Log.e(TAG, "Could not send discovery request", e);
		}

		// If JmDNS creation failed, jmdns stays null and every round reports an empty list rather
		// than ending the loop.
		while(mReceiver.getScanflag()) {
			try {
				servers = listenForResponses();
			} catch (BindException e) {
				servers = new ArrayList<AsustorNas>();
				Log.e(TAG, "Address address already in used");
			} catch (IOException e) {
				servers = new ArrayList<AsustorNas>();
				Log.e(TAG, "Could not send discovery request", e);
			}
			Log.v(TAG, "addAnnouncedServers");
			// Called every round, also with an empty list, so the receiver sees the latest result
			// even when nothing answered.
			mReceiver.callbackDiscovered(servers);
			Log.v(TAG, "Discovering down" + mReceiver.getScanflag());
			SystemClock.sleep(500);
		}
		if (jmdns != null) {
			try {
				jmdns.close();
			} catch (IOException e) {
				Log.e(TAG, "Could not close mDNS", e);
			}
		}
	}

	private ArrayList<AsustorNas> listenForResponses() throws IOException {
		ArrayList<AsustorNas> servers = new ArrayList<AsustorNas>();

		if(jmdns != null){
			ServiceInfo[] infos = jmdns.list("_asustor-looksgood_http._tcp.local.", 300);
			Log.d(TAG, "asustor searched '_asustor-looksgood_http._tcp.local.' count = " + infos.length);

			for(int i = 0; i < infos.length; i++) {
				Log.d(TAG, "  server " + i + ": " + infos[i]);
				// skip services that report no address
				if (infos[i].getInetAddress() != null) {
					AsustorNas s = new AsustorNas(AsustorNas.TYPE_CONN_AVAHI);
					s.setAddressIpPort(infos[i].getInetAddress().toString().substring(1), infos[i].getPort());
					s.setServerName(infos[i].getName());
					servers.add(s);
				}
			}
		}

		return servers;
	}
}
