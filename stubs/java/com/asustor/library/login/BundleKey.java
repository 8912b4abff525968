package com.asustor.library.login;

/**
 * Stand-in for the NAS maker's login library (not served): names used for Server.setLoginType.
 */
public class BundleKey {
	public enum loginType {
		CLOUD, HOST
	}
}
