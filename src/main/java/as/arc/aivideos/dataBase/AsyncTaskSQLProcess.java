/*
 * Runs one SQLite operation per task instance on the AsyncTask background thread and hands any
 * rows it reads to a listener once it finishes. The caller passes one HashMap: its "dataTable"
 * entry names the target table, and its other entries carry the parameters for the ProcessType
 * given to the constructor. doInBackground removes "dataTable", opens a writable database through
 * SQLHelper and runs the matching branch inside one transaction. Read branches build arrayListMap
 * as a list of string-keyed maps, one per row. onPostExecute then passes arrayListMap and the
 * process type to OnSQLTaskComplete, so the listener receives null for branches that only write.
 */
package as.arc.aivideos.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.mediaStation.MediaStationDefine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The type parameters mean execute takes HashMap arguments, of which only the first is read. No
 * progress is published here, and the String result is always null; results travel through the
 * arrayListMap field instead.
 */
public class AsyncTaskSQLProcess extends AsyncTask<HashMap,Integer,String> {

    /**
     * Used to build SQLHelper in doInBackground, and by update_user_login to look up the current
     * host through MediaStationDefine.
     */
    Context context;
    /**
     * Fixed at construction. It selects the branch in doInBackground, drives the nested switches
     * that pick SQL clauses, and is passed back to the listener so one callback can tell tasks
     * apart.
     */
    ProcessType currentProcessType ;
    /**
     * Called unconditionally from onPostExecute, so the constructor must be given a non-null
     * listener.
     */
    private OnSQLTaskComplete listener;
    /**
     * Opened at the start of doInBackground and closed at its end; it is not held open between
     * tasks.
     */
    SQLiteDatabase sqLiteDatabase;
    private long timeMillis;
    /**
     * Created inside doInBackground rather than in the constructor, so opening the database
     * happens on the background thread.
     */
    SQLHelper sqlHelper;

    /**
     * Holds the result rows for onPostExecute. Each reading or echoing branch assigns a new
     * ArrayList, which is empty when the query matches nothing. Insert, delete and several update
     * branches leave the field at its default null.
     */
    List<Map<String,Object>> arrayListMap;
    /**
     * Only stores its arguments and records the current time; no database work happens until
     * execute calls doInBackground.
     */
    public AsyncTaskSQLProcess (Context _context, ProcessType _processType,OnSQLTaskComplete _listener){
        context = _context;
        currentProcessType = _processType;
        listener = _listener;
        timeMillis = System.currentTimeMillis();
    }

