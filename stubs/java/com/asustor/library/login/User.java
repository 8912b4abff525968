package com.asustor.library.login;

/**
 * Stand-in for the NAS maker's login library (not served): the signed-in user of the current
 * session. LoginTool fills it; the app reads account, password, sid and the server name.
 */
public class User {
	public static String account;
	public static String password;
	public static String sid;
	private static String serverName;

	public static String getServerName() {
		return serverName;
	}

	public static void setServerName(String name) {
		serverName = name;
	}
}
