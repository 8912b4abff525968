/*
 * Holds shared string and numeric constants plus a set of connection and account settings that
 * persist across process restarts. Most setting pairs work alike: the setter stores the value both
 * in a static field and in the private preferences file named by mediaValue. The getter returns
 * the static field when it is non-empty (non-zero for dev_id, non-null for the arrays) and
 * otherwise reads the preferences. A getter never copies a stored value back into its field, so
 * until a setter runs in the current process every call reads the preferences again. Separately,
 * two static arrays track which subtitle indexes have been marked: setSubArray registers them,
 * setSub marks them and getSub reports whether all are marked.
 */
package as.arc.aivideos.mediaStation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.asustor.library.login.User;

public class MediaStationDefine {

	/**
	 * Each constant in this block holds its own name as its text, so the string other code sees is
	 * exactly the field name.
	 */
	public static final String keep = "keep";
	public static final String auth = "auth";
	public static final String logout = "logout";
	public static final String event = "event";
	public static final String get_event = "get_event";

	// get config
	public static final String get_config = "get_config";

	public static final String get_m = "get_m";
	public static final String get_sid = "get_sid";
	public static final String get_ver = "get_ver";
	public static final String get_log = "get_log";
	public static final String login = "login";
	public static final String get_m_list = "get_m_list";
	public static final String get_m_info = "get_m_info";
	public static final String get_l_s_rec = "get_l_s_rec";
	public static final String get_cat = "get_cat";
	public static final String get_s_detl = "get_s_detl";

	public static final String converter = "converter";

	public static final String create = "create";
	public static final String play = "play";
	
	public static final String index = "index";
	public static final String JSON = "JSON";
	public static final String stream_info = "stream_info";
	
	public static final String dev_state = "dev_state";

	public static final String l_search = "l_search";

	public static final String cast = "cast";
	public static final String pause = "pause";
	public static final String resume = "resume";
	public static final String suspend = "suspend";
	public static final String seek = "seek";
	public static final String stop = "stop";
	public static final String set_vol = "set_vol";
	public static final String set_mute = "set_mute";
	public static final String get_pls = "get_pls";
    public static final String get_vol = "get_vol";

    public static final String get_mute = "get_mute";

	public static final String get_pl_items = "get_pl_items";

	public static final String get_pl_item = "get_pl_item";
	public static final String add_pl = "add_pl";
	public static final String del_pl = "del_pl";
	public static final String edit_pl = "edit_pl";
	public static final String add_pl_item = "add_pl_item";
	public static final String edit_pl_item = "edit_pl_item";
	public static final String del_pl_item = "del_pl_item";
	
	public static final String get_state = "get_state";
	public static final String get_favor = "get_favor";
	public static final String add_favor = "add_favor";
	public static final String del_favor = "del_favor";

	public static final String get_hist = "get_hist";
	public static final String add_hist = "add_hist";

	public static final String get_sls = "get_sls";
	public static final String add_sl = "add_sl";
	public static final String edit_sl = "edit_sl";
	public static final String del_sl = "del_sl";
	
	public static final String get_gp = "get_gp";
	public static final String edit_gp = "edit_gp";
	
	public static final String looksgood_favorite_list = "looksgood_favorite_list";

	/**
	 * Same number as the starting value of int_timeout further down; that field can be reassigned
	 * at run time, this one cannot.
	 */
	public static final int int_timeout_default = 10000;
	/**
	 * The arrays are final but their elements are not, so any code can overwrite an entry. The
	 * first entries match the 9900 and 9907 fallbacks of getdefault_port and
	 * getdefault_https_port, and the second entries match the 9901 and 9908 fallbacks of the
	 * getchromecast getters.
	 */
	public static final int [] arrCheckPort = new int[]{9900 , 9901};
	public static final int [] arrCheckPortHttps = new int[]{9907 , 9908};
	
	/**
	 * Process-wide caches for the four port settings; they start empty, so in a new process the
	 * port getters read the preferences file.
	 */
	private static String DEFAULT_PORT = "";
	private static String CHROMECAST_PORT = "";
	private static String DEFAULT_HTTPS_PORT = "";
	private static String CHROMECAST_HTTPS_PORT = "";
	public static final String api_ver = "1.3.47";
	
	public static final String EVENT_EXCEPTION = "EVENT_EXCEPTION";
	public static final String encode= "UTF-8";
	