    /**
     * Dispatches on currentProcessType. Each case either builds SQL from the map's entries and
     * reads the cursor into arrayListMap, or writes through ContentValues, update or delete. Every
     * case runs between beginTransaction and setTransactionSuccessful, so the statements of one
     * task commit together. Map values are read with toString, so each key a branch uses must be
     * present and non-null unless the branch guards it with containsKey or String.valueOf.
     */
    @Override
    protected String doInBackground(HashMap ... maps) {
        // Database access starts here, on the worker thread, so the UI thread is not blocked while
        // the writable database is opened.
        sqlHelper = new SQLHelper(context);
        sqLiteDatabase = sqlHelper.getWritableDatabase();
        // Only the first vararg is used, and execute must be given at least one map. The map is
        // mutated below: its "dataTable" key is removed.
        HashMap hashMap  = maps[0];
        String dataTable = "";
        // "dataTable" is taken out so that the insert and delete_table loops, which walk every
        // remaining entry, do not treat the table name as a row or as another table to clear.
        if(hashMap.containsKey("dataTable")){
            dataTable=hashMap.get("dataTable").toString();
            hashMap.remove("dataTable");
        }

        // One ContentValues instance is shared by every row in the insert loops and is cleared
        // before each row.
        ContentValues cv = new ContentValues();
        // Everything the chosen branch does is grouped under this transaction, which is committed
        // at the end of the method.
        sqLiteDatabase.beginTransaction();
        switch (currentProcessType){
            // For the insert types, every remaining map value must itself be a HashMap of column
            // name to value, one per row. For example, {"a": {"name":"x","size":"3"}, "b":
            // {"name":"y","size":"4"}} inserts two rows into dataTable. The outer keys are
            // ignored, and rows are inserted in HashMap iteration order.
            case insert_record:
            case insert_record_detial:
            case insert_program:
            case insert_channel:
            case insert_folder:
            case insert_user:
            case insert_download:
                // A raw Iterator over the entry set is used, so each entry and its value need
                // explicit casts.
                for (Iterator it = hashMap.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // A value that is not a HashMap throws ClassCastException here, before this
                    // row is inserted.
                    HashMap _hashMap_lower  = (HashMap) entry.getValue();
                    // Without this clear, columns from the previous row would be carried into a
                    // row that does not set them.
                    cv.clear();
                    for (Iterator _it = _hashMap_lower.entrySet().iterator(); _it.hasNext();) {
                        Map.Entry _entry = (Map.Entry) _it.next();
                        // Every value is stored as its toString text, so numbers go in through the
                        // String overload of ContentValues.put, for example Integer 3 becomes "3".
                        cv.put(_entry.getKey().toString(),_entry.getValue().toString());
                    }
                    // A null nullColumnHack means a row map with no columns produces no row.
                    sqLiteDatabase.insert(dataTable,null,cv);
                }
                break;
            // Returns the distinct (physical_path, content_length) pairs of enabled rows for one
            // host, oldest add_time first. The host is embedded in the SQL text after its single
            // quotes are doubled.
            case get_download:
                Cursor cursor = sqLiteDatabase.rawQuery(
                        "SELECT DISTINCT physical_path,content_length  FROM " + " " +
                                " " + dataTable + " " +
                                "WHERE enable = 1 AND host= '"+sqlEscape(hashMap.get("host").toString())+"' ORDER BY add_time"
                        , null);
                // The list is created before the count check, so an empty result reaches the
                // listener as an empty list rather than null.
                arrayListMap = new ArrayList<>();
                // The guard is needed because the do/while reads the current row before testing
                // moveToNext, and there is no row to read when the count is zero.
                if(cursor.getCount()>0){
                    cursor.moveToFirst();
                    do{
                        Map<String, Object> listem = new HashMap<>();
                        // content_length is read as a string, so the listener gets text even when
                        // the column holds a number.
                        listem.put("content_length",cursor.getString(cursor.getColumnIndex("content_length")));
                        listem.put("physical_path",cursor.getString(cursor.getColumnIndex("physical_path")));
                        arrayListMap.add(listem);
                    }while(cursor.moveToNext());
                }
                break;
            // The "query" value is appended verbatim after "(1=1)", so it must begin with a
            // conjunction or be empty. For example, query " AND enable = 0" with host h gives
            // "(1=1) AND enable = 0 AND host = 'h'".
            case delete_some_download:
                sqLiteDatabase.delete(dataTable,
                        "(1=1)" + hashMap.get("query").toString()+ " AND host = '"+sqlEscape(hashMap.get("host").toString())+"'",
                        null);
                break;
            // Here every remaining map value is a table name, and each named table has all its
            // rows deleted; the keys and dataTable are not used. For example, {"t1":"download"}
            // empties the download table.
            case delete_download:
            case delete_table:
                for (Iterator it = hashMap.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    sqLiteDatabase.delete(entry.getValue().toString(),
                            "( 1= 1 )",
                            null);
                }
                break;
            // Always queries record_detial, whatever dataTable says, with rec_id bound as a
            // parameter; a missing rec_id is bound as the text "null". Only the first row is read,
            // and the code expects at least one match because the cursor is read without checking
            // moveToFirst.
            case get_one_record_detial_by_rec_id:
                arrayListMap = new ArrayList<>();
                Cursor cursor_record_detial_by_id = sqLiteDatabase.rawQuery(
                        "SELECT * FROM record_detial WHERE rec_id = ?"
                        , new String[]{String.valueOf(hashMap.get("rec_id"))});
                cursor_record_detial_by_id.moveToFirst();
                Map<String, Object> listem = new HashMap<>();
                listem.put("program_name",cursor_record_detial_by_id.getString(cursor_record_detial_by_id.getColumnIndex("program_name")));
                listem.put("thumb_path",cursor_record_detial_by_id.getString(cursor_record_detial_by_id.getColumnIndex("thumb_path")));
                // "service" is a fixed tag added to the result; it does not come from the table.
                listem.put("service","tv");
                listem.put("description",cursor_record_detial_by_id.getString(cursor_record_detial_by_id.getColumnIndex("description")));
                listem.put("file_path",cursor_record_detial_by_id.getString(cursor_record_detial_by_id.getColumnIndex("file_path")));
                // Numeric columns are read with getInt here, while pq below is read as a string.
                listem.put("start_time", cursor_record_detial_by_id.getInt(cursor_record_detial_by_id.getColumnIndex("start_time")) );
                listem.put("length", cursor_record_detial_by_id.getInt(cursor_record_detial_by_id.getColumnIndex("length")) );
                listem.put("last_second", cursor_record_detial_by_id.getInt(cursor_record_detial_by_id.getColumnIndex("last_second")) );
                listem.put("favorite", cursor_record_detial_by_id.getInt(cursor_record_detial_by_id.getColumnIndex("favorite")) );
                listem.put("rec_id", cursor_record_detial_by_id.getInt(cursor_record_detial_by_id.getColumnIndex("rec_id")) );
                listem.put("channel_name",cursor_record_detial_by_id.getString(cursor_record_detial_by_id.getColumnIndex("channel_name")));
                listem.put("pq", cursor_record_detial_by_id.getString(cursor_record_detial_by_id.getColumnIndex("pq")) );
                arrayListMap.add(listem);
                break;
            // Three record list views share one cursor loop, and the inner switch only picks the
            // clause appended after the table name. The search variant matches program_name as a
            // substring through LIKE '%text%'. sqlEscape doubles quotes, but % and _ typed by the
            // user still act as wildcards.
            case get_record_name_asc:
            case get_record_name:
            case get_Record_by_name:
                String search_program = "";
                // The nested switch repeats the outer case labels, so it always lands on one of
                // its three cases.
                switch (currentProcessType){
                    case get_Record_by_name:
                        search_program = " WHERE program_name like '%"+sqlEscape(hashMap.get("search_text").toString())+"%'  ";
                        break;
                    case get_record_name:
                        search_program = "  ORDER BY program_name DESC ";
                        break;
                    case get_record_name_asc:
                        search_program = "  ORDER BY program_name ";
                        break;
                }
                arrayListMap = new ArrayList<>();
                // The clause is appended directly after "SELECT * FROM dataTable". The by-name
                // search therefore has no ORDER BY and comes back in the database's own row order.
                Cursor cursor_by_program_name_asc = sqLiteDatabase.rawQuery(
                        "SELECT * FROM " + " " +
                                " " + dataTable + " "
                                +search_program
                        , null);             if(cursor_by_program_name_asc.getCount()>0){
                    cursor_by_program_name_asc.moveToFirst();
                    do{
                        Map<String, Object> listem_ = new HashMap<>();
                        listem_.put("service","tv");
                        // thumb_path and program_name are exposed under the generic "image" and
                        // "text" keys, which the other list branches below also use.
                        listem_.put("image",cursor_by_program_name_asc.getString(cursor_by_program_name_asc.getColumnIndex("thumb_path")));
                        listem_.put("text",cursor_by_program_name_asc.getString(cursor_by_program_name_asc.getColumnIndex("program_name")));
                        listem_.put("manual_id", cursor_by_program_name_asc.getInt(cursor_by_program_name_asc.getColumnIndex("manual_id")) );
                        arrayListMap.add(listem_);
                    }while(cursor_by_program_name_asc.moveToNext());
                }
                break;
            // Twelve record-detail views: three filters (added in the last N days, watched in the
            // last N days, favourites) combined with four sort orders. The filter and the order
            // are fixed by the inner switch.
            case get_record_detial_addtime:
            case get_record_detial_addtime_asc:
            case get_record_detial_addtime_name:
            case get_record_detial_addtime_name_asc:
            case get_record_detial_watchtime:
            case get_record_detial_watchtime_addtime_asc:
            case get_record_detial_watchtime_name:
            case get_record_detial_watchtime_name_asc:
            case get_record_detial_favorite:
            case get_record_detial_favorite_addtime_asc:
            case get_record_detial_favorite_name:
            case get_record_detial_favorite_name_asc:
                String search = "";
                // Only the time-window queries append this LIMIT, so the favourite views return
                // every matching row.
                String limit_25 = " LIMIT 25 ";
                switch (currentProcessType){

                    case get_record_detial_addtime:
                        // start_time is converted from Unix seconds with 'unixepoch'. The bound
                        // "days" value is concatenated into a date modifier: days "7" builds '-7
                        // days', so a row passes only if its start date is later than the date
                        // seven days ago. Rows from exactly seven days ago fail the strict >.
                        search = " WHERE  date(start_time,'unixepoch') > date('now','-' || ? || ' days') ORDER BY start_time DESC "+limit_25;
                        break;
                    case get_record_detial_addtime_asc:
                        search = " WHERE  date(start_time,'unixepoch') > date('now','-' || ? || ' days') ORDER BY start_time  "+limit_25;
                        break;
                    case get_record_detial_addtime_name:
                        search = " WHERE  date(start_time,'unixepoch') > date('now','-' || ? || ' days') ORDER BY program_name DESC "+limit_25;
                        break;
                    case get_record_detial_addtime_name_asc:
                        search = " WHERE  date(start_time,'unixepoch') > date('now','-' || ? || ' days') ORDER BY program_name  "+limit_25;
                        break;
                    case get_record_detial_watchtime:
                        // watch_time is passed to date() without 'unixepoch', so these views
                        // compare it as a date/time string, the form the update_*_watch_time
                        // branches write.
                        search = " WHERE  date(watch_time) > date('now','-' || ? || ' days') ORDER BY start_time DESC "+limit_25;
                        break;
                    case get_record_detial_watchtime_addtime_asc:
                        search = " WHERE  date(watch_time) > date('now','-' || ? || ' days') ORDER BY start_time  "+limit_25;
                        break;
                    case get_record_detial_watchtime_name:
                        search = " WHERE  date(watch_time) > date('now','-' || ? || ' days') ORDER BY program_name DESC "+limit_25;
                        break;
                    case get_record_detial_watchtime_name_asc:
                        search = " WHERE  date(watch_time) > date('now','-' || ? || ' days') ORDER BY program_name "+limit_25;
                        break;
                    case get_record_detial_favorite:
                        // The favourite clauses contain no '?', so search_args below stays null
                        // for them.
                        search = " WHERE  favorite = 1 ORDER BY start_time DESC ";
                        break;
                    case get_record_detial_favorite_addtime_asc:
                        search = " WHERE  favorite = 1 ORDER BY start_time ";
                        break;
                    case get_record_detial_favorite_name:
                        search = " WHERE  favorite = 1 ORDER BY program_name DESC ";
                        break;
                    case get_record_detial_favorite_name_asc:
                        search = " WHERE  favorite = 1 ORDER BY program_name ";
                        break;
                }
                // The bind array is built only when the chosen clause contains a placeholder,
                // because rawQuery fails when it gets more bind arguments than the SQL has. A
                // missing "days" key binds the text "null".
                String[] search_args = search.contains("?") ? new String[]{String.valueOf(hashMap.get("days"))} : null;
                arrayListMap = new ArrayList<>();
                Cursor cursor_ = sqLiteDatabase.rawQuery(
                        "SELECT * FROM " + " " +
                                " " + dataTable + " "
                                +search
                        , search_args);             if(cursor_.getCount()>0){
                    cursor_.moveToFirst();
                    do{
                        Map<String, Object> _listem = new HashMap<>();
                        _listem.put("service","tv");
                        _listem.put("image",cursor_.getString(cursor_.getColumnIndex("thumb_path")));
                        _listem.put("text",cursor_.getString(cursor_.getColumnIndex("program_name")));
                        // The "manual_id" key is filled from rec_id here, so consumers of this
                        // list read the record id under the same key the other lists use for their
                        // ids.
                        _listem.put("manual_id", cursor_.getInt(cursor_.getColumnIndex("rec_id")) );
                        arrayListMap.add(_listem);
                    }while(cursor_.moveToNext());
                }
                break;
            // Searches all four video kinds by name through the same UNION ALL subquery that the
            // all-video lists below use; dataTable is not used.
            case get_all_video_by_name:
                String search2 = "";
                switch (currentProcessType){
                    case get_all_video_by_name:
                        // The filter goes outside the subquery, so it refers to the union's "name"
                        // alias through TT and applies to every source table.
                        search2 = " WHERE TT.name like '%"+sqlEscape(hashMap.get("search_text").toString())+"%'  ";
                        break;
                }
                arrayListMap = new ArrayList<>();
                // Each UNION ALL arm supplies the same five columns, with a literal table_name
                // telling the listener which table a row came from.
                StringBuilder sb = new StringBuilder();
                sb.append(" SELECT * FROM ( ");
                sb.append(" SELECT 'movie' AS table_name,manual_id,movie_name AS name,movie_image_url AS url,watch_time FROM movie ");
                sb.append(" UNION ALL ");
                // Episode rows take their image from the parent series through a LEFT JOIN, so an
                // episode with no matching series keeps its row with a null url.
                sb.append(" SELECT 'tvseries_detial' AS table_name,tvseries_detial.manual_id,tvseries_detial_name AS name,tvseries.tvseries_image_url AS url , tvseries_detial.watch_time FROM tvseries_detial ");
                sb.append(" LEFT JOIN tvseries ON tvseries_detial.tvseries_manual_id = tvseries.manual_id ");
                sb.append(" UNION ALL ");
                sb.append(" SELECT 'home_video' AS table_name,manual_id,home_video_name AS name,home_video_image_url AS url,watch_time FROM home_video ");
                sb.append(" UNION ALL ");
                // Record-detail rows get their image from the parent record in the same way.
                sb.append(" SELECT 'record_detial' AS table_name,record_detial.manual_id,record_detial_name AS name,record.record_image_url AS url , record_detial.watch_time FROM record_detial ");
                sb.append(" LEFT JOIN record ON record_detial.record_manual_id = record.manual_id ");
                sb.append(" ) AS TT ");
                Cursor cursor_all_by_name = sqLiteDatabase.rawQuery(
                        sb.toString()
                                +search2
                        , null);             if(cursor_all_by_name.getCount()>0){
                    cursor_all_by_name.moveToFirst();
                    do{
                        Map<String, Object> _listem = new HashMap<>();
                        // table_name together with manual_id identifies a row, because manual_id
                        // values from different tables can collide in this mixed list.
                        _listem.put("table_name",cursor_all_by_name.getString(cursor_all_by_name.getColumnIndex("table_name")));
                        _listem.put("text",cursor_all_by_name.getString(cursor_all_by_name.getColumnIndex("name")));
                        _listem.put("manual_id", cursor_all_by_name.getInt(cursor_all_by_name.getColumnIndex("manual_id")) );
                        _listem.put("image",cursor_all_by_name.getString(cursor_all_by_name.getColumnIndex("url")));
                        arrayListMap.add(_listem);
                    }while(cursor_all_by_name.moveToNext());
                }
                break;
            // Seven home-video list views. The add-time and watch-time windows are fixed at 30
            // days here rather than bound from the map.
            case get_home_video_by_name:
            case get_home_video_watchtime_order_by_name:
            case get_home_video_watchtime:
            case get_home_video_addtime_order_by_name:
            case get_home_video_addtime:
            case get_home_video_order_by_name:
            case get_home_video:
                String search_home_video = "";
                switch (currentProcessType){
                    case get_home_video:
                        search_home_video = " ORDER BY manual_id  ";
                        break;
                    case get_home_video_watchtime_order_by_name:
                        // The "order_by_name" variants sort by home_video_image_url, not by
                        // home_video_name.
                        search_home_video = " WHERE watch_time IS NOT NULL AND date(watch_time) > date('now','-30 days') ORDER BY home_video_image_url  ";
                        break;
                    case get_home_video_watchtime:
                        search_home_video = " WHERE watch_time IS NOT NULL AND date(watch_time) > date('now','-30 days') ORDER BY manual_id  ";
                        break;
                    case get_home_video_addtime_order_by_name:
                        search_home_video = " WHERE  date(add_time) > date('now','-30 days') ORDER BY home_video_image_url  ";
                        break;
                    case get_home_video_addtime:
                        search_home_video = " WHERE  date(add_time) > date('now','-30 days') ORDER BY manual_id  ";
                        break;
                    case get_home_video_order_by_name:
                        search_home_video = " ORDER BY home_video_image_url  ";
                        break;
                    case get_home_video_by_name:
                        // Substring search on home_video_name, with quotes doubled by sqlEscape.
                        search_home_video = " WHERE home_video_name like '%"+sqlEscape(hashMap.get("search_text").toString())+"%'  ";
                        break;
                }
                arrayListMap = new ArrayList<>();
                Cursor cursor_home_video_ = sqLiteDatabase.rawQuery(
                        "SELECT * FROM " + " " +
                                " " + dataTable + " " +search_home_video
                        , null);             if(cursor_home_video_.getCount()>0){
                    cursor_home_video_.moveToFirst();
                    do{
                        Map<String, Object> listem_home_video_ = new HashMap<>();
                        // Every home-video view maps to the same three keys, so the listener needs
                        // no per-type handling.
                        listem_home_video_.put("image",cursor_home_video_.getString(cursor_home_video_.getColumnIndex("home_video_image_url")));
                        listem_home_video_.put("text",cursor_home_video_.getString(cursor_home_video_.getColumnIndex("home_video_name")));
                        listem_home_video_.put("manual_id", cursor_home_video_.getInt(cursor_home_video_.getColumnIndex("manual_id")) );
                        arrayListMap.add(listem_home_video_);
                    }while(cursor_home_video_.moveToNext());
                }
                break;
            // Nine TV-series list views. The two "fillter" types take the whole clause after the
            // table name from "query" verbatim, so the caller must supply any WHERE and ORDER BY
            // keywords. Both fillter types build identical SQL here.
            case get_tvseries_by_name:
            case get_tvseries_by_fillter:
            case get_tvseries_by_fillter_order_by_name:
            case get_tvseries_watchtime:
            case get_tvseries_watchtime_order_by_name:
            case get_tvseries_addtime_order_by_name:
            case get_tvseries_addtime:
            case get_tvseries_order_by_name:
            case get_tvseries:
                String search_tvseries = "";
                switch (currentProcessType){
                    case get_tvseries:
                        search_tvseries = " ORDER BY manual_id  ";
                        break;
                    case get_tvseries_watchtime_order_by_name:
                        // The watch-time views require a non-null watch_time inside a 30-day
                        // window. The "order_by_name" variants sort by tvseries_image_url.
                        search_tvseries = " WHERE watch_time IS NOT NULL AND date(watch_time) > date('now','-30 days') ORDER BY tvseries_image_url  ";
                        break;
                    case get_tvseries_watchtime:
                        search_tvseries = " WHERE watch_time IS NOT NULL AND date(watch_time) > date('now','-30 days') ORDER BY manual_id  ";
                        break;
                    case get_tvseries_addtime_order_by_name:
                        search_tvseries = " WHERE  date(add_time) > date('now','-30 days') ORDER BY tvseries_image_url  ";
                        break;
                    case get_tvseries_addtime:
                        search_tvseries = " WHERE  date(add_time) > date('now','-30 days') ORDER BY manual_id  ";
                        break;
                    case get_tvseries_order_by_name:
                        search_tvseries = " ORDER BY tvseries_image_url  ";
                        break;
                    case get_tvseries_by_name:
                        search_tvseries = " WHERE tvseries_name like '%"+sqlEscape(hashMap.get("search_text").toString())+"%'  ";
                        break;
                    case get_tvseries_by_fillter:
                        // The query text goes into the SQL unchanged; an empty query lists the
                        // whole table in the database's own row order.
                        search_tvseries = hashMap.get("query").toString() ;
                        break;
                    case get_tvseries_by_fillter_order_by_name:
                        search_tvseries = hashMap.get("query").toString() ;
                        break;
                }
                arrayListMap = new ArrayList<>();
                Cursor cursor_tvseries_ = sqLiteDatabase.rawQuery(
                        "SELECT * FROM " + " " +
                                " " + dataTable + " " +search_tvseries
                        , null);             if(cursor_tvseries_.getCount()>0){
                    cursor_tvseries_.moveToFirst();
                    do{
                        Map<String, Object> listem_tvseries_ = new HashMap<>();
                        listem_tvseries_.put("image",cursor_tvseries_.getString(cursor_tvseries_.getColumnIndex("tvseries_image_url")));
                        listem_tvseries_.put("text",cursor_tvseries_.getString(cursor_tvseries_.getColumnIndex("tvseries_name")));
                        listem_tvseries_.put("manual_id", cursor_tvseries_.getInt(cursor_tvseries_.getColumnIndex("manual_id")) );
                        arrayListMap.add(listem_tvseries_);
                    }while(cursor_tvseries_.moveToNext());
                }
                break;
            // Nine movie list views built the same way as the series views, except that the
            // add-time and watch-time windows here are 7 days instead of 30.
            case get_movie_by_name:
            case get_movie_by_fillter:
            case get_movie_by_fillter_order_by_name:
            case get_movie_watchtime_order_by_name:
            case get_movie_watchtime:
            case get_movie_addtime_order_by_name:
            case get_movie_addtime:
            case get_movie_order_by_name:
            case get_movie:
                String search_movie = "";
                switch (currentProcessType){
                    case get_movie:
                        search_movie = " ORDER BY manual_id  ";
                        break;
                    case get_movie_order_by_name:
                        search_movie = " ORDER BY movie_image_url  ";
                        break;
                    case get_movie_watchtime_order_by_name:
                        // As with the other kinds, the "order_by_name" variants sort by
                        // movie_image_url.
                        search_movie = " WHERE watch_time IS NOT NULL AND date(watch_time) > date('now','-7 days') ORDER BY movie_image_url  ";
                        break;
                    case get_movie_watchtime:
                        search_movie = " WHERE watch_time IS NOT NULL AND date(watch_time) > date('now','-7 days') ORDER BY manual_id  ";
                        break;
                    case get_movie_addtime_order_by_name:
                        search_movie = " WHERE  date(add_time) > date('now','-7 days') ORDER BY movie_image_url  ";
                        break;
                    case get_movie_addtime:
                        search_movie = " WHERE  date(add_time) > date('now','-7 days') ORDER BY manual_id  ";
                        break;
                    case get_movie_by_name:
                        search_movie = " WHERE movie_name like '%"+sqlEscape(hashMap.get("search_text").toString())+"%'  ";
                        break;
                    case get_movie_by_fillter:
                        // Like the series filters, "query" must carry its own WHERE and ORDER BY
                        // keywords, and both fillter types behave identically.
                        search_movie = hashMap.get("query").toString() ;
                        break;
                    case get_movie_by_fillter_order_by_name:
                        search_movie = hashMap.get("query").toString() ;
                        break;
                }
                arrayListMap = new ArrayList<>();
                Cursor cursor_movie_ = sqLiteDatabase.rawQuery(
                        "SELECT * FROM " + " " +
                                " " + dataTable + " " +search_movie
                        , null);             if(cursor_movie_.getCount()>0){
                    cursor_movie_.moveToFirst();
                    do{
                        Map<String, Object> listem_movie_ = new HashMap<>();
                        listem_movie_.put("image",cursor_movie_.getString(cursor_movie_.getColumnIndex("movie_image_url")));
                        listem_movie_.put("text",cursor_movie_.getString(cursor_movie_.getColumnIndex("movie_name")));
                        listem_movie_.put("manual_id", cursor_movie_.getInt(cursor_movie_.getColumnIndex("manual_id")) );
                        arrayListMap.add(listem_movie_);
                    }while(cursor_movie_.moveToNext());
                }
                break;
            // These six views run no query and give the listener an empty list, so they display as
            // having no items.
            case get_all_video_watch_list_order_by_name:
            case get_all_video_auto_sort_order_by_name:
            case get_all_video_my_teg_order_by_name:
            case get_all_video_watch_list_order_by_addtime:
            case get_all_video_auto_sort_order_by_addtime:
            case get_all_video_my_teg_order_by_addtime:
                arrayListMap = new ArrayList<>();
                break;
            // Four mixed-kind views over the same four-table union. The "addtime" variants sort by
            // manual_id, and the watch-time variants keep rows watched in the last 30 days.
            case get_all_video_watchtime_order_by_name:
            case get_all_video_order_by_name:
            case get_all_video_watchtime_order_by_addtime:
            case get_all_video_order_by_addtime:
                String search_all_video = "";
                switch (currentProcessType){
                    case get_all_video_order_by_name:
                        search_all_video = " ORDER BY TT.url  ";
                        break;
                    case get_all_video_watchtime_order_by_name:
                        // watch_time and url here are the union's column names, because the clause
                        // is appended after the subquery alias TT.
                        search_all_video = " WHERE watch_time IS NOT NULL AND date(watch_time) > date('now','-30 days') ORDER BY url  ";
                        break;
                    case get_all_video_watchtime_order_by_addtime:
                        search_all_video = " WHERE watch_time IS NOT NULL AND date(watch_time) > date('now','-30 days') ORDER BY manual_id  ";
                        break;
                    case get_all_video_order_by_addtime:
                        search_all_video = " ORDER BY TT.manual_id  ";
                        break;
                }
                arrayListMap = new ArrayList<>();
                StringBuilder sb_all_video = new StringBuilder();
                sb_all_video.append(" SELECT * FROM ( ");
                sb_all_video.append(" SELECT 'movie' AS table_name,manual_id,movie_name AS name,movie_image_url AS url,watch_time FROM movie ");
                sb_all_video.append(" UNION ALL ");
                sb_all_video.append(" SELECT 'tvseries_detial' AS table_name,tvseries_detial.manual_id,tvseries_detial_name AS name,tvseries.tvseries_image_url AS url , tvseries_detial.watch_time FROM tvseries_detial ");
                sb_all_video.append(" LEFT JOIN tvseries ON tvseries_detial.tvseries_manual_id = tvseries.manual_id ");
                sb_all_video.append(" UNION ALL ");
                sb_all_video.append(" SELECT 'home_video' AS table_name,manual_id,home_video_name AS name,home_video_image_url AS url,watch_time FROM home_video ");
                sb_all_video.append(" UNION ALL ");
                sb_all_video.append(" SELECT 'record_detial' AS table_name,record_detial.manual_id,record_detial_name AS name,record.record_image_url AS url , record_detial.watch_time FROM record_detial ");
                sb_all_video.append(" LEFT JOIN record ON record_detial.record_manual_id = record.manual_id ");
                sb_all_video.append(" ) AS TT ");
                // The union SQL is rebuilt for every task and carries no bind arguments.
                Cursor cursor_all_video = sqLiteDatabase.rawQuery(
                        sb_all_video.toString() +search_all_video
                        , null);             if(cursor_all_video.getCount()>0){
                    cursor_all_video.moveToFirst();
                    do{
                        Map<String, Object> _listem = new HashMap<>();
                        _listem.put("table_name",cursor_all_video.getString(cursor_all_video.getColumnIndex("table_name")));
                        _listem.put("text",cursor_all_video.getString(cursor_all_video.getColumnIndex("name")));
                        _listem.put("manual_id", cursor_all_video.getInt(cursor_all_video.getColumnIndex("manual_id")) );
                        _listem.put("image",cursor_all_video.getString(cursor_all_video.getColumnIndex("url")));
                        arrayListMap.add(_listem);
                    }while(cursor_all_video.moveToNext());
                }
                break;
            // Reads one movie by manual_id from dataTable. The id is embedded in double quotes
            // after sqlEscape, and only the first row is read, so the caller must pass an id that
            // exists.
            case get_movie_by_manual_id:
                arrayListMap = new ArrayList<>();
                Cursor cursor_by_id = sqLiteDatabase.rawQuery(
                        "SELECT * FROM " + " " +
                                " " + dataTable + " " +
                                " WHERE manual_id = "+ '\"'+ sqlEscape(hashMap.get("manual_id").toString()) + '\"'
                        , null);
                cursor_by_id.moveToFirst();
                Map<String, Object> listem_by_id = new HashMap<>();
                // Unlike the list views, the detail result keeps the column names as its map keys.
                listem_by_id.put("movie_image_url",cursor_by_id.getString(cursor_by_id.getColumnIndex("movie_image_url")));
                listem_by_id.put("movie_name",cursor_by_id.getString(cursor_by_id.getColumnIndex("movie_name")));
                listem_by_id.put("movie_file_url",cursor_by_id.getString(cursor_by_id.getColumnIndex("movie_file_url")));
                listem_by_id.put("last_second", cursor_by_id.getInt(cursor_by_id.getColumnIndex("last_second")) );
                listem_by_id.put("favorite", cursor_by_id.getInt(cursor_by_id.getColumnIndex("favorite")) );
                arrayListMap.add(listem_by_id);
                break;
            // Joins each episode to its parent series so one row carries both the series image and
            // the episode's file and progress. The query names its tables directly instead of
            // using dataTable.
            case get_tvseries_detial_by_manual_id:
                arrayListMap = new ArrayList<>();
                Cursor cursor_tvseries_detial_by_id = sqLiteDatabase.rawQuery(
                        "SELECT * FROM tvseries LEFT JOIN tvseries_detial ON tvseries_detial.tvseries_manual_id = tvseries.manual_id   " +
                                " WHERE tvseries_detial.manual_id = \""+ sqlEscape(hashMap.get("manual_id").toString()) + "\""
                        , null);
                cursor_tvseries_detial_by_id.moveToFirst();
                Map<String, Object> _listem_tvseries_detial = new HashMap<>();
                _listem_tvseries_detial.put("tvseries_image_url",cursor_tvseries_detial_by_id.getString(cursor_tvseries_detial_by_id.getColumnIndex("tvseries_image_url")));
                _listem_tvseries_detial.put("tvseries_detial_name",cursor_tvseries_detial_by_id.getString(cursor_tvseries_detial_by_id.getColumnIndex("tvseries_detial_name")));
                _listem_tvseries_detial.put("tvseries_detial_file_url",cursor_tvseries_detial_by_id.getString(cursor_tvseries_detial_by_id.getColumnIndex("tvseries_detial_file_url")));
                _listem_tvseries_detial.put("last_second", cursor_tvseries_detial_by_id.getInt(cursor_tvseries_detial_by_id.getColumnIndex("last_second")) );
                _listem_tvseries_detial.put("favorite", cursor_tvseries_detial_by_id.getInt(cursor_tvseries_detial_by_id.getColumnIndex("favorite")) );
                // tvseries_manual_id is returned so that a later update_tvseries_watch_time can
                // stamp the parent series as well.
                _listem_tvseries_detial.put("tvseries_manual_id", cursor_tvseries_detial_by_id.getInt(cursor_tvseries_detial_by_id.getColumnIndex("tvseries_manual_id")) );
                arrayListMap.add(_listem_tvseries_detial);
                break;
            // Same lookup as the movie detail, with home-video columns.
            case get_home_video_by_manual_id:
                arrayListMap = new ArrayList<>();
                Cursor cursor_home_video_by_id = sqLiteDatabase.rawQuery(
                        "SELECT * FROM " + " " +
                                " " + dataTable + " " +
                                " WHERE manual_id = "+ '\"'+ sqlEscape(hashMap.get("manual_id").toString()) + '\"'
                        , null);
                cursor_home_video_by_id.moveToFirst();
                Map<String, Object> _listem_home_video = new HashMap<>();
                _listem_home_video.put("home_video_image_url",cursor_home_video_by_id.getString(cursor_home_video_by_id.getColumnIndex("home_video_image_url")));
                _listem_home_video.put("home_video_name",cursor_home_video_by_id.getString(cursor_home_video_by_id.getColumnIndex("home_video_name")));
                _listem_home_video.put("home_video_file_url",cursor_home_video_by_id.getString(cursor_home_video_by_id.getColumnIndex("home_video_file_url")));
                _listem_home_video.put("last_second", cursor_home_video_by_id.getInt(cursor_home_video_by_id.getColumnIndex("last_second")) );
                _listem_home_video.put("favorite", cursor_home_video_by_id.getInt(cursor_home_video_by_id.getColumnIndex("favorite")) );
                arrayListMap.add(_listem_home_video);
                break;
            // Looks up saved hosts by "mac" in the user table, ignoring dataTable. Every matching
            // row contributes one map holding only its host.
            case get_one_user:
                arrayListMap = new ArrayList<>();
                Cursor _cursor_user = sqLiteDatabase.rawQuery(
                        "SELECT * FROM user" + " " +
                                " WHERE mac = '" + sqlEscape(hashMap.get("mac").toString())+"'"
                        , null);
                if(_cursor_user.getCount()>0){
                    _cursor_user.moveToFirst();
                    do{
                        Map<String, Object> _listem_user = new HashMap<>();
                        _listem_user.put("host",_cursor_user.getString(_cursor_user.getColumnIndex("host")));
                        arrayListMap.add(_listem_user);
                    }while(_cursor_user.moveToNext());
                }
                break;
            // Computes the playback position to store. If pq is "Original", the new position
            // replaces the stored one; otherwise the two are added. For example, this_second 30
            // and last_second 100 give 30 for Original and 130 for any other pq. Non-numeric
            // strings make Integer.valueOf throw.
            case update_record_detial_last_second:
                int this_second = Integer.valueOf(hashMap.get("this_second").toString());
                int last_second = Integer.valueOf(hashMap.get("last_second").toString());
                if( "Original".equals(hashMap.get("pq").toString()) ){
                    last_second=this_second;
                }else{
                    last_second=last_second+this_second;
                }
                ContentValues cv_record_detial_last_second = new ContentValues();
                cv_record_detial_last_second.put("last_second",last_second);
                // rec_id is compared as a quoted text literal. The computed value is also returned
                // in a one-row list so the caller can refresh its state without querying again.
                sqLiteDatabase.update(dataTable,
                        cv_record_detial_last_second,
                        " rec_id= '" + sqlEscape(hashMap.get("rec_id").toString())+"'",
                        null
                );
                arrayListMap = new ArrayList<>();
                Map<String, Object> listem_last_second = new HashMap<>();
                listem_last_second.put("last_second",last_second);
                arrayListMap.add(listem_last_second);
                break;
            // Stores the given pq for one record and echoes it back in a one-row list.
            case update_record_detial_pq:
                String str_pq = hashMap.get("pq").toString();
                ContentValues cv_record_detial_pq = new ContentValues();
                cv_record_detial_pq.put("pq",str_pq);
                sqLiteDatabase.update(dataTable,
                        cv_record_detial_pq,
                        " rec_id= '" + sqlEscape(hashMap.get("rec_id").toString())+"'",
                        null
                );
                arrayListMap = new ArrayList<>();
                Map<String, Object> listem_pq = new HashMap<>();
                listem_pq.put("pq",str_pq);
                arrayListMap.add(listem_pq);
                break;
            // Replaces the account, password, description and is_https columns of the row matching
            // host. All four keys must be present, and no result list is produced.
            case update_user:
                ContentValues cv_update_user = new ContentValues();
                cv_update_user.put("account",hashMap.get("account").toString());
                cv_update_user.put("password",hashMap.get("password").toString());
                cv_update_user.put("description",hashMap.get("description").toString());
                cv_update_user.put("is_https",hashMap.get("is_https").toString());
                sqLiteDatabase.update(dataTable,
                        cv_update_user,
                        " host= '" + sqlEscape(hashMap.get("host").toString())+"'",
                        null
                );
                break;
            // Sets pq on every row whose filename matches, then echoes the new pq back.
            case update_folder_pq:
                String str_folder_pq = hashMap.get("pq").toString();
                ContentValues cv_folder_pq = new ContentValues();
                cv_folder_pq.put("pq",str_folder_pq);
                sqLiteDatabase.update(dataTable,
                        cv_folder_pq,
                        " filename= '" + sqlEscape(hashMap.get("filename").toString())+"'",
                        null
                );
                arrayListMap = new ArrayList<>();
                Map<String, Object> _listem_pq = new HashMap<>();
                _listem_pq.put("pq",str_folder_pq);
                arrayListMap.add(_listem_pq);
                break;
            // Sets enable, as text, on the download rows with this physical_path and host.
            // get_download lists only rows whose enable equals 1.
            case update_download_enable:
                ContentValues cv_update_download_enable = new ContentValues();
                cv_update_download_enable.put("enable",hashMap.get("enable").toString());
                String physical_path = hashMap.get("physical_path").toString();
                sqLiteDatabase.update(dataTable,
                        cv_update_download_enable,
                        " physical_path= '" + sqlEscape(physical_path)+"' AND host= '"+sqlEscape(hashMap.get("host").toString())+"'",
                        null
                );
                break;
            // Three update types share this branch. Unlike the record branch, there is no pq
            // check: the position always accumulates, for example 45 plus 15 stores 60, and
            // dataTable picks the table for the matched manual_id.
            case update_movie_last_second:
            case update_home_video_last_second:
            case update_tvseries_detial_last_second:
                int this_second_ = Integer.valueOf(hashMap.get("this_second").toString());
                int last_second_ = Integer.valueOf(hashMap.get("last_second").toString());
                last_second_=last_second_+this_second_;
                ContentValues cv_update_movie_last_second = new ContentValues();
                cv_update_movie_last_second.put("last_second",last_second_);
                sqLiteDatabase.update(dataTable,
                        cv_update_movie_last_second,
                        " manual_id= '" + sqlEscape(hashMap.get("manual_id").toString())+"'",
                        null
                );
                arrayListMap = new ArrayList<>();
                Map<String, Object> listem_last_second_ = new HashMap<>();
                listem_last_second_.put("last_second",last_second_);
                arrayListMap.add(listem_last_second_);
                break;
            // Stamps the current time on every home video row with this name, since rows are
            // matched by name and not by id.
            case update_home_video_watch_time:
                ContentValues cv_update_home_video_watch_time = new ContentValues();
                cv_update_home_video_watch_time.put("watch_time", CommonClass.getDateTimeForSql(new Date()));
                String home_video_name = hashMap.get("home_video_name").toString();
                sqLiteDatabase.update(dataTable,
                        cv_update_home_video_watch_time,
                        " home_video_name= '" + sqlEscape(home_video_name)+"'",
                        null
                );
                break;
            // Same as the home-video stamp, matched by movie_name.
            case update_movie_watch_time:
                ContentValues cv_update_movie_watch_time = new ContentValues();
                cv_update_movie_watch_time.put("watch_time", CommonClass.getDateTimeForSql(new Date()));
                String movie_name = hashMap.get("movie_name").toString();
                sqLiteDatabase.update(dataTable,
                        cv_update_movie_watch_time,
                        " movie_name= '" + sqlEscape(movie_name)+"'",
                        null
                );
                break;
            // Stamps both the parent series and the episode with the same ContentValues, so both
            // rows get one identical timestamp, and dataTable is not used. Because both updates
            // run in one transaction, they commit together.
            case update_tvseries_watch_time:
                ContentValues cv_update_tvseries_detial_watch_time = new ContentValues();
                cv_update_tvseries_detial_watch_time.put("watch_time", CommonClass.getDateTimeForSql(new Date()));
                String tvseries_detial_manual_id = hashMap.get("manual_id").toString();
                String tvseries_manual_id = hashMap.get("tvseries_manual_id").toString();
                sqLiteDatabase.update("tvseries",
                        cv_update_tvseries_detial_watch_time,
                        " manual_id= '" + sqlEscape(tvseries_manual_id)+"'",
                        null
                );
                sqLiteDatabase.update("tvseries_detial",
                        cv_update_tvseries_detial_watch_time,
                        " manual_id= '" + sqlEscape(tvseries_detial_manual_id)+"'",
                        null
                );
                break;
            case update_record_watch_time:
                ContentValues cv_update_record_watch_time = new ContentValues();
                cv_update_record_watch_time.put("watch_time", CommonClass.getDateTimeForSql(new Date()));
                // rec_id is parsed to an int and placed in the WHERE clause unquoted, so
                // non-numeric input throws here before any update runs.
                int rec_id =  Integer.valueOf(hashMap.get("rec_id").toString());
                sqLiteDatabase.update("record_detial",
                        cv_update_record_watch_time,
                        " rec_id= " + rec_id,
                        null
                );
                break;
            // Records the latest login details for the current host, which comes from
            // MediaStationDefine.gethost rather than from the map. access_time is stored in epoch
            // milliseconds, and get_user_list sorts by it.
            case update_user_login:
                ContentValues cv_update_user_login = new ContentValues();
                cv_update_user_login.put("hostname",hashMap.get("hostname").toString());
                cv_update_user_login.put("netif",hashMap.get("netif").toString());
                cv_update_user_login.put("cloud_id",hashMap.get("cloud_id").toString());
                cv_update_user_login.put("access_time", System.currentTimeMillis());
                sqLiteDatabase.update(dataTable,
                        cv_update_user_login,
                        " host= '" + sqlEscape(MediaStationDefine.gethost(context))+"'",
                        null
                );
                break;
            // Three favourite setters share the branch and match rows by manual_id in dataTable.
            // favorite is parsed as an int, stored, and echoed back.
            case update_movie_favorite:
            case update_home_video_favorite:
            case update_tvseries_detial_favorite:
                int favorite = Integer.valueOf(hashMap.get("favorite").toString());
                ContentValues cv_update_movie_favorite = new ContentValues();
                cv_update_movie_favorite.put("favorite",favorite);
                sqLiteDatabase.update(dataTable,
                        cv_update_movie_favorite,
                        " manual_id= '" + sqlEscape(hashMap.get("manual_id").toString())+"'",
                        null
                );
                arrayListMap = new ArrayList<>();
                Map<String, Object> listem_favorite = new HashMap<>();
                listem_favorite.put("favorite",favorite);
                arrayListMap.add(listem_favorite);
                break;
            // Same as the favourite setters above, but for record details matched by rec_id.
            case update_record_detial_favorite:
                int _favorite = Integer.valueOf(hashMap.get("favorite").toString());
                ContentValues cv_update_record_detial_favorite = new ContentValues();
                cv_update_record_detial_favorite.put("favorite",_favorite);
                sqLiteDatabase.update(dataTable,
                        cv_update_record_detial_favorite,
                        " rec_id= '" + sqlEscape(hashMap.get("rec_id").toString())+"'",
                        null
                );
                arrayListMap = new ArrayList<>();
                Map<String, Object> _listem_favorite = new HashMap<>();
                _listem_favorite.put("favorite",_favorite);
                arrayListMap.add(_listem_favorite);
                break;
            // Lists the distinct years in dataTable in ascending order, one map per year, to feed
            // a filter choice.
            case get_distinct_movie_year:
                arrayListMap = new ArrayList<>();
                Cursor _cursor_year = sqLiteDatabase.rawQuery(
                        "SELECT DISTINCT year FROM " + " " +
                                " " + dataTable + " ORDER BY year "
                        , null);
                if(_cursor_year.getCount()>0){
                    _cursor_year.moveToFirst();
                    do{
                        Map<String, Object> _listem_year = new HashMap<>();
                        _listem_year.put("year",_cursor_year.getInt(_cursor_year.getColumnIndex("year")));
                        arrayListMap.add(_listem_year);
                    }while(_cursor_year.moveToNext());
                }
                break;
            // Same as the year list, for country values read as strings.
            case get_distinct_movie_country:
                arrayListMap = new ArrayList<>();
                Cursor _cursor_country = sqLiteDatabase.rawQuery(
                        "SELECT DISTINCT country FROM " + " " +
                                " " + dataTable + " ORDER BY country "
                        , null);
                if(_cursor_country.getCount()>0){
                    _cursor_country.moveToFirst();
                    do{
                        Map<String, Object> _listem_country = new HashMap<>();
                        _listem_country.put("country",_cursor_country.getString(_cursor_country.getColumnIndex("country")));
                        arrayListMap.add(_listem_country);
                    }while(_cursor_country.moveToNext());
                }
                break;
            // Lists the episodes of one series with the id bound as a parameter, highest season
            // first and, within a season, highest manual_id first.
            case get_tvseries_detials_by_tvseries_manual_id:
                arrayListMap = new ArrayList<>();
                Cursor _cursor = sqLiteDatabase.rawQuery(
                        "SELECT * FROM " + " " +
                                " " + dataTable + " " +
                                " WHERE tvseries_manual_id = ? ORDER BY season DESC,manual_id DESC "
                        , new String[]{hashMap.get("tvseries_manual_id").toString()});
                if(_cursor.getCount()>0){
                    _cursor.moveToFirst();
                    do{
                        Map<String, Object> _listem = new HashMap<>();
                        _listem.put("tvseries_detial_file_url",_cursor.getString(_cursor.getColumnIndex("tvseries_detial_file_url")));
                        _listem.put("tvseries_detial_name",_cursor.getString(_cursor.getColumnIndex("tvseries_detial_name")));
                        // season is read with getString, so the listener gets it as text.
                        _listem.put("season", _cursor.getString(_cursor.getColumnIndex("season")) );
                        _listem.put("manual_id", _cursor.getInt(_cursor.getColumnIndex("manual_id")) );
                        _listem.put("last_second", _cursor.getInt(_cursor.getColumnIndex("last_second")) );
                        arrayListMap.add(_listem);
                    }while(_cursor.moveToNext());
                }
                break;
            // Lists one program's recordings. An optional "search_text" narrows them by a
            // substring of description. The default order is newest start_time first, and the _asc
            // type reverses it.
            case get_record_detials_by_rec_id_and_start_time_asc:
            case get_record_detials_by_rec_id:
                String search_text = "";
                String order_by = " ORDER BY start_time DESC ";
                if(hashMap.containsKey("search_text")){
                    // The leading AND joins onto the program_name condition built below, so this
                    // fragment only works after that WHERE.
                    search_text = " AND description  like '%"+sqlEscape(hashMap.get("search_text").toString())+"%'  ";

                }
                switch (currentProcessType){
                    case get_record_detials_by_rec_id_and_start_time_asc:
                        order_by = " ORDER BY start_time ";
                        break;
                }
                arrayListMap = new ArrayList<>();
                Cursor cursor_record_detials = sqLiteDatabase.rawQuery(
                        "SELECT * FROM " + " " +
                                " " + dataTable + " " +
                                " WHERE program_name = '"+sqlEscape(hashMap.get("program_name").toString())+"' "+search_text+""+order_by
                        , null);
                if(cursor_record_detials.getCount()>0){
                    cursor_record_detials.moveToFirst();
                    do{
                        Map<String, Object> listem_record_detial = new HashMap<>();
                        listem_record_detial.put("record_detial_file_url",cursor_record_detials.getString(cursor_record_detials.getColumnIndex("file_path")));
                        listem_record_detial.put("record_detial_name",cursor_record_detials.getString(cursor_record_detials.getColumnIndex("description")));
                        // start_time is stored in seconds and is turned into a display string by
                        // CommonClass.getDateTimeFromSecond before it reaches the listener.
                        listem_record_detial.put("add_time", CommonClass.getDateTimeFromSecond(cursor_record_detials.getLong(cursor_record_detials.getColumnIndex("start_time")),true) );
                        listem_record_detial.put("last_second", cursor_record_detials.getInt(cursor_record_detials.getColumnIndex("last_second")) );
                        listem_record_detial.put("channel_id", cursor_record_detials.getInt(cursor_record_detials.getColumnIndex("channel_id")) );
                        listem_record_detial.put("rec_id", cursor_record_detials.getInt(cursor_record_detials.getColumnIndex("rec_id")) );
                        listem_record_detial.put("program_name", cursor_record_detials.getString(cursor_record_detials.getColumnIndex("program_name")) );
                        arrayListMap.add(listem_record_detial);
                    }while(cursor_record_detials.moveToNext());
                }
                break;
            // Lists every saved user row, most recent access_time first, with all connection
            // fields including the stored password.
            case get_user_list:
                arrayListMap = new ArrayList<>();
                Cursor cursor_user_list = sqLiteDatabase.rawQuery(
                        "SELECT * FROM " + " " +
                                " " + dataTable + " ORDER BY access_time DESC  "
                        , null);
                if(cursor_user_list.getCount()>0){
                    cursor_user_list.moveToFirst();
                    do{
                        Map<String, Object> listem_user_list = new HashMap<>();
                        listem_user_list.put("host",cursor_user_list.getString(cursor_user_list.getColumnIndex("host")));
                        listem_user_list.put("netif",cursor_user_list.getString(cursor_user_list.getColumnIndex("netif")));
                        listem_user_list.put("cloud_id",cursor_user_list.getString(cursor_user_list.getColumnIndex("cloud_id")));
                        listem_user_list.put("account",cursor_user_list.getString(cursor_user_list.getColumnIndex("account")));
                        listem_user_list.put("password",cursor_user_list.getString(cursor_user_list.getColumnIndex("password")));
                        listem_user_list.put("hostname",cursor_user_list.getString(cursor_user_list.getColumnIndex("hostname")));
                        listem_user_list.put("description",cursor_user_list.getString(cursor_user_list.getColumnIndex("description")));
                        listem_user_list.put("is_https",cursor_user_list.getInt(cursor_user_list.getColumnIndex("is_https")));
                        arrayListMap.add(listem_user_list);
                    }while(cursor_user_list.moveToNext());
                }
                break;
            // Lists every programme row in ascending start order; play_time is passed through as
            // stored text.
            case get_program:
                arrayListMap = new ArrayList<>();
                Cursor cursor_program = sqLiteDatabase.rawQuery(
                        "SELECT * FROM " + " " +
                                " " + dataTable + " ORDER BY start  "
                        , null);
                if(cursor_program.getCount()>0){
                    cursor_program.moveToFirst();
                    do{
                        Map<String, Object> listem_ = new HashMap<>();
                        listem_.put("start",cursor_program.getInt(cursor_program.getColumnIndex("start")));
                        listem_.put("length",cursor_program.getInt(cursor_program.getColumnIndex("length")));
                        listem_.put("description",cursor_program.getString(cursor_program.getColumnIndex("description")));
                        listem_.put("play_time",cursor_program.getString(cursor_program.getColumnIndex("play_time")));
                        arrayListMap.add(listem_);
                    }while(cursor_program.moveToNext());
                }
                break;
            // Lists channels ordered by channel_id, which is read back as a string.
            case get_all_channel:
                arrayListMap = new ArrayList<>();
                Cursor cursor_channel = sqLiteDatabase.rawQuery(
                        "SELECT * FROM " + " " +
                                " " + dataTable + " ORDER BY channel_id  "
                        , null);
                if(cursor_channel.getCount()>0){
                    cursor_channel.moveToFirst();
                    do{
                        Map<String, Object> listem_channel = new HashMap<>();
                        listem_channel.put("channel_id",cursor_channel.getString(cursor_channel.getColumnIndex("channel_id")));
                        listem_channel.put("name",cursor_channel.getString(cursor_channel.getColumnIndex("name")));

                        arrayListMap.add(listem_channel);
                    }while(cursor_channel.moveToNext());
                }
                break;
            // Six folder views. Cases of one switch share a scope, so search_text is the variable
            // declared in the record-detail branch and is reset to "" here before it is reused.
            // The optional filter matches filename by substring.
            case get_folder_order_by_name:
            case get_folder_order_by_name_asc:
            case get_folder_order_by_size:
            case get_folder_order_by_size_asc:
            case get_folder_order_by_date:
            case get_folder_order_by_date_asc:
                search_text = "";
                String _order_by = "";
                if(hashMap.containsKey("search_text")){
                    search_text = " WHERE filename like '%"+sqlEscape(hashMap.get("search_text").toString())+"%'  ";

                }
                switch (currentProcessType){
                    case get_folder_order_by_name:
                        // Each fragment starts with a comma because it is appended after "ORDER BY
                        // is_dir DESC", so rows with a higher is_dir sort first and this key
                        // orders rows within each group. For example, size_asc gives "ORDER BY
                        // is_dir DESC , file_size".
                        _order_by = "  , filename DESC , filename  ";
                        break;
                    case get_folder_order_by_name_asc:
                        _order_by = " , filename ";
                        break;
                    case get_folder_order_by_size:
                        _order_by = " , file_size DESC ";
                        break;
                    case get_folder_order_by_size_asc:
                        _order_by = " , file_size  ";
                        break;
                    case get_folder_order_by_date:
                        _order_by = " , modify_time DESC ";
                        break;
                    case get_folder_order_by_date_asc:
                        _order_by = " , modify_time  ";
                        break;
                }
                arrayListMap = new ArrayList<>();
                Cursor cursor_folder = sqLiteDatabase.rawQuery(
                        "SELECT * FROM " + " " +
                                " " + dataTable + " " +
                                " " + search_text + " ORDER BY is_dir DESC "+_order_by
                        , null);
                if(cursor_folder.getCount()>0){
                    cursor_folder.moveToFirst();
                    do{
                        Map<String, Object> listem_folder = new HashMap<>();
                        listem_folder.put("filename",cursor_folder.getString(cursor_folder.getColumnIndex("filename")));
                        listem_folder.put("file_path",cursor_folder.getString(cursor_folder.getColumnIndex("file_path")));
                        listem_folder.put("physical_path",cursor_folder.getString(cursor_folder.getColumnIndex("physical_path")));
                        listem_folder.put("is_dir",cursor_folder.getInt(cursor_folder.getColumnIndex("is_dir")));
                        // file_size and modify_time are read as long values so large sizes and
                        // timestamps fit.
                        listem_folder.put("file_size",cursor_folder.getLong(cursor_folder.getColumnIndex("file_size")));
                        listem_folder.put("modify_time",cursor_folder.getLong(cursor_folder.getColumnIndex("modify_time")));
                        arrayListMap.add(listem_folder);
                    }while(cursor_folder.moveToNext());
                }
                break;
            // An aggregate with no GROUP BY always yields exactly one row, so moveToFirst always
            // finds a row here, even when the table is empty.
            case get_max_manual_id:
                arrayListMap = new ArrayList<>();
                Cursor max_cursor = sqLiteDatabase.rawQuery(
                        "SELECT MAX(manual_id) as max_manual_id FROM " + dataTable
                        , null);
                max_cursor.moveToFirst();
                Map<String, Object> listem_ = new HashMap<>();
                listem_.put("max_manual_id",max_cursor.getInt(max_cursor.getColumnIndex("max_manual_id")));
                arrayListMap.add(listem_);
                break;
            // Deletes every row in dataTable whose program_name matches, that is, all recordings
            // of one program.
            case delete_record_detials_by_program_name:
                sqLiteDatabase.delete(dataTable,
                        "( program_name = '" + sqlEscape(hashMap.get("program_name").toString())+"' )",
                        null);
                break;
            // String.valueOf turns a missing host into the text "null" instead of throwing, so the
            // delete then matches only a host literally named "null".
            case delete_user:
                sqLiteDatabase.delete(dataTable,
                        "( host = '" + sqlEscape(String.valueOf(hashMap.get("host")))+"' )",
                        null);
                break;
            // Empties dataTable entirely; no map entries besides the removed "dataTable" are read.
            case delete_channel:
            case delete_program:
                sqLiteDatabase.delete(dataTable,
                        "(1=1)",
                        null);
                break;
            // Same nested-map insert as the first insert branch: each value is one row of
            // column-to-value pairs, stored as text.
            case insert_movie:
            case insert_tvseries:
            case insert_tvseries_detial:
            case insert_home_video:
                for (Iterator it = hashMap.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    HashMap _hashMap_ = (HashMap) entry.getValue();
                    // Cleared for the same reason as in the first insert loop, so columns do not
                    // leak from one row into the next.
                    cv.clear();
                    for (Iterator _it = _hashMap_.entrySet().iterator(); _it.hasNext();) {
                        Map.Entry _entry_ = (Map.Entry) _it.next();
                        cv.put(_entry_.getKey().toString(),_entry_.getValue().toString());
                    }
                    sqLiteDatabase.insert(dataTable,null,cv);
                }
                break;
        }

        // setTransactionSuccessful must come before endTransaction; without it, endTransaction
        // rolls back everything the branch wrote.
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        // The database is closed at the end of each task, so the next task opens it again through
        // a new SQLHelper.
        sqLiteDatabase.close();
        // The return value is not used; onPostExecute reads arrayListMap instead.
        return null;

    }


    /**
     * AsyncTask runs this on the main thread after doInBackground returns, so the listener may
     * update views directly.
     */
    @Override
    protected void onPostExecute(String o) {
        listener.onSQLTaskComplete(arrayListMap,currentProcessType);
    }
    /**
     * Doubles each single quote so that a value can be placed inside a '...' SQL literal. For
     * example, O'Neil becomes O''Neil. Double quotes and the LIKE wildcards % and _ are left
     * unchanged, and a null argument throws NullPointerException.
     */
    public static String sqlEscape(String str) {
        return str.replaceAll("'", "''");
    }
}
