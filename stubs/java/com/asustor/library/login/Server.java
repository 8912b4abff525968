package com.asustor.library.login;

/**
 * Stand-in for the NAS maker's login library (not served): one NAS to sign in to. name is the host
 * (address, host name or cloud id), port the service port ("" for the default), forceSSL "true"/"1"
 * for https.
 */
public class Server {
	private String account;
	private String password;
	private String name;
	private String descri;
	private String serverName;
	private String loginType;
	private String cloudId;
	private String show;
	private String[] ipArray;
	private String notifySwitch;
	private String port;
	private String forceSSL;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescri(String descri) {
		this.descri = descri;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public void setIpArray(String[] ipArray) {
		this.ipArray = ipArray;
	}

	public void setNotifySwitch(String notifySwitch) {
		this.notifySwitch = notifySwitch;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getForceSSL() {
		return forceSSL;
	}

	public void setForceSSL(String forceSSL) {
		this.forceSSL = forceSSL;
	}
}