	public static final String it_is_not_file = "Access deny! it is not file.";
	public static final String host_name_may_not_be_null = "Host name may not be null";
	public static final String socket_time_out_exception = "SocketTimeoutException";
	public static final String sid_is_invalid = "sid is invalid !";
	public static final String parameter_have_something_wrong = "parameter have something wrong";
	
	public static final String timed_out = "timed out";
	// exception messages
	public static final String no_address_associated_with_hostname = "No address associated with hostname";
	public static final String authentication_failed = "Authentication failed! Authenication Failed!";
	public static final int int_http_exception_status = 777;
	/**
	 * Session caches; an empty string means nothing was set in this process.
	 */
	private static String sid  = "";
	private static String stream_id  = "";

	/**
	 * Declared volatile, so a write on one thread is visible to reads on other threads without
	 * locking; nothing in this class reads or writes it.
	 */
	public static volatile boolean booFilmReady;
	
	/**
	 * Returns the cached field while it is non-empty. The field starts empty, so preferences are
	 * read until a setter stores a port, with "9900" as the fallback.
	 */
	public static String getdefault_port(Context mContext)
	{
		if(DEFAULT_PORT != null && !"".equals(DEFAULT_PORT))
		{
			return DEFAULT_PORT;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("default_port", "9900");
	}
	/**
	 * The cache changes at once, and apply() updates the in-memory preferences immediately while
	 * writing to disk in the background. Storing "" leaves the cache looking empty but stores ""
	 * in the preferences, so the getter then returns "" instead of "9900". Storing null removes
	 * the key, as putString with null does, so the getter returns "9900" again.
	 */
	public static void setdefault_port(Context mContext , String value)
	{
		DEFAULT_PORT = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("default_port", value);
		preEdt.apply();
	}	
	
	/**
	 * Same cache-then-preferences lookup as getdefault_port, under key "chromecast_port" with
	 * fallback "9901".
	 */
	public static String getchromecast_port(Context mContext)
	{
		
		if(CHROMECAST_PORT != null && !"".equals(CHROMECAST_PORT))
		{
			return CHROMECAST_PORT;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("chromecast_port", "9901");
	}
	public static void setchromecast_port(Context mContext , String value)
	{
		CHROMECAST_PORT = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("chromecast_port", value);
		preEdt.apply();
	}	
	
	/**
	 * HTTPS counterpart of getdefault_port, with key "default_https_port" and fallback "9907";
	 * getDefaultPortCheck chooses between the two.
	 */
	public static String getdefault_https_port(Context mContext)
	{
		if(DEFAULT_HTTPS_PORT != null && !"".equals(DEFAULT_HTTPS_PORT))
		{
			return DEFAULT_HTTPS_PORT;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("default_https_port", "9907");
	}
	public static void setdefault_https_port(Context mContext , String value)
	{
		DEFAULT_HTTPS_PORT = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("default_https_port", value);
		preEdt.apply();
		
	}	
	
	/**
	 * HTTPS counterpart of getchromecast_port, with fallback "9908"; getChromecastPortCheck
	 * chooses between the two.
	 */
	public static String getchromecast_https_port(Context mContext)
	{
		
		if(CHROMECAST_HTTPS_PORT != null && !"".equals(CHROMECAST_HTTPS_PORT))
		{
			return CHROMECAST_HTTPS_PORT;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("chromecast_https_port", "9908");
	}
	public static void setchromecast_https_port(Context mContext , String value)
	{
		CHROMECAST_HTTPS_PORT = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("chromecast_https_port", value);
		preEdt.apply();
	}		
	



	/**
	 * Unlike the other getters, this one never reads the "sid" preference that setsid writes. When
	 * the field is empty it returns User.sid, so after a restart the value comes from User rather
	 * than from storage. The context argument is not used.
	 */
	public static String getsid(Context mContext)
	{
		if(sid != null && !"".equals(sid))
		{
			return sid;
		}
		return User.sid;
	}
	
	public static void setsid(Context mContext , String value)
	{
		
		sid = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("sid", value);
		preEdt.apply();
	}
	
	// stream_id
	public static String getstream_id(Context mContext)
	{
		// With nothing cached and nothing stored the result is "", not null.
		if(stream_id != null && !"".equals(stream_id))
		{
			return stream_id;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("stream_id", "");
	}
	public static void setstream_id(Context mContext , String value)
	{
		stream_id = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("stream_id", value);
		preEdt.apply();
	}
	
	
	/**
	 * Parallel arrays of equal length: arrIntSubtitle holds the registered subtitle indexes, and
	 * arrBooSubtitle at the same position records whether that index has been marked.
	 */
	private static boolean[] arrBooSubtitle; 
	private static int [] arrIntSubtitle;
	
	/**
	 * Copies the caller's array, so later changes to it do not affect tracking, and discards any
	 * earlier marks. A null argument throws NullPointerException at index.length. Example:
	 * setSubArray({3, 5}) leaves both slots unmarked.
	 */
	public static void setSubArray(int [] index)
	{
		arrBooSubtitle = new boolean[index.length];
		arrIntSubtitle = index.clone();
		setSubAllFalse();
	}

	// true once every registered subtitle has been marked
	public static boolean getSub()
	{
		// Starts true, so the result is true before any setSubArray call and also for an empty
		// index list. Continuing the setSubArray example: after setSub(3) the result is false, and
		// once setSub(5) has also run it is true.
		boolean allMarked = true;
		if(arrBooSubtitle != null)
		{
			for(boolean b :  arrBooSubtitle)
			{
				if(!b)
				{
					allMarked = false;
				}
			}
		}

		return allMarked;
	}
	
	/**
	 * Marks every slot that holds the given index, so a duplicated index is marked in all of its
	 * slots at once. An index that was never registered, or a call before setSubArray, changes
	 * nothing.
	 */
	public static void setSub(int index)
	{
		
		if(arrBooSubtitle != null && arrIntSubtitle != null){
			for(int i = 0; i < arrIntSubtitle.length ; i++)
			{
				if(arrIntSubtitle[i] == index)
				{
					arrBooSubtitle[i] = true;
				}
			}	
		}
	}
	
    /**
     * Clears the marks but keeps the registered indexes, so the same set can be tracked again;
     * before setSubArray it does nothing.
     */
    public static void setSubAllFalse()
    {
		if(arrBooSubtitle != null)
		{
			for(int i =0; i < arrBooSubtitle.length ; i++)
			{
				arrBooSubtitle[i] = false;
			}			
		}
    }
    
    
    
	/**
	 * Name of the private preferences file used by every method here that touches preferences;
	 * changing it would make all previously stored settings unreachable.
	 */
	private static final String mediaValue = "mediaValue";
	private static String netif = "";
	private static String host = "";
	private static String model = "";	
	private static String full_model  = "";
	/**
	 * Zero doubles as the not-set marker, so an id of 0 is never served from the cache and is read
	 * from preferences on each call.
	 */
	private static int dev_id = 0;
	private static String channel_id  = "";
    private static String cloud_id  = "";
    private static String password  = "";
    private static String account  = "";
    public static int intFileFinish = 0;    
    /**
     * Cached exactly as given to the setters; null means nothing was set in this process.
     */
    private static String [] converter_pq_available ;
	private static String [] output_format ;
	
	
	public static String getnetif(Context mContext)
	{
		if(netif != null && !"".equals(netif))
		{
			return netif;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("netif", "");
	}
	public static void setnetif(Context mContext , String value)
	{
		netif = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("netif", value);
		preEdt.apply();
	}
	public static String gethost(Context mContext)
	{
		if(host != null && !"".equals(host))
		{
			return host;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("host", "");
	}
	public static void sethost(Context mContext ,  String value)
	{
		host = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("host", value);
		preEdt.apply();
	}
	/**
	 * Reads the https flag from preferences on every call, then returns the matching default port.
	 * For example, with nothing stored, https true gives "9907" and https false gives "9900".
	 */
	public static String getDefaultPortCheck(Context mContext)
	{
		return gethttps(mContext) ? getdefault_https_port(mContext): getdefault_port(mContext);
	}

	public static String getChromecastPortCheck(Context mContext)
	{
		return gethttps(mContext) ? getchromecast_https_port(mContext) : getchromecast_port(mContext);
	}
	
	/**
	 * No static cache: the flag is always read from preferences and is false until sethttps stores
	 * a value.
	 */
	public static boolean gethttps(Context mContext)
	{
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getBoolean("https", false);
	}
	public static void sethttps(Context mContext ,  boolean value)
	{
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putBoolean("https", value);
		preEdt.apply();
	}
	
	public static String getmodel(Context mContext)
	{
		if(model != null && !"".equals(model))
		{
			return model;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("model", "");
	}
	public static void setmodel(Context mContext ,  String value)
	{
		model = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("model", value);
		preEdt.apply();
	}
	
	public static String getfullmodel(Context mContext)
	{
		if(full_model != null && !"".equals(full_model))
		{
			return full_model;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("full_model", "");
	}
	public static void setfullmodel(Context mContext ,  String value)
	{
		full_model = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("full_model", value);
		preEdt.apply();
	}
	
	
	/**
	 * Returns the cache only when it is non-zero; otherwise it returns the stored id, or 0 if none
	 * was stored.
	 */
	public static int getdev_id(Context mContext)
	{
		if(dev_id != 0)
		{
			return dev_id;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getInt("dev_id", 0);
	}
	public static void setdev_id(Context mContext , int value)
	{
		dev_id = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putInt("dev_id", value);
		preEdt.apply();
	}
	
	public static String getchannel_id(Context mContext)
	{
		if(channel_id != null && !"".equals(channel_id))
		{
			return channel_id;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("channel_id", "");
	}
	public static void setchannel_id(Context mContext ,  String value)
	{
		channel_id = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("channel_id", value);
		preEdt.apply();
	}
	
	public static String getcloud_id(Context mContext)
	{
		if(cloud_id != null && !"".equals(cloud_id))
		{
			return cloud_id;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("cloud_id", "");
	}
	public static void setcloud_id(Context mContext ,  String value)
	{
		cloud_id = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("cloud_id", value);
		preEdt.apply();
	}		

	public static String get_password(Context mContext)
	{
		if(password != null && !"".equals(password))
		{
			return password;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("password", "");
	}
	public static void set_password(Context mContext ,  String value)
	{
		password = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("password", value);
		preEdt.apply();
	}		
	

	public static String get_account(Context mContext)
	{
		if(account != null && !"".equals(account))
		{
			return account;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("account", "");
	}
	public static void set_account(Context mContext ,  String value)
	{
		account = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("account", value);
		preEdt.apply();
	}		
	/**
	 * No cache field; always read from preferences, false until set_is_admin stores a value.
	 */
	public static boolean get_is_admin(Context mContext)
	{
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getBoolean("is_admin", false);
	}
	public static void set_is_admin(Context mContext ,  boolean value)
	{
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putBoolean("is_admin", value);
		preEdt.apply();
	}	
	
	
	
	
	
	/**
	 * Returns the cached array itself, not a copy, so a caller that changes its elements changes
	 * the cache. Otherwise it splits the stored comma-joined text. With nothing stored, "" splits
	 * into a one-element array holding "", never an empty array.
	 */
	public static String [] get_converter_pq_available(Context mContext)
	{
		if(converter_pq_available != null)
		{
			return converter_pq_available;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("converter_pq_available", "").split(",");
	}
	/**
	 * Joins the elements with commas and no trailing comma: {"a", "b"} is stored as "a,b" and read
	 * back as the same two elements. An element that itself contains a comma comes back as several
	 * elements.
	 */
	public static void set_converter_pq_available(Context mContext , String [] value)
	{
		converter_pq_available = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < value.length ; i++)
		{
			sb.append(value[i]);
			if(i != value.length - 1)
			{
				sb.append(",");
			}
		}
		
		preEdt.putString("converter_pq_available", sb.toString());
		preEdt.apply();
	}
	
	
	
	/**
	 * Same cache-or-split lookup as get_converter_pq_available, under key "output_format", with
	 * the same one-element result when nothing is stored.
	 */
	public static String [] get_output_format(Context mContext)
	{
		if(output_format != null)
		{
			return output_format;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("output_format", "").split(",");
	}
	/**
	 * Same comma-joined storage as set_converter_pq_available.
	 */
	public static void set_output_format(Context mContext , String [] value)
	{
		output_format = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < value.length ; i++)
		{
			sb.append(value[i]);
			if(i != value.length - 1)
			{
				sb.append(",");
			}
		}
		
		preEdt.putString("output_format", sb.toString());
		preEdt.apply();
	}	
	
	private static String http_download_path;
	/**
	 * The folder saved under the key "local_file", or the external storage root plus "/Download/".
	 */
	public static String get_http_download_path(Context mContext)
	{
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("local_file", Environment.getExternalStorageDirectory() + "/Download/");
	}
	/**
	 * Writes the "local_file" key that get_http_download_path reads, so the next call returns this
	 * folder instead of the Download default.
	 */
	public static void set_http_download_path(Context mContext , String value)
	{
		http_download_path = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("local_file", value);
		preEdt.apply();
	}
	
	
	private static String MEDIACAST_PORT = "";
	private static String MEDIACAST_HTTPS_PORT = "";

	/**
	 * Same cache-then-preferences lookup as the other port getters, with fallback "8010".
	 */
	public static String getmediacast_port(Context mContext)
	{
		if(MEDIACAST_PORT != null && !"".equals(MEDIACAST_PORT))
		{
			return MEDIACAST_PORT;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("mediacast_port", "8010");
	}
	public static void setmediacast_port(Context mContext , String value)
	{
		MEDIACAST_PORT = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("mediacast_port", value);
		preEdt.apply();
	}

	/**
	 * HTTPS counterpart of getmediacast_port, with fallback "8011".
	 */
	public static String getmediacast_https_port(Context mContext)
	{
		if(MEDIACAST_HTTPS_PORT != null && !"".equals(MEDIACAST_HTTPS_PORT))
		{
			return MEDIACAST_HTTPS_PORT;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		return sp.getString("mediacast_https_port", "8011");
	}
	public static void setmediacast_https_port(Context mContext , String value)
	{
		MEDIACAST_HTTPS_PORT = value;
		SharedPreferences sp = mContext.getSharedPreferences(mediaValue, Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = sp.edit();
		preEdt.putString("mediacast_https_port", value);
		preEdt.apply();
	}
	
	
	/**
	 * Public and not final, so a change by any code affects every later reader; it starts equal to
	 * int_timeout_default.
	 */
	public static int int_timeout = 10000;
	public static final int rec_add_limit = 100;
	
	public static final int get_recent_days = 7;

	public static final int partial_load = 20;
	
	
	public static final String get_dev_info = "get_dev_info";
	public static final String get_nas_info = "get_nas_info";
	public static final String system = "system";

	
    /**
     * Written in the DNS-SD service-type form: service label, then _tcp, then the .local. domain
     * used by multicast DNS.
     */
    public static final String SERVICE_TYPE = "_asustor-looksgood_http._tcp.local.";

	public static final String samba  = "samba";
	public static final String Original = "Original";
	public static final String get_dev = "get_dev";
	public static final String get_devices = "get_devices";
	
	public static final int int_keep_sleep = 10000;
	
	public static final int int_download_limit = 2;
	public static final String get_file = "get_file";
	
	public static final String get_samba_file_list  = "get_samba_file_list";


    public static final String get_rec_video = "get_rec_video";
	public static final String get_recent_watch_video = "get_recent_watch_video";
	public static final String add_recent_watch_video = "add_recent_watch_video";
	
	//task channel
	public static final String get_task = "get_task";
	public static final String del_task = "del_task";
	public static final String add_task = "add_task";
	public static final String edit_task = "edit_task";
	public static final String get_channel = "get_channel";
	public static final String add_source = "add_source";
	public static final String scan_src = "scan_src";
	
	public static final String undefined_network_error = "undefined_network_error";
	public static final String refused = "refused";
	
	public static final String have_no_sid  = "have no sid!";

	public static final String abort_going_task = "abort_going_task";
	public static final String clean_upcoming_tasks  = "clean_upcoming_tasks";

	public static final String set_dest = "set_dest";

	public static final String play_channel = "play_channel";
	public static final String stop_channel = "stop_channel";	
	public static final String set_schedule = "set_schedule";
	public static final String del_tag_video = "del_tag_video";
	public static final String add_tag_video = "add_tag_video";
	
	//get subtitle
	public static final String get_subtitle = "get_subtitle";
	//keep_channel
	public static final String keep_channel = "keep_channel";
	/**
	 * Includes the leading dot, so it can be appended directly to a base file name.
	 */
	public static final String ext_sub_format = ".vtt";
	public static final String str_sub_fianname = ".aivideo_download";
	
	
	public static final String get_langs = "get_langs";


	public static final String get_program = "get_program";

	public static final String get_rec_program_list = "get_rec_program_list";

	//stream
	public static final String stream = "stream";

	public static final String get_film = "get_film";

	public static final String tv = "tv";

}
