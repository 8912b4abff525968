/*
 * Callback that receives discovered NAS lists and reports the current scan flag.
 */
package as.arc.aivideos.login_phase;

import java.util.ArrayList;

public interface IDiscoverReceiver {
	void callbackDiscovered(ArrayList<AsustorNas> nasList);

	boolean getScanflag();
}
