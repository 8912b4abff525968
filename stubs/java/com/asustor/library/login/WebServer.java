package com.asustor.library.login;

/**
 * Stand-in for the NAS maker's login library (not served): the address of the NAS of the current
 * session, as "http(s)://host:port". LoginTool sets it.
 */
public class WebServer {
	private static String ipUrl;

	public static String getIpUrl() {
		return ipUrl;
	}

	public static void setIpUrl(String url) {
		ipUrl = url;
	}
}
