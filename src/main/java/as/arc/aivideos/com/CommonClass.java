/*
 * Static helpers shared by the app's screens: building request URLs for the media station from its
 * stored host, port and session id, and formatting times, sizes and dates. They also launch
 * playback in an external player, a local player or a Cast receiver, and start the app's other
 * screens with the extras those screens read. Several members are shared mutable state: the bound
 * event service, the external player package chosen by isMXplayerInstalled, the placeholder image
 * folder and the list of download threads. The logout helpers reset that state, so VideoPlay
 * relies on isMXplayerInstalled having run first to pick the right package.
 */
package as.arc.aivideos.com;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.CastRemoteActivity;
import as.arc.aivideos.ConverterActivity;
import as.arc.aivideos.CustomCollectionActivity;
import as.arc.aivideos.DownLoadSambaActivity;
import as.arc.aivideos.FavorActivity;
import as.arc.aivideos.FolderActivity;
import as.arc.aivideos.GlobeSearchActivity;
import as.arc.aivideos.HistActivity;
import as.arc.aivideos.HomeVideoActivity;
import as.arc.aivideos.LibVLCActivity;
import as.arc.aivideos.MovieActivity;
import as.arc.aivideos.PlayListActivity;
import as.arc.aivideos.PlayListAddActivity;
import as.arc.aivideos.PlayerPreviewActivity;
import as.arc.aivideos.R;
import as.arc.aivideos.RecordActivity;
import as.arc.aivideos.SearchMediaControlActivity;
import as.arc.aivideos.SearchShareLinkFileActivity;
import as.arc.aivideos.ShareLinkActivity;
import as.arc.aivideos.ShareLinkAddActivity;
import as.arc.aivideos.TVSeriesActivity;
import as.arc.aivideos.TVSeriesListActivity;
import as.arc.aivideos.VersionActivity;
import as.arc.aivideos.VideoDetailActivity;
import as.arc.aivideos.VideoIndexDetialActivity;
import as.arc.aivideos.adapter.LeftBannerAdapter;
import as.arc.aivideos.adapter.SingleChoiceAdapter;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.item.TabItem;
import as.arc.aivideos.item.TabItemFavor;
import as.arc.aivideos.login_phase.ServerListExtension;
import as.arc.aivideos.mediaStation.MediaStationDefine;
import as.arc.aivideos.mediaStation.OnHttpTaskCompleted;
import as.arc.aivideos.mediaStation.ServiceGetEvent;
import as.arc.aivideos.refplayer.ChromeCastDefine;
import as.arc.aivideos.refplayer.browser.VideoProvider;

import bravivex.cast.VideoCastManager;
import bravivex.cast.exceptions.NoConnectionException;
import bravivex.cast.exceptions.TransientNetworkDisconnectionException;

import com.asustor.library.login.LoginTool;
import com.asustor.ui.TypeApp;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.passcodelock.AppLockManager;

public class CommonClass {
    public final static String strPackage = "as.arc.aivideos";
    public final static String strVideoforGetFile = "iso";
    public final static String str_empty_file_name = "image_not_found.jpg";
    public final static String str_empty_file_name_land = "image_not_found_land.jpg";
    /**
     * Folder prefix under which getFileFromDrawable writes the two placeholder images; localLogout
     * resets it to empty.
     */
    public static String str_file_url = "";

    public static boolean booRefreshGrid = false;

    /**
     * Stays null until the bind started by startGetEvent connects. It keeps its last value after a
     * disconnect, because onServiceDisconnected does nothing.
     */
    public static ServiceGetEvent serviceGetEvent;
    /**
     * Shared by startGetEvent to bind and by the logout paths to unbind. The same instance must be
     * passed to both calls, or unbinding does not match the binding.
     */
    public static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder class, so this works only for a
            // service in the same process.
            serviceGetEvent = ((ServiceGetEvent.ServiceGetBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * Package and activity that VideoPlay sends its intent to. They start at the free-edition
     * values, and isMXplayerInstalled replaces them when only the other edition is installed.
     */
    private static String MXVP_PRO_CURRENT = "com.mxtech.videoplayer.ad";
    private static String MXVP_PLAYBACK_CLASS_CURRENT = "com.mxtech.videoplayer.ad.ActivityScreen";

    public static HashMap hashMapCache;
    public static String temp_filename;
    public static int temp_last_second;

    /**
     * Lower-case extensions, meant to be compared with the output of getFileSubName, which also
     * lower-cases.
     */
    public static final String[] arrStringMxplayerSupportType = {
            "avi",
            "flv",
            "mov",
            "mp4",
            "mkv",
            "mka",
            "ts",
            "mpg",
            "mpeg",
            "ra",
            "ram",
            "rm",
            "rv",
            "rmvb",
            "m2ts",
            "mts",
            "3gp",
            "divx",
            "f4v",
            "vob",
            "wmv",
            "xvid",
            "webm",
            "iso"
    };

    public final static String[] arrStringImageSupportType = {
            "jpg",
            "jpeg",
            "png",
            "bmp"
    };

    /**
     * Extensions listed here are checked by callers before casting; the matching is on lower-case
     * extension only.
     */
    public final static String[] arrStrChromecastNotSupportType = {
            "flv",
            "ts"
    };

    public final static String[] arrStrAirplaySupportType = {
            "mp4",
            "mov",
            "3gp",
            "mgv"
    };

    /**
     * Formats the current time in the device's default time zone and locale.
     */
    public static String getTime() {
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(curDate);
    }

    /**
     * Takes epoch milliseconds, not seconds; getDayTimeFromSecond is the variant for seconds.
     */
    public static String getDate(long time) {
        Date curDate = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(curDate);
    }

    public static String get_str_smb_url(Context mContext) {
        return "smb://" + MediaStationDefine.gethost(mContext).split(":")[0];
    }

    public static String get_str_http_url(Context mContext) {
        return (MediaStationDefine.gethttps(mContext) ? "https://" : "http://") +
                MediaStationDefine.gethost(mContext).split(":")[0] + ":";
    }

    /**
     * Uses the station's default port, as returned by getDefaultPortCheck, and delegates to the
     * four-argument form.
     */
    public static String get_file_http_url(Context mContext, String service, String imageUrl) {
        return get_file_http_url(mContext, MediaStationDefine.getDefaultPortCheck(mContext), service, imageUrl);
    }

    public static String get_file_http_url(Context mContext, String port, String service, String imageUrl) {
        return get_str_http_url(mContext) + port + "/api/system?act=get_file&sid="
                + MediaStationDefine.getsid(mContext) + "&service=" + service + "&path=" + get_allowed_uri(imageUrl);
    }

    /**
     * Uri.encode percent-encodes every character not in the allowed set. Slashes and '%' pass
     * through unchanged, so a path keeps its structure and already-encoded sequences are not
     * encoded twice.
     */
    public static String get_allowed_uri(String fileUrl) {
        String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
        return Uri.encode(fileUrl, ALLOWED_URI_CHARS);
    }

    /**
     * Always uses plain http whatever the HTTPS setting. The encoded path is appended right after
     * the port, so it must begin with "/".
     */
    public static String get_file_http_subtitle(Context mContext, String fileUrl, String port) {
        String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
        return "http://" + MediaStationDefine.gethost(mContext).split(":")[0] + ":" + port + Uri.encode(fileUrl, ALLOWED_URI_CHARS);
    }

    /**
     * Uses the default locale explicitly; the output pattern matches getTime.
     */
    public static String getDateTimeForSql(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Runs only when no lock exists yet, so repeated calls from several screens do not reinstall
     * it.
     */
    public static void setAppLock(Application application) {
        if (AppLockManager.getInstance().getCurrentAppLock() == null) {

            AppLockManager.getInstance().enableDefaultAppLockIfAvailable(application);

            // Activities are matched by simple class name; the launch page stays reachable without
            // a passcode.
            String[] disableLockActs = {"LaunchPageActivity"};
            AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(disableLockActs);
        }
    }

    /**
     * Both the preference file name and the key include the app's version name. The note therefore
     * appears once per installed version, and is then skipped because the key exists.
     */
    public static void setUseNote(Activity activity, Class noteActivity) {
        SharedPreferences settings = activity.getSharedPreferences(get_onstart_message(activity, false), Context.MODE_PRIVATE);
        if (!settings.contains(get_onstart_message(activity, true))) {
            SharedPreferences.Editor preEdt = settings.edit();
            // Only the key's presence is checked later; the stored value is never read here.
            preEdt.putString(get_onstart_message(activity, true), "2.4.2");
            preEdt.apply();

            Intent intent = new Intent(activity, noteActivity);
            activity.startActivityForResult(intent, 2);

        }
    }

    /**
     * Exactly one file goes straight to the add screen with sl_type 1. Any other count, including
     * zero, goes to the file picker screen with every id and path.
     */
    public static void addShareLinkByMedia(Context mContext, int gp_id, int m_id, int[] f_id, String[] path) {
        if (f_id.length == 1) {
            Intent intent = new Intent(mContext, ShareLinkAddActivity.class);
            Bundle bundle = new Bundle();

            bundle.putInt("sl_type", 1);
            bundle.putInt("gp_id", gp_id);
            bundle.putInt("m_id", m_id);
            bundle.putBoolean("is_add", true);
            // Sends the single id as a bracketed list, for example id 42 becomes "[42]".
            bundle.putString("files", "[" + f_id[0] + "]");

            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, SearchShareLinkFileActivity.class);
            Bundle bundle = new Bundle();

            bundle.putInt("gp_id", gp_id);
            bundle.putInt("m_id", m_id);
            bundle.putIntArray("f_id", f_id);
            bundle.putStringArray("path", path);

            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * Playlist share links use sl_type 0, against 1 for media share links.
     */
    public static void addShareLinkByPlayList(Context mContext, int pl_id) {
        Intent intent = new Intent(mContext, ShareLinkAddActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("sl_type", 0);
        bundle.putInt("pl_id", pl_id);
        bundle.putBoolean("is_add", true);

        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * For version "3.0.1" it returns "onstart_message3.0.1", or "onstart_message_key3.0.1" when
     * get_key is true. If the package lookup fails, the version part is empty.
     */
    public static String get_onstart_message(Context mContext, boolean get_key) {
        String appVersion = "";
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return (get_key ? "onstart_message_key" : "onstart_message") + appVersion;
    }

    /**
     * An empty array throws ArrayIndexOutOfBoundsException.
     */
    public static String get_last_element(String[] arr) {
        return arr[arr.length - 1];
    }

    public static void setImageViewBackgroundByResource(ImageView imageView, int positive, int negative, boolean bool) {
        if (bool)
            imageView.setImageResource(positive);
        else
            imageView.setImageResource(negative);
    }

    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Drawable drawable) {
        // View.setBackground exists from API 16; this branch uses it from API 17 up, and older
        // levels call the deprecated setter.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            view.setBackground(drawable);
        else
            view.setBackgroundDrawable(drawable);
        // Forces a redraw so the new background shows at once.
        view.invalidate();
    }

    @SuppressWarnings("deprecation")
    public static Drawable getViewDrawable(Context mContext, int id) {
        // Context.getDrawable was added in API 21; older levels go through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return mContext.getDrawable(id);
        else
            return mContext.getResources().getDrawable(id);
    }

    /**
     * StateListDrawable picks the first state set that matches. The empty set matches everything,
     * so it has to be added last, or the pressed and focused images would never show.
     */
    public static void setViewImageDrawable(ImageView imageView, Drawable state_pressed, Drawable state_normal) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, state_pressed);
        states.addState(new int[]{android.R.attr.state_focused}, state_pressed);
        states.addState(new int[]{}, state_normal);
        imageView.setImageDrawable(states);
    }

    /**
     * The object must be a List of Maps, or the unchecked cast fails with ClassCastException when
     * the list is used. Each map yields the value of the entry visited last, which is its only
     * value when the map has one entry.
     */
    public static String[] getFillterArrayString(Object object) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) object;
        String[] arrStr = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            for (Map.Entry<String, Object> mapEntry : list.get(i).entrySet()) {
                // A null value throws NullPointerException here.
                arrStr[i] = mapEntry.getValue().toString();
            }
        }

        return arrStr;
    }

