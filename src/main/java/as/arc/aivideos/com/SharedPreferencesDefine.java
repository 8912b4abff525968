/*
 * String names that come in pairs, a base name and a matching _key name, each equal to its own
 * identifier.
 */
package as.arc.aivideos.com;

public interface SharedPreferencesDefine {

	final String autologin = "autologin";
	final String autologin_key = "autologin_key";
	final String local_file = "local_file";
	final String local_file_key = "local_file_key";
	final String sort_type = "sort_type";
	final String sort_type_key = "sort_type_key";
	final String onstart_message = "onstart_message";
	final String onstart_message_key = "onstart_message_key";
}
