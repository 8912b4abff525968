/*
 * Describes one discovered NAS: its connection type, host address, port and server name.
 */
package as.arc.aivideos.login_phase;

public class AsustorNas {

    public final static int TYPE_CONN_AVAHI = 2 ;

    private String mAddress;

    private int mType;

    public AsustorNas(int type){
        mType = type ;
    }

    private String mServerName;

    private int mPort;

    public String getServerName() {
        return mServerName;
    }


    public String getHost() {
        return mAddress;
    }

    // 未设置端口时使用默认端口 8809
    public int getPort() {
        // Negative ports fall back too, e.g. setAddressIpPort(ip, -1) makes this return 8809.
        if(mPort <=0){
            return 8809 ;
        }
        return mPort;
    }

    public void setAddressIpPort(String ip , int port) {
        mAddress = ip;
        mPort = port;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public AsustorNas setServerName(String serverName) {
        mServerName = serverName;

        return this ;
    }
}
