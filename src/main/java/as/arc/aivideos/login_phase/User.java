/*
 * Keeps the host, account and session values in static fields shared by the whole process, with
 * static getters and setters over them. Every field is public, so other code may also read or
 * write a field directly. Only one set of values exists at a time, and no locking guards these
 * fields.
 */
package as.arc.aivideos.login_phase;

public class User {
	/**
	 * Numeric fields start at 0 and string fields at null until a setter or a direct write sets
	 * them.
	 */
	public static int date_format;
	public static int time_format;
	public static String model;
	public static String isAdminGroup;
	public static String hostname;
	public static String host;
	public static String hostId;
	public static String account;
	public static String password;
	public static String sid;

	/**
	 * Reads the shared field, so it returns whatever value was last set from anywhere in the
	 * process.
	 */
	public static String getHost() {
		return host;
	}

	public static void setHost(String host) {
		User.host = host;
	}
	
	public static String getHostName() {
		return hostname;
	}

	public static void setHostName(String hostname) {
		User.hostname = hostname;
	}

	public static String getAccount() {
		return account;
	}

	public static void setAccount(String account) {
		User.account = account;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		User.password = password;
	}

	public static String getSid() {
		return sid;
	}

	public static void setSid(String sid) {
		User.sid = sid;
	}
	
	public static String getIsAdminGroup() {
		return isAdminGroup;
	}

	public static void setIsAdminGroup(String isAdminGroup) {
		User.isAdminGroup = isAdminGroup;
	}
	
	public static String getModel() {
		return model;
	}

	public static void setModel(String model) {
		User.model = model;
	}
	
	public static String getHostId() {
		return hostId;
	}

	public static void setHostId(String hostId) {
		User.hostId = hostId;
	}

	public static int getDateFormat() {
		return date_format;
	}

	public static void setDateFormat(int date_format) {
		User.date_format = date_format;
	}

	public static int getTimeFormat() {
		return time_format;
	}

	public static void setTimeFormat(int time_format) {
		User.time_format = time_format;
	}
}
