/*
 * Static constants plus mutable static fields that any class can read or overwrite. The int fields
 * start at -1 and the strings start empty, while arrStrTrack stays null until something assigns
 * it.
 */
package as.arc.aivideos.refplayer;

public class ChromeCastDefine {
    public final static String app_id = "YOUR_CAST_APP_ID";
    public final static String icon_url = "https://downloads.example/chromecast/postdefault.png";
    public final static String inc = "Examplecorp";
    public static String title = "";
    public static String physical_path = "";
    public static String http_file_url = "";
    public static String pq = "";
    public static int playSecond = 0;
    public static String strSubtitle = "";
    public static String[] arrStrTrack;
    public static int iSelectItem = -1;
    public static int gp_id = -1;
    public static int m_id = -1;
    public static int f_id = -1;
}
