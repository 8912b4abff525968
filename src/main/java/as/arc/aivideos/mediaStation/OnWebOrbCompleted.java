/*
 * Single-method callback receiving a server string, a port number, an integer sid and an rid
 * string.
 */
package as.arc.aivideos.mediaStation;

public interface OnWebOrbCompleted {
	
	public void OnWebOrbCompleted(String auth_server, int port,int sid, String rid);

}
