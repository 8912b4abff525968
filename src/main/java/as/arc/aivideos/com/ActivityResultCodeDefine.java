/*
 * Named int constants from -1 to 15 that callers compare by name. Several names share a value,
 * such as SubtitleActivity and LoaclSearchBack at 12, so those names cannot be told apart by value
 * alone.
 */
package as.arc.aivideos.com;

public interface ActivityResultCodeDefine {
	final int None = -1;
	final int FillterActivity = 0;
	final int VideoActivity = 1;
	final int RecordListActivity = 2;
	final int VideoPlay = 3;
	final int TvseriesDetialPlay = 4;
	final int RecordDetialPlay = 5;
	final int TVSeriesActivity = 6;
	final int MovieActivity = 7;
	final int HomeVideoActivity = 8;
	final int RecordVideoActivity = 9;
	final int SearchChannelActivity = 10;
	final int LoaclSearchParam = 11;
	final int SubtitleActivity = 12;
	final int LoaclSearchBack = 12;
	final int VLCVideoPlay = 13;
	final int MediacastPlayMode = 14;
	final int VideoPlayWithOutMxplayer=11;
	final int PlayList=15;
	final int ShareLink=15;
}
