package as.arc.aivideos.dataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database, used only through AsyncTaskSQLProcess.
 * Inserts put every value as text; the INTEGER columns turn numeric text back into numbers, so
 * getInt/getLong and ORDER BY work on them. Dates (watch_time, add_time of the video tables) are
 * "yyyy-MM-dd HH:mm:ss" text for date(). A version change drops every table and creates it anew.
 */
public class SQLHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "aivideos.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[] TABLES = {
            // saved servers; the row key is host. account/password are Des3 text.
            "user (host TEXT UNIQUE ON CONFLICT REPLACE, netif TEXT DEFAULT '', cloud_id TEXT DEFAULT '',"
                    + " account TEXT DEFAULT '', password TEXT DEFAULT '', hostname TEXT DEFAULT '',"
                    + " description TEXT DEFAULT '', is_https INTEGER DEFAULT 0, access_time INTEGER DEFAULT 0,"
                    + " mac TEXT DEFAULT '')",
            // files being downloaded, per host; add_time in ms
            "download (local_path TEXT, physical_path TEXT, host TEXT, add_time INTEGER,"
                    + " content_length INTEGER DEFAULT 0, enable INTEGER DEFAULT 1)",
            // the server folder being listed; modify_time in seconds
            "folder (filename TEXT, file_path TEXT, physical_path TEXT, is_dir INTEGER DEFAULT 0,"
                    + " file_size INTEGER DEFAULT 0, modify_time INTEGER DEFAULT 0, pq TEXT)",
            "channel (channel_id INTEGER, name TEXT DEFAULT '')",
            "program (start INTEGER, length INTEGER, description TEXT, play_time TEXT)",
            "record (manual_id INTEGER PRIMARY KEY, program_name TEXT, thumb_path TEXT, record_image_url TEXT)",
            // recorded videos; the server's key is rec_id, start_time in seconds
            "record_detial (manual_id INTEGER PRIMARY KEY, rec_id INTEGER, record_manual_id INTEGER,"
                    + " record_detial_name TEXT, program_name TEXT, description TEXT, file_path TEXT,"
                    + " thumb_path TEXT, channel_id INTEGER, channel_name TEXT, start_time INTEGER,"
                    + " length INTEGER, last_second INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0,"
                    + " watch_time TEXT, pq TEXT)",
            "movie (manual_id INTEGER PRIMARY KEY, movie_name TEXT, movie_image_url TEXT, movie_file_url TEXT,"
                    + " last_second INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0, watch_time TEXT,"
                    + " add_time TEXT, year INTEGER, country TEXT)",
            "tvseries (manual_id INTEGER PRIMARY KEY, tvseries_name TEXT, tvseries_image_url TEXT,"
                    + " watch_time TEXT, add_time TEXT)",
            "tvseries_detial (manual_id INTEGER PRIMARY KEY, tvseries_manual_id INTEGER,"
                    + " tvseries_detial_name TEXT, tvseries_detial_file_url TEXT, season INTEGER,"
                    + " last_second INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0, watch_time TEXT)",
            "home_video (manual_id INTEGER PRIMARY KEY, home_video_name TEXT, home_video_image_url TEXT,"
                    + " home_video_file_url TEXT, last_second INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0,"
                    + " watch_time TEXT, add_time TEXT)"
    };

    public SQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
        }
        onCreate(db);
    }
}