    /**
     * For "1,2,3" and "2" it returns true. Matching is exact with no trimming, so "1, 2" does not
     * contain "2". A null str throws at split.
     */
    public static Boolean isStringInArrayByComma(String str, String value) {
        if (!"".equals(str)) {
            String[] arrStr = str.split(",");
            for (String strByArray : arrStr) {
                if (strByArray.equals(value))
                    return true;
            }
        }
        return false;
    }

    /**
     * A null element throws NullPointerException on unboxing; the same holds for the Integer
     * conversions below.
     */
    public static boolean[] toPrimitiveArray(final List<Boolean> booleanList) {
        final boolean[] primitives = new boolean[booleanList.size()];
        int index = 0;
        for (Boolean object : booleanList) {
            primitives[index++] = object;
        }
        return primitives;
    }

    public static int[] toPrimitiveArrayInt(List<Integer> list) {
        final int[] ret = new int[list.size()];
        int i = 0;
        for (final Integer e : list)
            ret[i++] = e;
        return ret;
    }

    public static Integer[] intArrayToIntArray(int[] src) {
        Integer[] dst = new Integer[src.length];
        int i = 0;
        for (final int c : src)
            dst[i++] = Integer.valueOf(c);
        return dst;
    }

    public static int[] intArrayToIntArray(Integer[] src) {
        int[] dst = new int[src.length];
        int i = 0;
        for (final Integer c : src)
            dst[i++] = c.intValue();
        return dst;
    }

    /**
     * Rows may differ in length; each output row is sized to its source row.
     */
    public static int[][] IntegerArraytoIntArray(List<Integer[]> rows) {
        int[][] data = new int[rows.size()][];
        for (int i = 0; i < data.length; ++i) {
            data[i] = new int[rows.get(i).length];
            for (int j = 0; j < rows.get(i).length; ++j)
                data[i][j] = rows.get(i)[j];
        }

        return data;
    }

