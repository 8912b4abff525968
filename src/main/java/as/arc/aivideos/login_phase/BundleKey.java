/*
 * Holds a bundle key name and the four login modes.
 */
package as.arc.aivideos.login_phase;

public class BundleKey {

	public final static String LOGINTYPE = "loginType";

	public static enum loginType {
		CLOUD, HOST, AUTO, DDNS
	}
}
