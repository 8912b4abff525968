/*
 * Shared login constants: intent keys, numeric login modes 1 to 4, the cloud domain suffix, and
 * result and request codes.
 */
package as.arc.aivideos.login_phase;

public class Define {

    public static final String LOGIN_TYPE = "loginType";
    public static final String LOGIN_HOSTIP = "loginHostIP";
    public final static int LOGIN_CLOUD = 1;
    public final static int LOGIN_HOST = 2;
    public final static int LOGIN_AUTO = 3;
    public final static int LOGIN_EDIT = 4;
    public final static String CLOUD_WEBSITE = ".myasustor.com";

    public final static int RESULT_OK = 1;

    public final static int USE_NOTE = 2;

    public final static int REQUEST_CODE_EDIT_SERVER = 0x1;

}
