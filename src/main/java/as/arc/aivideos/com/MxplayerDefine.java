/*
 * String constants holding an external player's package and activity class names, MIME types, a
 * file URI prefix and intent extra keys and values, for callers to refer to by name.
 */
package as.arc.aivideos.com;

public interface MxplayerDefine {
	final String MXVP = "com.mxtech.videoplayer.ad";
	final String MXVP_PRO = "com.mxtech.videoplayer.pro";
	final String MXVP_PRO_PLAYBACK_CLASS = "com.mxtech.videoplayer.ActivityScreen";
	final String MXVP_PLAYBACK_CLASS = "com.mxtech.videoplayer.ad.ActivityScreen";
	final String DATA_AND_TYPE = "application/*";
	final String DATA_AND_TYPE_VIDEO = "video/*";
	/**
	 * A URI scheme prefix, meant to be joined in front of a path.
	 */
	final String DATA_AND_TYPE_FILE = "file://";
	final String RESULT_VIEW = "com.mxtech.intent.result.VIEW";
	final String EXTRA_RETURN_RESULT = "return_result";
	final String EXTRA_TITLE = "title";
	/**
	 * position and EXTRA_POSITION hold the same string, so either name gives the same extra key.
	 */
	final String position = "position";
	final String EXTRA_POSITION = "position";
	final String EXTRA_SUBTITLES = "subs";
	final String EXTRA_SUBTITLES_ENABLE = "subs.enable";
	final String EXTRA_HEADERS = "headers";
	final String EXTRA_HEADERS_1 = "User-Agent";
	final String EXTRA_HEADERS_2 = "MX Player Caller App/1.0";
	final String EXTRA_HEADERS_3 = "Extra-Header";
	final String EXTRA_HEADERS_4 = "911";
	final String EXTRA_VIDEO_LIST = "video_list";
	final String EXTRA_DECODE_MODE = "decode_mode";
}
