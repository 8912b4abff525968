/*
 * Holds the connection and login details of one saved server entry, as plain getters and setters.
 * A few fields are public and can be read or written directly as well as through their accessors.
 * The login type can be set from the enum or from a string name. The defaults are an empty
 * looksgood port, HTTPS off, a notification switch of "0" and an empty MAC address.
 */
package as.arc.aivideos.login_phase;

public class Server {
	private String show;
	private String name;
	private String account;
	private String password;
	private String ddns;
	private String cloudId;
	private String mac;
	private String descri;
	private String wanIp;
	private String serverName;

	/**
	 * Starts empty rather than null, unlike mac and the private string fields.
	 */
	public String macAddr = "";
	/**
	 * Set and returned as the same array reference, so changes a caller makes to the array show
	 * through the getter.
	 */
	public String[] ipArray;
	public String[] macArray;
	public String notifySwitch = "0";
	private boolean autoLogin;
	private boolean is_https;
	private String looksgood_port;
	
	public enum LOGINTYPE{
		CLOUD,HOSTIP,DDNS,AUTO
	}
	
	/**
	 * Stays null until one of the setLoginType overloads runs.
	 */
	public LOGINTYPE loginType;
	
	/**
	 * Only these two fields get explicit start values here; the others stay null or false until
	 * they are set.
	 */
	public Server() {
		this.looksgood_port = "";
		this.is_https = false;
	}

	public String getDDNS() {
		return ddns;
	}

	public void setDDNS(String ddns) {
		this.ddns = ddns;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getNotifySwitch() {
		return notifySwitch;
	}

	public void setNotifySwitch(String notifySwitch) {
		this.notifySwitch = notifySwitch;
	}

	public String getWanIp() {
		return wanIp;
	}

	public void setWanIp(String wanIp) {
		this.wanIp = wanIp;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getDescri() {
		return descri;
	}

	public void setDescri(String descri) {
		this.descri = descri;
	}

	public String[] getMacArray() {
		return macArray;
	}

	public void setMacArray(String[] macArray) {
		this.macArray = macArray;
	}

	public String[] getIpArray() {
		return ipArray;
	}

	public void setIpArray(String[] ipArray) {
		this.ipArray = ipArray;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isHttps() {
		return is_https;
	}

	public void setIsHttps(boolean is_https) {
		this.is_https = is_https;
	}
	
	public LOGINTYPE getLoginType() {
		return loginType;
	}

	public void setLoginType(LOGINTYPE loginType) {
		this.loginType = loginType;
	}
	
	/**
	 * Matches the string against the CLOUD and HOST names from BundleKey.loginType. HOST maps to
	 * HOSTIP, and any other value, null included, gives AUTO, so this overload never chooses DDNS.
	 * Example: "HOST" becomes HOSTIP.
	 */
	public void setLoginType(String loginType){
		if(BundleKey.loginType.CLOUD.name().equals(loginType)) setLoginType(LOGINTYPE.CLOUD);
		else if(BundleKey.loginType.HOST.name().equals(loginType)) setLoginType(LOGINTYPE.HOSTIP);
		else setLoginType(LOGINTYPE.AUTO);
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getLooksgoodPort() {
		return looksgood_port;
	}

	public void setLooksgoodPort(String looksgood_port) {
		this.looksgood_port = looksgood_port;
	}
}