    /**
     * For "a,b" and tag "f_id" this builds " and f_id IN (  "a" ,  "b"  )", with each value in
     * double quotes. An empty string gives "" so callers can append the result without checking.
     */
    public static String getSqlIn(String str, String tag) {
        if ("".equals(str)) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder(" and ");
            sb.append(tag);
            sb.append(" IN ( ");

            String[] arrStr = str.split(",");
            for (String temp : arrStr) {
                sb.append(" \"" + temp + "\" , ");
            }
            // After the loop the builder ends in ", " plus a space. Deleting from length-2 to
            // length-1 removes only the last comma and leaves the spaces.
            sb.delete(sb.length() - 2, sb.length() - 1);
            sb.append(" )");

            return sb.toString();
        }
    }

    /**
     * Freezes the screen in its current orientation, reversed or not, so a rotation during loading
     * does not recreate the activity. Orientations other than portrait and landscape leave the
     * request unchanged.
     */
    public static void lockOrientation(Activity activity) {
        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Below API 8 the display rotation cannot be read, so only the plain orientation
                // is requested.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                }
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // In portrait, rotations of 90 or 180 degrees map to reverse portrait and all
                // others to normal portrait.
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                }
                rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    /**
     * Shows the dialog first and then locks. Pair it with unlockOrientation(activity, dialog),
     * which dismisses and releases.
     */
    public static void lockOrientation(Activity activity, ProgressDialog videoLoading, String message) {
        videoLoading.setMessage(message);
        videoLoading.show();
        lockOrientation(activity);
    }

    /**
     * Hands orientation back to the user's rotation setting, undoing lockOrientation.
     */
    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    public static void unlockOrientation(Activity activity, ProgressDialog videoLoading) {
        videoLoading.dismiss();
        unlockOrientation(activity);
    }

    /**
     * Plays without subtitles, using decode mode 2, through the six-argument form.
     */
    public static void VideoPlay(Activity activity, String http_file_url, int position, int ResultCode) {
        VideoPlay(activity, http_file_url, new Uri[]{}, 2, position, ResultCode);
    }

    public static void VideoPlay(Activity activity, String http_file_url, Uri[] arrUri, int position, int ResultCode) {
        VideoPlay(activity, http_file_url, arrUri, 2, position, ResultCode);
    }

    /**
     * Starts the external player chosen by isMXplayerInstalled. The result comes back to the
     * activity's onActivityResult under ResultCode. If that package is not installed,
     * startActivityForResult throws ActivityNotFoundException.
     */
    public static void VideoPlay(Activity activity, String http_file_url, Uri[] arrUri, int decode, int position, int ResultCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Parcelable[] arrParcelables = new Parcelable[arrUri.length];
        for (int i = 0; i < arrUri.length; i++) {
            arrParcelables[i] = arrUri[i];
        }
        // The subtitle extra is left out entirely when there are no subtitle URIs, rather than
        // sent as an empty array.
        if (arrParcelables.length > 0)
            intent.putExtra("subs", arrParcelables);
        // The player reads this extra as a byte, so the int is narrowed. Values above 127 would
        // wrap.
        intent.putExtra("decode_mode", (byte) decode);
        // Asks the player to return a result, such as the last position, to the caller.
        intent.putExtra("return_result", true);
        intent.putExtra("video_list", new Parcelable[0]);
        if (position != 0) // set a non zero position in milliseconds if
            // required
            intent.putExtra("position", position);
        intent.putExtra("headers", new String[]{"User-Agent", "MX Player Caller App/1.0", "Extra-Header", "911"});
        intent.setDataAndType(Uri.parse(http_file_url), "application/*");

        // Both package and class are set, so the system does not show a chooser.
        intent.setPackage(MXVP_PRO_CURRENT);
        intent.setClassName(MXVP_PRO_CURRENT, MXVP_PLAYBACK_CLASS_CURRENT);

        activity.startActivityForResult(intent, ResultCode);
    }

    public static void VideoPlayNoSubTitle(Activity activity, String http_file_url, int ResultCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(http_file_url));
        intent.setDataAndType(Uri.parse(http_file_url), "video/*");
        // With no video app on the phone, the app's own player plays it (the caller's return path stays).
        if (intent.resolveActivity(activity.getPackageManager()) == null)
            intent = new Intent(activity, LibVLCActivity.class).putExtra("http_file_url", http_file_url).putExtra("subtitle", "");
        activity.startActivityForResult(intent, ResultCode);
    }

    /**
     * Hands a local file to any installed video app without waiting for a result.
     */
    public static void LocalVideoPlay(Activity activity, String http_file_url) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File newFile = new File(http_file_url.replaceFirst("^file://", ""));
            // The authority must match the provider declared for this package, or getUriForFile
            // throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(activity, strPackage + ".fileprovider", newFile);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setDataAndType(uri, "video/*");
            // Without this grant the receiving app cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(http_file_url));
            intent.setDataAndType(Uri.parse(http_file_url), "video/*");
            activity.startActivity(intent);
        }
    }

    /**
     * Matches on the fully qualified class name of each running service.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service without a cap.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The context must be an Activity, because of the cast. Binding happens only when isBind is
     * true and the service is not already running.
     */
    public static void startGetEvent(Context mContext, boolean isBind) {
        if (isBind && !isServiceRunning(ServiceGetEvent.class, (Activity) mContext)) {
            if (!isServiceRunning(ServiceGetEvent.class, (Activity) mContext)) {

                // Binding through the application context keeps the connection alive after the
                // calling activity is destroyed. BIND_AUTO_CREATE starts the service if needed.
                Intent intent = new Intent(mContext.getApplicationContext(), ServiceGetEvent.class);
                mContext.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Input is in milliseconds: 3723000 gives hour 1, minute 2, second 3, shown as "01:02:03".
     * Hours above 99 widen the first field.
     */
    public static String getVideoTimeFormat(int last_second) {
        int hour = last_second / (1000 * 60 * 60);
        int minute = (last_second % (1000 * 60 * 60)) / (1000 * 60);
        int second = ((last_second % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
        return String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
    }

    /**
     * Uses 1024-based units. Values under 1024, including negatives, print as plain bytes, for
     * example "512 B".
     */
    public static String getFileSizeFormat(long bytes) {
        int unit = 1024;
        if (bytes < unit)
            return bytes + " B";
        // The exponent is the integer part of log base 1024. For 1536 it is 1, giving prefix 'K'
        // and "1.5 KB". For 5 GiB it is 3, giving "5.0 GB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        char pre = ("KMGTPE").charAt(exp - 1);
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * With fromLooksgood true the value is taken as seconds and multiplied by 1000, so 90 becomes
     * 90000 ms. Otherwise it is used as milliseconds.
     */
    public static String getDateTimeFromSecond(Long seconds, Boolean fromLooksgood) {
        seconds = fromLooksgood ? seconds * 1000 : seconds;
        Date date = new Date(seconds);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static String getDayTimeFromSecond(int accessTime) {
        // The 1000L keeps the product in long. An int product would overflow once accessTime
        // passes about 2.1 million seconds.
        Date date = new Date(accessTime * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Guesses the date layout from the string itself and returns epoch seconds, or 0 when parsing
     * fails. Other errors, such as a non-numeric part, a missing part or a null input, propagate
     * as runtime exceptions.
     */
    public static Long getSecondFromString(String access_time) {
        Long val = (long) 0;
        try {
            // The first separator found wins, in this order. For "2015/03/12 10:30" the separator
            // is "/".
            String[] arrStrFormat = {
                    "/",
                    ".",
                    "-"
            };
            String strFormat = "";
            for (String str : arrStrFormat) {
                if (access_time.contains(str)) {
                    strFormat = str;
                    break;
                }
            }
            String[] strDate = access_time.split(" ");
            String[] arrStrDate = strDate[0].split(strFormat);
            // split takes a regular expression, and a bare "." would match every character, so the
            // dot is split again escaped.
            if (".".equals(strFormat))
                arrStrDate = strDate[0].split("\\.");
            // A four-character first part means year first. Then a middle value above 12 must be
            // the day, so day comes before month; for example "2015/25/03" gives "yyyy/dd/MM".
            // Otherwise the first part is tested the same way, so "25/03/2015" gives "dd/MM/yyyy".
            Boolean bFrontYear = arrStrDate[0].length() == 4;
            Boolean bFrontMonth = true; // month/date

            if (bFrontYear)
                bFrontMonth = (Integer.valueOf(arrStrDate[1]) > 12 ? false : true);
            else
                bFrontMonth = (Integer.valueOf(arrStrDate[0]) > 12 ? false : true);

            String strFinal = "";
            if (bFrontYear)
                strFinal = bFrontMonth ?
                        "yyyy" + strFormat + "MM" + strFormat + "dd" :
                        "yyyy" + strFormat + "dd" + strFormat + "MM";
            else
                strFinal = bFrontMonth ?
                        "MM" + strFormat + "dd" + strFormat + "yyyy" :
                        "dd" + strFormat + "MM" + strFormat + "yyyy";
            // Three space-separated parts mean an AM or PM marker between date and time, as in
            // "03/25/2015 PM 10:30". Locale.US below makes the marker parse as AM or PM.
            if (strDate.length == 3)
                strFinal += " a";
            strFinal += " hh:mm";
            // "hh" is the 12-hour field, combined with the optional marker.
            val = new SimpleDateFormat(strFinal, Locale.US).parse(access_time).getTime() / 1000;
        } catch (ParseException e) {
        }

        return val;
    }

    /**
     * Input is in seconds: 3725 gives "01:02:05".
     */
    public static String getVideoLengthFromSecond(int seconds) {
        int hour = seconds / 3600;
        int minute = (seconds % 3600) / 60;
        int second = (seconds % 3600) % 60;

        return String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
    }

    /**
     * Reverses getVideoLengthFromSecond, so "01:02:05" gives 3725. The string needs three
     * colon-separated numeric parts, or it throws.
     */
    public static int getVideoLengthFromString(String str) {
        String[] arr = str.split(":");
        return Integer.valueOf(arr[0]) * 3600 +
                Integer.valueOf(arr[1]) * 60 +
                Integer.valueOf(arr[2]);
    }

    /**
     * Returns the text after the last "/", or the whole string when it has no slash.
     */
    public static String getFileName(String str) {
        String[] arr = str.split("/");
        return arr[arr.length - 1];
    }

    /**
     * "Movie.MKV" gives "mkv". A name with no dot gives the whole name in lower case.
     */
    public static String getFileSubName(String str) {
        String[] arr = str.split("\\.");
        return arr[arr.length - 1].toLowerCase();
    }

    /**
     * "/a/b/c/d" with level 1 gives "/a/b/c", and with level 2 gives "/a/b". Index 0 is skipped
     * because a leading slash leaves an empty first element.
     */
    public static String getBackFolder(String str, int level) {
        String[] arr = str.split("/");
        String rtn = "";
        for (int i = 1; i < arr.length - level; i++) {
            rtn += "/" + arr[i];
        }

        // Going up past the top leaves an empty result, which becomes the root "/".
        rtn = "".equals(rtn) ? "/" : rtn;
        return rtn;
    }

    /**
     * Collects the path of each entry in msg.subtitle that has one. On a JSON error it returns the
     * paths gathered up to that point.
     */
    public static String[] getTitleFromPath(JSONObject jSONObject) {
        List<String> lisStr = new ArrayList<>();
        try {
            for (int i = 0; i < jSONObject.getJSONObject("msg").getJSONArray("subtitle").length(); i++) {
                if (jSONObject.getJSONObject("msg").getJSONArray("subtitle").getJSONObject(i).has("path")) {
                    lisStr.add(jSONObject.getJSONObject("msg").getJSONArray("subtitle").getJSONObject(i).get("path").toString());
                }
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        String[] arrStringSubtitle = new String[lisStr.size()];
        arrStringSubtitle = lisStr.toArray(arrStringSubtitle);

        return arrStringSubtitle;
    }

    /**
     * Turns each subtitle path into a full http URL. An entry without a path key adds an empty Uri
     * so later entries keep their index. An entry whose path is empty is skipped.
     */
    public static Uri[] getTitleUriFromPath(Context mContext, JSONObject jSONObject, String port) {
        List<Uri> lisUri = new ArrayList<>();
        try {
            for (int i = 0; i < jSONObject.getJSONObject("msg").getJSONArray("subtitle").length(); i++) {
                if (jSONObject.getJSONObject("msg").getJSONArray("subtitle").getJSONObject(i).has("path")) {
                    if (!"".equals(jSONObject.getJSONObject("msg").getJSONArray("subtitle").getJSONObject(i).get("path").toString())) {
                        Uri uri = Uri.parse(get_file_http_subtitle(mContext, jSONObject.getJSONObject("msg").getJSONArray("subtitle").getJSONObject(i).get("path").toString(), port));
                        lisUri.add(uri);
                    }
                } else {
                    Uri uri = Uri.parse("");
                    lisUri.add(uri);
                }
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        Uri[] arrStringSubtitle = new Uri[lisUri.size()];
        arrStringSubtitle = lisUri.toArray(arrStringSubtitle);

        return arrStringSubtitle;
    }

    /**
     * Same URLs as getTitleUriFromPath but as strings. Entries without a path and entries with an
     * empty path are both skipped, so the array can be shorter than the JSON array.
     */
    public static String[] getTitleStrFromPath(Context mContext, JSONObject jSONObject, String port) {
        List<String> lisStr = new ArrayList<>();
        try {
            for (int i = 0; i < jSONObject.getJSONObject("msg").getJSONArray("subtitle").length(); i++) {
                if (jSONObject.getJSONObject("msg").getJSONArray("subtitle").getJSONObject(i).has("path") && !"".equals(jSONObject.getJSONObject("msg").getJSONArray("subtitle").getJSONObject(i).get("path").toString())) {
                    String str = get_file_http_subtitle(mContext, jSONObject.getJSONObject("msg").getJSONArray("subtitle").getJSONObject(i).get("path").toString(), port);
                    lisStr.add(str);
                }
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        String[] arrStringSubtitle = new String[lisStr.size()];
        arrStringSubtitle = lisStr.toArray(arrStringSubtitle);

        return arrStringSubtitle;
    }

    @SuppressWarnings("deprecation")
    public static void getFileFromDrawable(Activity activity) {
        // Both placeholder files are deleted and rewritten on each call, so they always reflect
        // the current drawable.
        File file = new File(str_file_url + str_empty_file_name);
        File file_land = new File(str_file_url + str_empty_file_name_land);
        try {
            file.delete();
            file_land.delete();

            File imageDirectory = new File(str_file_url);
            // have the object build the directory structure, if needed.
            if (!imageDirectory.exists()) {
                imageDirectory.mkdirs();
            }

            Drawable oDrawable = getViewDrawable(activity, R.drawable.sidemenu_tv_recording);
            // The drawable must decode as a bitmap; any other drawable type fails here with
            // ClassCastException.
            BitmapDrawable BD = (BitmapDrawable) oDrawable;
            Bitmap bm = BD.getBitmap();
            FileOutputStream outStream;
            outStream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();

            oDrawable = getViewDrawable(activity, R.drawable.sidemenu_tv_recording);
            BD = (BitmapDrawable) oDrawable;
            bm = BD.getBitmap();
            outStream = new FileOutputStream(file_land);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", e.getMessage());
        } catch (IOException e) {
            Log.e("CommonClass IOException", e.getMessage());
        }
    }

    /**
     * Shows the loading dialog with orientation locked, then releases both after millSec
     * milliseconds.
     */
    public static void stopAWhile(final Activity activity, final ProgressDialog loading, final int millSec) {
        lockOrientation(activity, loading, activity.getResources().getString(R.string.LOADING));
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                unlockOrientation(activity, loading);
            }
        }, millSec);
    }

    /**
     * Converts the width from pixels to dp. A 1080-pixel screen at density 3.0 is 360 dp and
     * passes the 360 dp threshold.
     */
    public static boolean is_screen_width_xlarge(Activity activity) {
        // get the display dimensions
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // calculate the dp of your screen
        float screen_density = activity.getResources().getDisplayMetrics().density;
        int screen_dp_width = Math.round(outMetrics.widthPixels / screen_density);

        return screen_dp_width >= 360;
    }

    /**
     * Subtracts 12 pixels, then divides by the column count from Utilities.getLines. For 1080
     * pixels and 3 columns that is 356. Integer division already truncates, and a column count of
     * 0 throws ArithmeticException.
     */
    public static int get_grid_cell_width(Context mContext) {
        return Math.round((getScreenWidth((Activity) mContext) - 12) / get_grid_cell_col_num(mContext));
    }

    public static int get_grid_cell_col_num(Context mContext) {
        return Utilities.getInstance(mContext).getLines();
    }

    /**
     * Sums the first position entries, then scales them. With {10, 20, 30}, position 2 and density
     * 2.0 the result is 60.
     */
    public static int getDp(Context context, int[] input, int position) {
        int isum = 0;
        for (int i = 0; i < position; i++)
            isum += input[i];
        return getDp(context, isum);
    }

    public static int getDp(Context context, int input) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero, so 15 at density 1.5 gives 22.
        return (int) (input * scale);
    }

    /**
     * Takes a fraction of the shorter side so the size is the same in either orientation. A 1080
     * by 1920 screen with 1/3 gives 360 pixels.
     */
    public static int getDpByPercentage(Activity activity, int numerator, int denominator) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Integer arithmetic divides before Math.round, so the fraction is already truncated.
        return Math.round(( (outMetrics.widthPixels > outMetrics.heightPixels ? outMetrics.heightPixels : outMetrics.widthPixels)  * numerator) / denominator);
    }

    /**
     * Same as above, but the caller picks height or width instead of the shorter side.
     */
    public static int getDpByPercentage(Activity activity, boolean isHeight, int numerator, int denominator) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return Math.round(( (isHeight ? outMetrics.heightPixels : outMetrics.widthPixels) * numerator) / denominator);
    }

    public static int getTabHostWidthDp(Activity activity, int tabwidget_count, int tabwidget_width) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Adds one tab width per tab beyond the first to the longer side, then scales by density.
        // For 3 tabs of 100, a longer side of 1920 and density 2 this gives 4240.
        return Math.round(((tabwidget_count - 1) * tabwidget_width +
                (outMetrics.widthPixels > outMetrics.heightPixels ? outMetrics.widthPixels : outMetrics.heightPixels)) * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Keeps split characters from each end around "...". ("abcdefghij", 6, 2) gives "ab...ij". A
     * split larger than the length throws.
     */
    public static String getSplitString(String str, int allowMaxLength, int split) {
        if (str.length() > allowMaxLength) {
            int length = str.length();
            String shortened = str.substring(0, split);
            shortened += "...";
            shortened += str.substring(length - split, length);
            return shortened;
        }

        return str;
    }

    /**
     * Replaces the last character with "]", so "[1,2," becomes "[1,2]". A one-character string
     * gets "]" appended, so "[" becomes "[]".
     */
    public static String getBrackets(String str) {
        str = str.length() > 1 ? str.substring(0, str.length() - 1) : str;
        str += "]";
        return str;
    }

    /**
     * Accepts either this package's process or one named with an extra "s".
     */
    public static boolean isAppRunning(Context activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningProcInfo = activityManager.getRunningAppProcesses();
        for (int i = 0; i < runningProcInfo.size(); i++) {
            if (runningProcInfo.get(i).processName.equals(CommonClass.strPackage)
                    || runningProcInfo.get(i).processName.equals(CommonClass.strPackage + "s")) {
                return true;
            }
        }
        return false;
    }

    /**
     * uri is a package name; the lookup throws NameNotFoundException when that package is absent.
     */
    public static boolean isAppInstalled(Activity activity, String uri) {
        PackageManager packageManager = activity.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Besides answering, this sets the static package and class that VideoPlay targets. The free
     * edition is checked first and wins when both are installed.
     */
    public static boolean isMXplayerInstalled(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
            MXVP_PRO_CURRENT = "com.mxtech.videoplayer.ad";
            MXVP_PLAYBACK_CLASS_CURRENT = "com.mxtech.videoplayer.ad.ActivityScreen";
            return true;
        } catch (NameNotFoundException e) {
            try {
                // The paid edition keeps its playback activity under a different class path from
                // the free one.
                pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
                MXVP_PRO_CURRENT = "com.mxtech.videoplayer.pro";
                MXVP_PLAYBACK_CLASS_CURRENT = "com.mxtech.videoplayer.ActivityScreen";
                return true;
            } catch (NameNotFoundException e2) {
                return false;
            }
        }
    }

    /**
     * Fills in place and returns the same array for chaining.
     */
    public static boolean[] fillBooleanArray(boolean[] arrBoo, boolean boo) {
        for (int i = 0; i < arrBoo.length; i++)
            arrBoo[i] = boo;
        return arrBoo;
    }

    /**
     * Counts entries equal to boo; with true it gives the number of checked items.
     */
    public static int getBooleanArrayCheck(boolean[] arrBoo, boolean boo) {
        int count = 0;
        for (int i = 0; i < arrBoo.length; i++)
            if (arrBoo[i] == boo)
                count++;
        return count;
    }


    /**
     * Routes the hardware menu key to the top layout's right-image handler.
     */
    public static void handleKeycodeMenu(final View view, final TopLayoutOnClick topLayoutOnClick) {
        // A view must be focusable in touch mode to receive key events when the user is not
        // navigating with keys.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts on key release and only for the first, unrepeated event, so a held key
                // fires once. Returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    topLayoutOnClick.rightImageOnclick(view);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * {1, 2} merged with {3} gives {1, 2, 3}. Indexes past the first array read from the second,
     * shifted by its length.
     */
    public static byte[] mergeByteArray(byte[] one, byte[] two) {
        byte[] combined = new byte[one.length + two.length];

        for (int i = 0; i < combined.length; ++i) {
            combined[i] = i < one.length ? one[i] : two[i - one.length];
        }
        return combined;
    }

    public static String[] sortPq(String[] arr) {
        String[] val = new String[arr.length];
        // Arrays.asList is a view backed by arr, so sorting it also reorders the caller's array.
        // The result is then copied into a new array.
        List<String> arrayList = Arrays.asList(arr);
        Collections.sort(arrayList,
                new looksgoodComparator(
                        looksgoodComparator.sort_for.pq,
                        ProcessType.pq));
        for (int i = 0; i < arrayList.size(); i++) {
            val[i] = arrayList.get(i);
        }
        return val;
    }

    public static void sid_is_invalid(final Activity activity) {
        // The dialog is not cancelable, so the user must confirm. The activity stays on the back
        // stack after the server list opens.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getResources().getString(R.string.SERVER_LOGOUT))
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                localLogout(activity);
                                unlockOrientation(activity);
                                Intent intent = new Intent(activity, ServerListExtension.class);
                                activity.startActivity(intent);
                            }
                        }
                )
                .show();
    }

    /**
     * Maps a raw network error text to a localized message. The first five cases need exact
     * matches, the next two need only a substring, and anything else gets the generic failure
     * message.
     */
    public static String set_exception_status_msg(String str, Activity activity) {
        String excepMsg = "";
        if ("timed out".equals(str))
            excepMsg = activity.getString(R.string.NETWORK_TIMEOUT);
        else if ("refused".equals(str))
            excepMsg = activity.getString(R.string.CAN_NOT_CONNECT_TO_SERVER) + "\n" + activity.getString(R.string.MUST_HAVE_LOOKSGOOD);
        else if ("undefined_network_error".equals(str))
            excepMsg = activity.getString(R.string.UNDEFINED_NETWORK_ERROR);
        else if ("Host name may not be null".equals(str))
            excepMsg = activity.getString(R.string.HOSTIP_EMPTY) + "\n" + activity.getString(R.string.MUST_HAVE_LOOKSGOOD);
        else if ("Authentication failed! Authenication Failed!".equals(str))
            excepMsg = activity.getString(R.string.ACCOUNT_EMPTY);
        else if (str.contains("No address associated with hostname"))
            excepMsg = activity.getString(R.string.PLEASE_CHECK_CLOUD);
        else if (str.contains("parameter have something wrong"))
            excepMsg = activity.getString(R.string.APP_ERROR) + str;
        else
            excepMsg = activity.getString(R.string.NETWORK_CONNECTION_FAIL);

        return excepMsg;
    }

    /**
     * True only for the two exact server replies that mean the session is gone.
     */
    public static Boolean booReLogin(String str) {
        return ("have no sid!".equals(str) || "sid is invalid !".equals(str)) ? true : false;
    }

    /**
     * Clears the stored session id and the shared URL prefix and refresh flag.
     */
    public static void localLogout(Context mContext) {
        MediaStationDefine.setsid(mContext, "");
        CommonClass.str_file_url = "";
        CommonClass.booRefreshGrid = false;
        // Sets active to 0 on every download entry, so getLisDownloadActivityCount reports none
        // and deleteDownloadFile checks still see the entries.
        for (int i = 0; i < lisDownload.size(); i++) {
            lisDownload.get(i).active = 0;
        }
    }

    /**
     * The context must be an Activity that implements OnHttpTaskCompleted, because of the casts in
     * the Yes handler. exitApp is forwarded to the server list screen.
     */
    public static void ActivityLogout(final Context mContext, final boolean exitApp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.SURE_WANT_TO_LOGOUT))
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.YES),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Unbinds only while the event service is running, through the
                                // application context that bound it.
                                if (isServiceRunning(ServiceGetEvent.class, (Activity) mContext))
                                    mContext.getApplicationContext().unbindService(serviceConnection);
                                // Builds the request parameters that the activity's HTTP task
                                // sends as the logout call.
                                HashMap map = new HashMap<>();
                                map.put("url", "auth");
                                map.put("act", "logout");
                                ((OnHttpTaskCompleted) mContext).executeHttpAsyncTack(map);

                                new LoginTool(mContext).doLogout(mContext);

                                // commit writes synchronously, so the cleared host id is saved
                                // before the new task starts.
                                SharedPreferences pSetting = mContext.getSharedPreferences("AUTO_SIGNIN_PREF", Context.MODE_PRIVATE);
                                SharedPreferences.Editor pEdit = pSetting.edit();
                                pEdit.putString("hostId", "");
                                pEdit.commit();

                                Intent intent = new Intent();
                                intent.setClass(mContext,ServerListExtension.class);
                                intent.putExtra("from_launcher", false);
                                intent.putExtra("type_app", TypeApp.APP_AIVIDEO);
                                intent.putExtra("class", "as.arc.aivideos.MovieActivity");
                                intent.putExtra("exit_application", exitApp);
                                // NEW_TASK with CLEAR_TASK removes every activity of the app's
                                // task, so Back cannot return to screens that were logged out.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mContext.startActivity(intent);
                                ((Activity) mContext).finish();
                            }
                        }
                )
                .setNegativeButton(mContext.getString(R.string.NO),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void ActivityLogout(final Context mContext) {
        ActivityLogout(mContext, false);
    }

    /**
     * Logs out only locally: no logout request is sent and no exit_application extra is set,
     * unlike ActivityLogout.
     */
    public static void exit(Context mContext) {
        localLogout(mContext);
        unlockOrientation((Activity) mContext);
        if (isServiceRunning(ServiceGetEvent.class, (Activity) mContext))
            mContext.getApplicationContext().unbindService(serviceConnection);

        Intent intent = new Intent();
        intent.setClass(mContext,ServerListExtension.class);

        intent.putExtra("from_launcher", false);
        intent.putExtra("type_app", TypeApp.APP_AIVIDEO);
        intent.putExtra("class", "as.arc.aivideos.MovieActivity");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    /**
     * Refuses to delete a file while any download entry has the same file name. Only names are
     * compared, not folders. It also returns false when the delete itself fails.
     */
    public static boolean deleteDownloadFile(File file) {
        for (int i = 0; i < lisDownload.size(); i++) {
            if (CommonClass.getFileName(lisDownload.get(i).physical_path).equals(CommonClass.getFileName(file.getName()))) {
                return false;
            }
        }
        return file.delete();
    }

    /**
     * Checks a path against known mount points of removable storage. The match is a lower-case
     * prefix test, so "/storage/sdcard1/Movies" matches "/storage/sdcard1".
     */
    public static boolean isSdCardPath(String path) {
        String[] arrStrSdPath = {"/emmc",
                "/mnt/sdcard/external_sd",
                "/sdcard/sd",
                "/mnt/sdcard/bpemmctest",
                "/mnt/sdcard/_externalsd",
                "/mnt/sdcard-ext",
                "/mnt/removable/microsd",
                "/removable/microsd",
                "/mnt/external1",
                "/mnt/extsdcard",
                "/mnt/extsd",
                "/mnt/usb_storage",
                "/mnt/usbdrivea",
                "/mnt/usbdriveb",
                "/storage/sdcard1",
                "/storage/extsdcard",
                "/storage/sdcard0/external_sdcard",
                "/mnt/external_sd",
                "/mnt/media_rw/sdcard1",
                "/mnt/emmc",
                "/storage/external_sd",
                "/storage/ext_sd",
                "/storage/removable/sdcard1",
                "/data/sdext2",
                "/data/sdext3",
                "/data/sdext4"
        };

        // The check runs only on API 19; every other level returns false.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            for (String str : arrStrSdPath) {
                if (path.toLowerCase().indexOf(str) == 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Counts entries whose active flag is 1; localLogout sets every flag to 0.
     */
    public static int getLisDownloadActivityCount() {
        int count = 0;
        for (ThreadDownLoadSamba threadDownLoadSamba : lisDownload) {
            if (threadDownLoadSamba.active == 1)
                count++;
        }
        return count;
    }

    /**
     * A trailing ":port" is removed first, so "my-nas:443" is checked as "my-nas".
     */
    public static boolean checkCloudId(String cloud) {
        String s = cloud;
        // At least two characters, with letters, digits, underscore or hyphen in between, and a
        // word character at each end. "my-nas" passes; "a" and "-nas" fail.
        final String REGEX_CLOUD_ID = "^[\\w]{1,}[\\w\\-]*[\\w]$";
        if (cloud.contains(":")) {
            int end = cloud.lastIndexOf(":");
            s = cloud.substring(0, end);
        }

        CharSequence inputStr = s;
        Pattern pattern = Pattern.compile(REGEX_CLOUD_ID, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        boolean isValid = false;

        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Records the library ids so the remote screen can refer back to the indexed item, then casts
     * with is_index true.
     */
    public static void castPlay(String http_file_url, VideoCastManager mCastManager, Activity activity, String physical_path, String pq, int playSecond, Uri[] arrSubString, int gp_id, int m_id, int f_id) {
        ChromeCastDefine.gp_id = gp_id;
        ChromeCastDefine.m_id = m_id;
        ChromeCastDefine.f_id = f_id;
        castPlay(http_file_url, mCastManager, activity, physical_path, pq, playSecond, arrSubString, true);
    }

    /**
     * Casting a plain file: the ids are set to -1 and is_index is false.
     */
    public static void castPlay(String http_file_url, VideoCastManager mCastManager, Activity activity, String physical_path, String pq, int playSecond, Uri[] arrSubString) {
        ChromeCastDefine.gp_id = -1;
        ChromeCastDefine.m_id = -1;
        ChromeCastDefine.f_id = -1;
        castPlay(http_file_url, mCastManager, activity, physical_path, pq, playSecond, arrSubString, false);
    }

    /**
     * The remote control screen reads the cast state from ChromeCastDefine, so these statics must
     * be set before it starts.
     */
    public static void castPlay(String http_file_url, VideoCastManager mCastManager, Activity activity, String physical_path, String pq, int playSecond, Uri[] arrSubString, boolean is_index) {
        ChromeCastDefine.arrStrTrack = new String[arrSubString.length];
        List<MediaTrack> list = new ArrayList<>();

        for (int i = 0; i < arrSubString.length; i++) {
            ChromeCastDefine.arrStrTrack[i] = arrSubString[i].toString();
            // Track ids start at 1, and the name follows the index, so the second URI becomes
            // "Subtitle2". Each track is sent as WebVTT text.
            MediaTrack mediaTrack = new MediaTrack.Builder(i + 1, MediaTrack.TYPE_TEXT)
                    .setName("Subtitle" + (i + 1))
                    .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                    .setContentId(arrSubString[i].toString())
                    .setContentType("text/vtt")
                    .build();
            list.add(mediaTrack);
        }
        // The title is the file name from physical_path.
        MediaInfo mediaInfo = VideoProvider.buildMediaInfo(
                getFileName(physical_path),
                "",
                "Mediahub", http_file_url,
                "https://static.example/download/chromecast/postdefault.png",
                "https://static.example/download/chromecast/postdefault.png",
                list);

        try {
            // Starts playback at once from position 0; playSecond is not passed here but stored
            // for the remote screen.
            mCastManager.loadMedia(mediaInfo, true, 0);
            Intent intent = new Intent(activity, CastRemoteActivity.class);
            ChromeCastDefine.physical_path = physical_path;
            ChromeCastDefine.http_file_url = http_file_url;
            ChromeCastDefine.pq = pq;
            ChromeCastDefine.playSecond = playSecond;

            Bundle bundle = new Bundle();
            bundle.putBoolean("is_index", is_index);
            intent.putExtras(bundle);

            activity.startActivity(intent);
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Digits only: "" and "-5" are false, "007" is true.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(str).matches();
    }

    /**
     * Encodes the string to UTF-8 bytes and decodes them back. It returns "" only if the charset
     * were unsupported.
     */
    static public String toUtf8(String str) {
        String strReturn = "";

        try {
            strReturn = new String((str.getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException uee) {
        }

        return strReturn;
    }

    /**
     * Clears the playback-readiness state in MediaStationDefine before a new film is loaded.
     */
    public static void resetFilm() {
        MediaStationDefine.intFileFinish = 0;
        MediaStationDefine.booFilmReady = false;
        MediaStationDefine.setSubAllFalse();
    }

    /**
     * Unlike isAppRunning, this accepts only the exact package process name.
     */
    public static boolean isRunningAivideo(Context mContext) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(strPackage)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends "/" when missing, so "/a" becomes "/a/". An empty string throws
     * StringIndexOutOfBoundsException.
     */
    public static String getFolderSlash(String str) {
        return "/".equals(str.substring(str.length() - 1)) ? str : str + "/";
    }

    //Get sortType for tabgrid
    public static int getSort(Context mContext) {
        // Defaults to 1, the A-to-Z sort, when nothing was saved.
        SharedPreferences settings = mContext.getSharedPreferences("sort_type", Context.MODE_PRIVATE);
        return settings.getInt("sort_type_key", 1);
    }

    //Set sortType for tabgrid
    public static void setSort(Context mContext, int sort) {
        SharedPreferences settings = mContext.getSharedPreferences("sort_type", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("sort_type_key", sort);
        // apply writes in the background; getSort in the same process sees the new value at once.
        editor.apply();
    }

    //Set sort icon for tabgrid
    public static void setSortIcon(Context mContext, ImageView imageView, int max) {
        // Sort values above max fall back to the A-to-Z icon, which lets screens offering fewer
        // sort types share one stored value.
        if (max < CommonClass.getSort(mContext)) {
            imageView.setImageResource(R.drawable.path_sorting_atoz);
        } else {
            // Values 1 to 6 each have an icon. Any other value at or below max leaves the current
            // icon unchanged.
            switch (CommonClass.getSort(mContext)) {
                case 1:
                    imageView.setImageResource(R.drawable.path_sorting_atoz);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.path_sorting_ztoa);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.path_sorting_time);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.path_sorting_time_1);
                    break;
                case 5:
                    imageView.setImageResource(R.drawable.path_sorting_size_1);
                    break;
                case 6:
                    imageView.setImageResource(R.drawable.path_sorting_size);
                    break;
            }
        }
    }

    /**
     * order_by 0 means name and 1 or 2 mean date. order 0 and 1 pick the two directions. Other
     * order_by values change nothing, and the toast is skipped when mContext is null.
     */
    public static void setSortIcon(TabItem tabItem, Context mContext) {
        switch (tabItem.order_by) {
            case 0://by name
                tabItem.imageViewSort.setImageResource(tabItem.order == 0 ?
                        R.drawable.path_sorting_atoz :
                        R.drawable.path_sorting_ztoa);
                if (mContext != null)
                    Toast.makeText(mContext, mContext.getString(tabItem.order == 0 ?
                            R.string.SORT_BY_NAME :
                            R.string.SORT_BY_NAME_DESC), Toast.LENGTH_SHORT).show();
                break;
            case 1: //by date
            case 2:
                tabItem.imageViewSort.setImageResource(tabItem.order == 0 ?
                        R.drawable.path_sorting_time_1 :
                        R.drawable.path_sorting_time);
                if (mContext != null)
                    Toast.makeText(mContext, mContext.getString(tabItem.order == 0 ?
                            R.string.SORT_BY_DATE :
                            R.string.SORT_BY_DATE_DESC), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Same mapping as the TabItem overload, for favorite tabs.
     */
    public static void setSortIcon(TabItemFavor tabItem, Context mContext) {
        switch (tabItem.order_by) {
            case 0://by name
                tabItem.imageViewSort.setImageResource(tabItem.order == 0 ?
                        R.drawable.path_sorting_atoz :
                        R.drawable.path_sorting_ztoa);
                if (mContext != null)
                    Toast.makeText(mContext, mContext.getString(tabItem.order == 0 ?
                            R.string.SORT_BY_NAME :
                            R.string.SORT_BY_NAME_DESC), Toast.LENGTH_SHORT).show();
                break;
            case 1: //by date
            case 2:
                tabItem.imageViewSort.setImageResource(tabItem.order == 0 ?
                        R.drawable.path_sorting_time_1 :
                        R.drawable.path_sorting_time);
                if (mContext != null)
                    Toast.makeText(mContext, mContext.getString(tabItem.order == 0 ?
                            R.string.SORT_BY_DATE :
                            R.string.SORT_BY_DATE_DESC), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The index selects both the tab and its rule. Tab 0 sorts by 1, tabs 1, 5 and 6 sort by 2,
     * and the rest keep their value.
     */
    public static void tabSwitchorderBy(TabItem[] tabItems, int i) {
        switch (i) {
            case 0:
                tabItems[i].order_by = 1;
                break;
            case 1:
            case 5:
            case 6:
                tabItems[i].order_by = 2;
                break;
        }
    }

    //Force show icon for PopupMenu
    public static void trySetPopupMenuIcon(PopupMenu popup) {
        try {
            // The popup helper is a private field, so it is found by name through reflection. If
            // the field or method is missing, the exception is printed and the menu shows without
            // icons.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Height in pixels as reported by the default display's metrics.
     */
    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return outMetrics.heightPixels;
    }

    /**
     * Width in pixels; several layout helpers here build on it.
     */
    public static int getScreenWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }

    /**
     * mContext must be an Activity, because of the cast used for the width.
     */
    public static void getSharelinkDialog(final Context mContext, final String url) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_sharelink);
        TextView text = (TextView) dialog.findViewById(R.id.textview);
        text.setText(url);
        Button button_copy = (Button) dialog.findViewById(R.id.button_copy);
        button_copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // "url" is only the clip label; the URL is the plain-text content.
                ClipData clip = ClipData.newPlainText("url", url);
                clipboard.setPrimaryClip(clip);
                dialog.dismiss();
            }
        });

        Button button_share = (Button) dialog.findViewById(R.id.button_share);
        button_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                // The chooser lets the user pick any app that accepts plain text.
                mContext.startActivity(Intent.createChooser(intent, "Share"));
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Leaves 100 pixels on each side of the dialog; the height follows the content.
        lp.width = (CommonClass.getScreenWidth((Activity) mContext)) - 200;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        if (!dialog.isShowing())
            dialog.show();
    }

    public static LeftBannerAdapter getLeftBannerAdapter(final Context mContext, int intCurrentClass) {
        // The three arrays are matched by index, label then icon then target screen, so an entry
        // added to one must be added to the others at the same position.
        return new LeftBannerAdapter(mContext,
                new int[]{
                        R.string.POPUP_MENU_SEARCH,
                        R.string.CUSTOM_COLLECTION,
                        R.string.MOVIE,
                        R.string.TV_SHOW,
                        R.string.HOME_VIDEO,
                        R.string.VIDEO_TAB_HEADER_WATCH_LIST,
                        R.string.HISTORY,
                        R.string.PLAYLIST,
                        R.string.SHARE_LINK,
                        R.string.PLAYER_IN_USE,
                        R.string.MEDIA_CONVERTER,
                        R.string.MEDIA_EXPLORER,
                        R.string.TV_RECORDING,
                        R.string.Download_Directory,
                        R.string.action_settings
                },
                new int[]{
                        R.drawable.sidemenu_search,
                        R.drawable.sidemenu_collection,
                        R.drawable.sidemenu_movie,
                        R.drawable.sidemenu_tvshow,
                        R.drawable.sidemenu_homevideo,
                        R.drawable.sidemenu_favorite,
                        R.drawable.sidemenu_history,
                        R.drawable.sidemenu_playlist,
                        R.drawable.sidemenu_sharelink,
                        R.drawable.sidemenu_control,
                        R.drawable.sidemenu_media_converter,
                        R.drawable.sidemenu_media_explorer,
                        R.drawable.sidemenu_tv_recording,
                        R.drawable.sidemenu_local_files,
                        R.drawable.sidemenu_setting
                },
                new Class[]{
                        GlobeSearchActivity.class,
                        CustomCollectionActivity.class,
                        MovieActivity.class,
                        TVSeriesActivity.class,
                        HomeVideoActivity.class,
                        FavorActivity.class,
                        HistActivity.class,
                        PlayListActivity.class,
                        ShareLinkActivity.class,
                        SearchMediaControlActivity.class,
                        ConverterActivity.class,
                        // The media explorer written for this slot ("Folder2Activity") is FolderActivity.
                        FolderActivity.class,
                        RecordActivity.class,
                        DownLoadSambaActivity.class,
                        VersionActivity.class
                },
                intCurrentClass);
    }

    public static void startPlayListActivity(Context mContext, int gp_id, int m_id) {
        Intent intent = new Intent(mContext, PlayListAddActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("gp_id", gp_id);
        bundle.putInt("m_id", m_id);

        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Preview of indexed items: is_index is true and ids and paths are sent as arrays.
     */
    public static void startPlayerPreviewActivity(Context mContext, int gp_id, int m_id, int ts_type, int[] f_id, String[] path, String post) {
        Intent intent = new Intent(mContext, PlayerPreviewActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("gp_id", gp_id);
        bundle.putInt("m_id", m_id);
        bundle.putIntArray("f_id", f_id);
        bundle.putInt("ts_type", ts_type);
        bundle.putBoolean("is_index", true);
        bundle.putStringArray("physical_path", path);
        bundle.putString("post", post);

        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    public static void startPlayerPreviewActivity(Context mContext, int gp_id, int m_id, int ts_type, int[] f_id, String[] path) {
        startPlayerPreviewActivity(mContext, gp_id, m_id, ts_type, f_id, path, "");
    }

    /**
     * Preview of a single loose file: is_index is false and no ids are sent.
     */
    public static void startPlayerPreviewActivity(Context mContext, String path) {
        Intent intent = new Intent(mContext, PlayerPreviewActivity.class);
        Bundle bundle = new Bundle();

        bundle.putBoolean("is_index", false);
        bundle.putStringArray("physical_path", new String[]{path});

        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * This variant sends f_id as a single int and the path as a single string, not as arrays like
     * the public overloads.
     */
    private static void startPlayerPreviewActivity(Context mContext, int gp_id, int m_id, int ts_type, int f_id, String physical_path) {
        Intent intent = new Intent(mContext, PlayerPreviewActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("gp_id", gp_id);
        bundle.putInt("m_id", m_id);
        bundle.putInt("f_id", f_id);
        bundle.putInt("ts_type", ts_type);
        bundle.putString("physical_path", physical_path);

        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * One path opens the detail screen directly. Several paths show a picker first, which then
     * opens the chosen one. An empty array shows an empty picker.
     */
    public static void startVideoDetailActivity(Context mContext, String[] path) {
        if (path.length == 1) {
            startVideoDetailActivity(mContext, path[0]);
        } else {
            // The dialog's layout is set before inflation so the list spans the width.
            Dialog dInterface = new Dialog(mContext);
            dInterface.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

            View view = LayoutInflater.from(mContext).inflate(R.layout.single_choice_file_listview, null);
            ListView listView = (ListView) view.findViewById(R.id.list_view);
            SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter(mContext, path, false, 0);
            listView.setAdapter(singleChoiceAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    CommonClass.startVideoDetailActivity(mContext, path[position]);
                    dInterface.dismiss();
                }
            });

            dInterface.setContentView(view);
            dInterface.show();
        }
    }

    private static void startVideoDetailActivity(Context mContext, String physical_path) {
        Intent intent = new Intent(mContext, VideoDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("file_path", physical_path);

        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Mirrors startVideoDetailActivity: one path downloads directly, and several paths first ask
     * which one.
     */
    public static void startDownload(Context mContext, String[] path, ProgressDialog progressDialog) {
        if (path.length == 1) {
            startDownload(mContext, path[0], progressDialog);
        } else {
            Dialog dInterface = new Dialog(mContext);
            dInterface.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

            View view = LayoutInflater.from(mContext).inflate(R.layout.single_choice_file_listview, null);
            ListView listView = (ListView) view.findViewById(R.id.list_view);
            SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter(mContext, path, false, 0);
            listView.setAdapter(singleChoiceAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    CommonClass.startDownload(mContext, path[position], progressDialog);
                    dInterface.dismiss();
                }
            });

            dInterface.setContentView(view);
            dInterface.show();
        }
    }

    /**
     * Free space in bytes at the download path. The long-returning StatFs methods exist from API
     * 18.
     */
    @SuppressLint("NewApi")
    public static long bytesAvailable(Context context) {
        @SuppressWarnings("deprecation")
        StatFs stat = new StatFs(MediaStationDefine.get_http_download_path(context));
        long bytesAvailable = 0 ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        }
        else {
            // Casting the block size to long before multiplying keeps a large product from
            // overflowing int.
            bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }
        return bytesAvailable;
    }

    /**
     * Calls run() directly on the DownloadAsync object, in the caller's thread.
     */
    private static void startDownload(Context mContext, String physical_path, ProgressDialog progressDialog) {
        new DownloadAsync(mContext, physical_path, progressDialog).run();
    }

    /**
     * Opens the detail screen for an indexed item, passing its type and TV-show type.
     */
    public static void startDetial(Context mContext, int gp_id, int m_id, int m_type, int ts_type) {
        Intent intent = new Intent(mContext, VideoIndexDetialActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("gp_id", gp_id);
        bundle.putInt("m_id", m_id);
        bundle.putInt("m_type", m_type);
        bundle.putInt("ts_type", ts_type);

        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    public static void startTvshowDetial(Context mContext, int gp_id, int m_id, int ts_type) {
        Intent intent = new Intent(mContext, TVSeriesListActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("gp_id", gp_id);
        bundle.putInt("m_id", m_id);
        bundle.putInt("ts_type", ts_type);

        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * The series id ts_id is sent under "m_id" and the episode's m_id under "ep_id", so the list
     * screen opens the series focused on that episode.
     */
    public static void startTvshowDetialByEpisode(Context mContext, int gp_id, int m_id, int ts_type, int ts_id) {
        Intent intent = new Intent(mContext, TVSeriesListActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("gp_id", gp_id);
        bundle.putInt("m_id", ts_id);
        bundle.putInt("ts_type", ts_type);
        bundle.putInt("ep_id", m_id);

        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Performs network I/O on the calling thread, so it must not run on the main thread, where
     * Android throws NetworkOnMainThreadException. Returns null on any I/O error.
     */
    public static BitmapDrawable getBitmapFromURL(Context context, String src, int sampleSize) {
        try {
            // For HTTPS stations this first connection is replaced by one opened as
            // HttpsURLConnection.
            HttpURLConnection connection = (HttpURLConnection) (new URL(src)).openConnection();
            if (MediaStationDefine.gethttps(context)) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) (new URL(src)).openConnection();
                httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
                connection = httpsConnection;
            }
            connection.connect();

            InputStream input = connection.getInputStream();
            Bitmap source;
            // An inSampleSize of 4 decodes at a quarter of the width and height, one sixteenth of
            // the pixels. 1 or less decodes at full size.
            if (sampleSize > 1) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                source = BitmapFactory.decodeStream(input, null, options);
            } else {
                source = BitmapFactory.decodeStream(input);
            }
            // If decoding fails the bitmap is null, and the drawable is still returned, just
            // empty.
            return new BitmapDrawable(context.getResources(), source);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static BitmapDrawable getBitmapFromURL(Context context, String src) {
        return getBitmapFromURL(context, src, 1);
    }

    /**
     * Prefers a non-empty thumb, then a non-empty path, else "".
     */
    public static String get_main_poster(JSONObject jsonObject) {
        String poster = "";
        try {
            if (jsonObject.has("thumb") && !"".equals(jsonObject.getString("thumb")))
                poster = jsonObject.getString("thumb");
            else if (jsonObject.has("path") && !"".equals(jsonObject.getString("path")))
                poster = jsonObject.getString("path");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return poster;
    }

    /**
     * Avoids repeating the maker's name when the model already begins with it, which is a
     * case-sensitive check. Manufacturer "acme" and model "X1" give "Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Pads the selected number to two digits, so "7" becomes "07". A non-numeric item throws
     * NumberFormatException.
     */
    public static String spinnerToInt(Spinner spinner) {
        return String.format("%02d", Integer.valueOf(spinner.getSelectedItem().toString()));
    }

    /**
     * Upper-cases only the first character; null or empty gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Shared list of download threads. localLogout clears their flags, deleteDownloadFile checks
     * it before deleting, and getLisDownloadActivityCount counts the active ones.
     */
    public static ArrayList<ThreadDownLoadSamba> lisDownload = new ArrayList<ThreadDownLoadSamba>();
}
