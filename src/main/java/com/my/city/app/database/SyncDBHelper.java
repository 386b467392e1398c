/*
 * Keeps a local SQLite store with two tables. PostSyncTable is a queue of offline report
 * submissions and comments waiting to be sent. APIResponse is a cache of server responses keyed by
 * module name, an associate id and the city id read from AppPreference. Writers such as
 * saveRAISubmitData and saveRAIHistoryNote add queue rows; the pending readers return rows whose
 * is_sync is 0 or null, and deleting a row by id takes it out of the queue. Cache writers pick a
 * module string and then update the matching row or insert a new one, and the fetch methods read
 * it back, often on an AsyncTask that hands the result to a Callback. All callers share one
 * instance from getInstance, which also holds one cached database handle for writing and one for
 * reading.
 */
package com.my.city.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.AsyncTask;

import com.image.MediaObject;
import com.my.city.app.Print;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.HistoryObject;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.beans.Notification;
import com.my.city.app.beans.Notification2;
import com.my.city.app.beans.PostSyncTable;
import com.my.city.app.beans.Report;
import com.my.city.app.parser.ResponseParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UnZipFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so the platform calls onCreate for a new file and onUpgrade when the
 * stored version is below DB_VERSION, both while the first database handle is being opened.
 */
public class SyncDBHelper extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    public static final  int    DB_VERSION     = 5;
    // Database Name
    private static final String DATABASE_NAME  = "SyncDB.sqlite";
    // Table Name
    private static final String TABLE_NAME     = "PostSyncTable";
    //Offline table name
    public static final String OFFLINE_DATA  = "OFFLINE_DATA";
    //Cached api response database table..
    private static final String TABLE_NAME_CACHED_RESPONSE  = "APIResponse";


    // Post Sync Table Columns names
    private static final String KEY_ID         = "id";
    private static final String KEY_API_NAME   = "api_name";
    private static final String KEY_VALUES     = "key_values";
    private static final String KEY_ZIP_PATH   = "zip_path";
    private static final String KEY_ZIP_KEY    = "zip_key";
    private static final String KEY_ISSUE_ID   = "issue_id";
    /**
     * is_sync is a TEXT column, and the pending queries match it against 0 or null. No insert in
     * this class sets it, so every queue row written here starts out pending.
     */
    private static final String KEY_IS_SYNC    = "is_sync";
    private static final String KEY_MEDIA_NAMES= "media_name";
    /**
     * KEY_MODULE, KEY_DATA, KEY_TIMESTAMP, KEY_USER_ID and KEY_APP_ID name columns that exist in
     * both tables, so the same constants build queries for either table.
     */
    private static final String KEY_MODULE     = "module";
    private static final String KEY_DATA       = "data";
    private static final String KEY_TIMESTAMP  = "timestamp";
    private static final String KEY_USER_ID    = "user_id";
    /**
     * app_id holds the city id from AppPreference. Every write fills it, and every query except
     * getPendingHistoryNote and the deletes by row id filters on it. Rows saved under one city
     * therefore do not appear while another city is selected.
     */
    private static final String KEY_APP_ID     = "app_id";

    //Cached Response key_value pair..
    private static final String KEY_ASSOCITE_ID = "associate_id";
    /**
     * associate_id records which item a cached response belongs to: an issue id, an account
     * identifier or a notification identifier. The single-response modules store an empty value
     * and are found by module and city alone.
     */
    private static final String KEY_API_RESPONSE= "api_response";

    // Cached response module names
    private static final String MODULE_ACCOUNTS_LIST          = "ACCOUNTS_LIST";
    /**
     * These are the module values for APIResponse rows. RAI_REPORT is not listed here;
     * cacheIssueDetailAPIResponse and getCachedRAIReportDetail each use it as a literal, so those
     * two must be changed together.
     */
    private static final String MODULE_MATERIAL_RESPONSE      = "MATERIAL_RESPONSE";
    private static final String MODULE_NOTIFICATION_LIST      = "NOTIFICATION_LIST";
    private static final String MODULE_ONP_RESPONSE           = "ONP_RESPONSE";
    private static final String MODULE_RAI_MAP                = "RAI_MAP_RESPONSE";
    private static final String MODULE_RAI_V2                 = "RAI_V2_RESPONSE";
    private static final String MODULE_RP_RESPONSE            = "RP_RESPONSE";
    private static final String MODULE_UTILITY_ACCOUNTS_LIST  = "UTILITY_ACCOUNT_LIST";
    private static final String MODULE_WASTE_ACCOUNTS_LIST    = "WASTE_ACCOUNT_LIST";



    /**
     * This is the shared instance. getInstance creates it lazily, and it is never cleared here, so
     * it lives as long as the class is loaded.
     */
    private static SyncDBHelper dbHelper;

    /**
     * Used only to obtain AppPreference, which supplies the current city id for writes and
     * filters.
     */
    private final Context mContext;

    /**
     * These are the cached handles behind the overridden getWritableDatabase and
     * getReadableDatabase. Each is opened on first use and reused by every later call, and close()
     * closes both.
     */
    private SQLiteDatabase db;
    private SQLiteDatabase rdb;


    /**
     * The constructor is private, so instances come only from getInstance. Passing DB_VERSION
     * makes the platform run onUpgrade for files created at a lower version.
     */
    private SyncDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * Creates the instance on the first call and ignores the argument on later calls. For example,
     * if the first call passes context A and the second passes B, the second call still returns
     * the object holding A.
     */
    public static SyncDBHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new SyncDBHelper(context);
        }

        return dbHelper;
    }

    // Post Sync Table Create Statements
    private static final String POST_SYNC_TABLE   = "CREATE TABLE " + TABLE_NAME + " ( "+
            "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "`api_name` TEXT, "                        +
            "`key_values` TEXT, "                      +
            "`is_sync` TEXT, "                         +
            "`zip_path` TEXT, "                        +
            "`zip_key` TEXT, "                         +
            "`issue_id` TEXT, "                         +
            "`media_name` TEXT ,"                      +
            "`module` TEXT, "                          +
            "`data` TEXT, "                            +
            "`timestamp` INTEGER,"                     +
            "`user_id` TEXT ,"                         +
            "`app_id` TEXT"                            +
            " )";

    // Cached Api response table create statement
    private static final String API_RES_TABLE = "CREATE TABLE `" + TABLE_NAME_CACHED_RESPONSE + "` ( " +
            "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "`module` TEXT, "+
            "`associate_id` TEXT, " +
            "`api_response` TEXT, " +
            "`user_id` TEXT ,"      +
            "`app_id` TEXT , "      +
            "`data` TEXT,"       +
            "`timestamp` INTEGER"   +
            " )";



    public static void removeRAIReportById(Context context, Report report) {
        try {
            // Deletes the queue row whose id equals report.getSyncId(). delRes is the number of
            // rows removed.
            int delRes = getInstance(context).getWritableDatabase().delete(TABLE_NAME, KEY_ID + "=?", new String[]{report.getSyncId()});
            // The zip file is removed only when a row was really deleted and the report has a
            // non-blank zip path. A missing file is skipped, and any exception, including a null
            // report, is only logged.
            if (delRes > 0 && report.getZipFilePath() != null && report.getZipFilePath().trim().length() > 0) {
                File f = new File(report.getZipFilePath());
                if (f.exists()) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }


    public static void removeRaiCommentByIssueId(Context context, HistoryObject historyObject) {
        try {
            // Works like removeRAIReportById for a queued comment. The numeric offline id is
            // turned into a string by concatenation, so 12 becomes "12" for the id match.
            int delRes = getInstance(context).getWritableDatabase().delete(TABLE_NAME, KEY_ID + "=?", new String[]{"" + historyObject.getOfflineID()});
            if (delRes > 0 && historyObject.getZipFilePath() != null && historyObject.getZipFilePath().trim().length() > 0) {
                File f = new File(historyObject.getZipFilePath());
                if (f.exists()) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Reads the cached RAI_REPORT response for issueID on a background thread, parses it with
     * ResponseParser and passes the IssueBean to the callback on the main thread. When no row
     * matches, getCachedRAIReportDetail returns an empty string, which new JSONObject rejects; the
     * exception is logged and the callback receives null.
     */
    public void getIssueDetail(Context context,String issueID,  final Callback<IssueBean> issueCallback){
        try {
            new AsyncTask<Void,Void,IssueBean>(){
                @Override
                protected IssueBean doInBackground(Void... params) {
                    try{
                        Print.printMessage(OFFLINE_DATA,"Get Issue Detail");
                        String jsonString = getCachedRAIReportDetail(issueID);
                        return ResponseParser.parseIssues_Object(new JSONObject(jsonString));
                    }catch (Exception e){
                        Print.printMessage(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(IssueBean aVoid) {
                    try{
                        super.onPostExecute(aVoid);
                        // A null callback is allowed; the parsed result is then dropped.
                        if(issueCallback != null){
                            issueCallback.reply(aVoid);
                        }
                    }catch (Exception e){
                        Print.printMessage(e);
                    }
                }
            }.execute();
        }catch(Exception e){
            // If the task cannot be started, the callback still gets one reply, null, so the
            // caller is not left waiting.
            try{
                Print.printMessage(e);
                if(issueCallback!= null){
                    issueCallback.reply(null);
                }
            }catch(Exception exp){
                Print.printMessage(exp);
            }
        }
    }

    /**
     * Starts UnZipFiles for a non-blank path and does nothing for a null or blank one. Both
     * callers in this class pass a null callback, so they do not wait for the unzip to finish.
     */
    public static void unZipIntoCacheDir(Context context, String path, UnZipFiles.Callback callback){
        try {
            if (path != null && path.trim().length() > 0) {
                UnZipFiles unzipFiles = new UnZipFiles(context);
                unzipFiles.setCallback(callback);
                unzipFiles.setZipFilePath(path);
                unzipFiles.execute();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }
    // cache issue details into offline database...
    public static void cacheManageReportDetail(final Context context, final JSONArray jsonArrayIssues) {
        // Caches each issue object of the array on a background thread, under its "id", as a
        // RAI_REPORT response. A failure on one element is logged and the loop goes on to the next
        // element.
        try {
            new AsyncTask<Void,Void,Boolean>(){

                @Override
                protected Boolean doInBackground(Void... params) {
                    try{
                        if(jsonArrayIssues != null){
                            for(int i = 0 ; i < jsonArrayIssues.length();i++) {
                                try{
                                    JSONObject obj = jsonArrayIssues.getJSONObject(i);
                                    // The issue's timestamp is multiplied by 1000, so a value in
                                    // seconds is stored in milliseconds: 1500 becomes 1500000, and
                                    // a missing field becomes 0.
                                    long timestamp = (obj.optLong("timestamp", 0)*1000);
                                    // Passes false for the last argument, which cacheAPIResponse
                                    // receives as alwaysInsert. False lets a missing row be
                                    // inserted.
                                    cacheIssueDetailAPIResponse(context,obj.toString(),obj.getString("id"), timestamp,false);
                                }catch (Exception e){
                                    Print.printMessage(e);
                                }
                            }
                        }
                    }catch (Exception e){
                        Print.printMessage(e);
                    }
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /**
     * Stores one issue response under module RAI_REPORT. The ignoreTimeStamp flag is forwarded as
     * cacheAPIResponse's alwaysInsert, where true means an absent row is not created.
     */
    public static void cacheIssueDetailAPIResponse(Context context,String apiResponse,String associateID,long timestamp,boolean ignoreTimeStamp){
        try {
            SyncDBHelper dbHelper = getInstance(context);
            dbHelper.cacheAPIResponse("RAI_REPORT",associateID,apiResponse,timestamp,ignoreTimeStamp);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    public static void cacheAccountAPIResponse(Context context,String apiResponse,String associateID,long timestamp,boolean ignoreTimeStamp,String accountType){
        try {
            // "WA", matched without regard to case, selects the waste account list, and any other
            // value selects the utility list. A null accountType throws here and is only logged.
            String module = accountType.equalsIgnoreCase("WA") ? MODULE_WASTE_ACCOUNTS_LIST : MODULE_UTILITY_ACCOUNTS_LIST;
            SyncDBHelper dbHelper = getInstance(context);
            dbHelper.cacheAPIResponse(module,associateID,apiResponse,timestamp,ignoreTimeStamp);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    public static void cacheNotificationAPIResponse(Context context,String apiResponse,String associateID,long timestamp,boolean ignoreTimeStamp){
        try {
            SyncDBHelper dbHelper = getInstance(context);
            dbHelper.cacheAPIResponse(MODULE_NOTIFICATION_LIST,associateID,apiResponse,timestamp,ignoreTimeStamp);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    /**
     * Caches each account's raw JSON under its account identifier, on a background thread. The
     * account type picks the module the same way as in cacheAccountAPIResponse.
     */
    public static void cacheAccountListData(Context context,final ArrayList<Account> accountArrayList,final String accountType){
        try {
            new AsyncTask<Void,Void,Boolean>(){

                @Override
                protected Boolean doInBackground(Void... params) {
                    try{
                        if(accountArrayList != null){
                            for(int i = 0 ; i < accountArrayList.size();i++) {
                                try{
                                    Account account = accountArrayList.get(i);
                                    JSONObject obj = account.getRawData();
                                    // The timestamp is taken per account, but cacheAPIResponse
                                    // stores it only when it inserts a new row. Refreshing an
                                    // existing account keeps the timestamp it was first written
                                    // with.
                                    long timestamp = System.currentTimeMillis();
                                    cacheAccountAPIResponse(context,obj.toString(),account.getAccountIdentifier(),timestamp,false,accountType);
                                }catch (Exception e){
                                    Print.printMessage(e);
                                }
                            }
                        }
                    }catch (Exception e){
                        Print.printMessage(e);
                    }
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    // cache notification list into offline database...
    public static void cacheNotificationListData(Context context,final ArrayList<Notification> notificationArrayList) {
        // Caches each notification's data JSON under its notification identifier in
        // NOTIFICATION_LIST, on a background thread. Errors on single items are logged and
        // skipped.
        try {
            new AsyncTask<Void,Void,Boolean>(){

                @Override
                protected Boolean doInBackground(Void... params) {
                    try{
                        if(notificationArrayList != null){
                            for(int i = 0 ; i < notificationArrayList.size();i++) {
                                try{
                                    Notification notification = notificationArrayList.get(i);
                                    JSONObject obj = notification.getData();
                                    long timestamp = System.currentTimeMillis();
                                    cacheNotificationAPIResponse(context,obj.toString(),notification.getNotificationIdentifier(),timestamp,false);
                                }catch (Exception e){
                                    Print.printMessage(e);
                                }
                            }
                        }
                    }catch (Exception e){
                        Print.printMessage(e);
                    }
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    /**
     * Marked deprecated. It does the same job for Notification2 items and writes into the same
     * NOTIFICATION_LIST module, so both kinds share one cache that getCachedNotificationList
     * reads.
     */
    @Deprecated
    public static void cacheNotificationListData2(Context context,final ArrayList<Notification2> notificationArrayList) {
        try {
            new AsyncTask<Void,Void,Boolean>(){

                @Override
                protected Boolean doInBackground(Void... params) {
                    try{
                        if(notificationArrayList != null){
                            for(int i = 0 ; i < notificationArrayList.size();i++) {
                                try{
                                    Notification2 notification = notificationArrayList.get(i);
                                    JSONObject obj = notification.getData();
                                    long timestamp = System.currentTimeMillis();
                                    cacheNotificationAPIResponse(context,obj.toString(),notification.getNotificationIdentifier(),timestamp,false);
                                }catch (Exception e){
                                    Print.printMessage(e);
                                }
                            }
                        }
                    }catch (Exception e){
                        Print.printMessage(e);
                    }
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Upserts one APIResponse row keyed by module, associate id and current city. An existing row
     * is updated, with its timestamp column left as it was. When no row exists, a new one is
     * inserted only if alwaysInsert is false, so alwaysInsert true with no row results in no
     * write.
     */
    public void cacheAPIResponse(String moduleName, String associateID, String apiResponse,long timestamp,boolean alwaysInsert){
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_MODULE, moduleName);
            values.put(KEY_ASSOCITE_ID, associateID);
            values.put(KEY_API_RESPONSE, apiResponse);
            // user_id is always written empty, and no query in this class filters on it.
            values.put(KEY_USER_ID, "");
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());


            // The existence check and the write run as separate statements, with no transaction
            // around them.
            if(isRAIReportExist(associateID,moduleName)){
                SQLiteDatabase db = getWritableDatabase();
                db.update(TABLE_NAME_CACHED_RESPONSE, values, " "+KEY_ASSOCITE_ID+" = ? and "+KEY_MODULE+" = ? and "+KEY_APP_ID+" = ? ", new String[]{associateID,moduleName,AppPreference.getInstance(mContext).getCityId()});
            }else if(!alwaysInsert){
                // -1 means no timestamp is given; the column then stays null in the new row.
                if (timestamp != -1) {
                    values.put(KEY_TIMESTAMP, timestamp);
                }
                SQLiteDatabase db = getWritableDatabase();
                db.insert(TABLE_NAME_CACHED_RESPONSE, null, values);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Returns true when at least one APIResponse row matches associate id, module and current
     * city. If the query fails, it reports false, which sends cacheAPIResponse down the insert
     * path.
     */
    private boolean isRAIReportExist(String associateID,String module){
        boolean isExists = false;
        try{
            AppPreference pref = AppPreference.getInstance(mContext);
            SQLiteDatabase db = getReadableDatabase();
            String query = "Select * from " + TABLE_NAME_CACHED_RESPONSE + " where " +KEY_ASSOCITE_ID+ " = ? and "+KEY_MODULE+" = ? "+" and "+KEY_APP_ID+ " = ?";
            Cursor cursor = db.rawQuery(query,new String []{associateID,module,pref.getCityId()});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isExists = true;
                }
            }
            if(cursor != null) cursor.close();
        }catch(Exception e){
            Print.printMessage(e);
        }
        return isExists;
    }

    /**
     * Returns the api_response of the first RAI_REPORT row for associateID in the current city. It
     * returns an empty string when no row matches or the query fails.
     */
    public String getCachedRAIReportDetail(String associateID){
        String jsonString = "";
        try{
            AppPreference pref = AppPreference.getInstance(mContext);
            SQLiteDatabase db = getReadableDatabase();
            String query = SQL_GET_API_RESPONSE;
            Cursor cursor = db.rawQuery(query,new String []{"RAI_REPORT",associateID,pref.getCityId()});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // moveToNext from the position before the first row lands on the first row.
                    // Only that row is read, even if more than one matches.
                    cursor.moveToNext();
                    jsonString = cursor.getString(cursor.getColumnIndex(KEY_API_RESPONSE));
                }
            }
            if(cursor != null) cursor.close();
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return jsonString;
    }
    /**
     * Collects every cached notification object of the current city into one array and replies on
     * the calling thread, without a background task. Rows whose text fails to parse are skipped.
     */
    public void getCachedNotificationList(Context context,Callback<JSONArray> callback){

        JSONArray notificationArray = new JSONArray();
        try{
            AppPreference pref = AppPreference.getInstance(mContext);
            SQLiteDatabase db = getReadableDatabase();
            String query = "SELECT * from "+TABLE_NAME_CACHED_RESPONSE+" where "+KEY_MODULE+" = ? and "+KEY_APP_ID+" = ?";
            Cursor cursor = db.rawQuery(query,new String []{MODULE_NOTIFICATION_LIST,pref.getCityId()});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Moves to the first row before the do-while. The loop reads that row, then
                    // advances until moveToNext returns false.
                    cursor.moveToNext();
                    do {
                        try{
                            String jsonString = cursor.getString(cursor.getColumnIndex(KEY_API_RESPONSE));
                            notificationArray.put(new JSONObject(jsonString));
                        }catch (Exception e){
                            Print.printMessage(e);
                        }
                    } while(cursor.moveToNext());
                }
            }
            if(cursor != null) cursor.close();
        } catch (Exception e) {
            Print.printMessage(e);
        }finally {
            // The reply sits in finally, so the callback is called even after an error, with
            // whatever was read before it.
            callback.reply(notificationArray);
        }
    }
    /**
     * Same flow as getCachedNotificationList, for the account module chosen from accountType ("WA"
     * selects waste, anything else utility).
     */
    public void getCachedUserAccountList(Context context,String accountType,Callback<JSONArray> callback){

        JSONArray accountArray = new JSONArray();
        try{
            String moduleName = accountType.equalsIgnoreCase("WA") ? MODULE_WASTE_ACCOUNTS_LIST : MODULE_UTILITY_ACCOUNTS_LIST;
            AppPreference.getInstance(mContext);
            SQLiteDatabase db = getReadableDatabase();
            String query = "SELECT * from "+TABLE_NAME_CACHED_RESPONSE+" where "+KEY_MODULE+" = ? and "+KEY_APP_ID+" = ?";
            Cursor cursor = db.rawQuery(query,new String []{moduleName,AppPreference.getInstance(mContext).getCityId()});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    do {
                        try{
                            String jsonString = cursor.getString(cursor.getColumnIndex(KEY_API_RESPONSE));
                            accountArray.put(new JSONObject(jsonString));
                        }catch (Exception e){
                            Print.printMessage(e);
                        }
                    } while(cursor.moveToNext());
                }
            }
            if(cursor != null) cursor.close();
        } catch (Exception e) {
            Print.printMessage(e);
        }finally {
            callback.reply(accountArray);
        }
    }
    /**
     * Queues one RAI submission. The issue JSON becomes the "value" of a single element keyed
     * "issue_details" in key_values, and getPendingRAIReport reads it back from index 0. Media
     * names are stored as a JSON array string, and the zip key and path only when a file is given.
     */
    public void saveRAISubmitData(JSONObject issueJSONData, File file, List<MediaObject> uploadedImageArray, long timeStamp,double geoNodeUtype, double lengthUtype) {
        try {
            // Flags the issue for the offline map when both geo values are exactly 0.0 and
            // Constants.isLocation_required is set. The flag is added to the caller's JSONObject
            // itself, before it is serialized.
            if(geoNodeUtype == 0.0 && lengthUtype == 0.0 && Constants.isLocation_required){
                issueJSONData.put("IS_OFFLINE_MAP","1");
            }
            ContentValues values = new ContentValues();
            values.put(KEY_API_NAME, "report_an_issue");
            values.put(KEY_MODULE, "RAI");
            JSONArray issueData = new JSONArray();
            JSONObject issueKeyData = new JSONObject();
            issueKeyData.put("value", issueJSONData.toString());
            issueKeyData.put("key", "issue_details");
            issueData.put(issueKeyData);
            values.put(KEY_VALUES, issueData.toString());
            if (file != null) {
                values.put(KEY_ZIP_KEY, "file_zip");
                values.put(KEY_ZIP_PATH, file.getAbsolutePath());
            }
            JSONArray mediaNamesArray = new JSONArray();
            if (uploadedImageArray != null) {
                for (int i = 0; i < uploadedImageArray.size(); i++) {
                    MediaObject mediaObject = uploadedImageArray.get(i);
                    mediaNamesArray.put(mediaObject.getMediaName());
                }
            }
            values.put(KEY_MEDIA_NAMES, mediaNamesArray.toString());
            values.put(KEY_TIMESTAMP, timeStamp);
            // The city id stamped here is what getPendingRAIReport and getPendingRequest filter on
            // later.
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());
            SQLiteDatabase db = getWritableDatabase();
            db.insert(SyncDBHelper.TABLE_NAME, null, values);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Queues one comment for issueNumber and returns an unsynced HistoryObject that can be shown
     * at once; its offline id is the new row id. Returns null if anything throws, for example when
     * valuesArray is null.
     */
    public HistoryObject saveRAIHistoryNote(Context context,String issueNumber,JSONArray valuesArray, File attachedFile,String notes, long timeStamp, ArrayList<MediaObject> mediaObjectList, String cityAddress) {
        try {
            JSONArray mediaNamesArray = new JSONArray();
            if (mediaObjectList != null) {
                for (int i = 0; i < mediaObjectList.size(); i++) {
                    MediaObject mediaObject = mediaObjectList.get(i);
                    mediaNamesArray.put(mediaObject.getMediaName());
                }
            }
            ContentValues values = new ContentValues();
            values.put(KEY_API_NAME, "add_comments_citizen");
            values.put(KEY_MODULE, "RAI_COMMENT");
            values.put(KEY_ISSUE_ID, issueNumber);
            values.put(KEY_VALUES, valuesArray.toString());
            values.put(KEY_MEDIA_NAMES, mediaNamesArray.toString());
            values.put(KEY_TIMESTAMP, timeStamp);
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());
            long syncId = 0;
            String filePath = "";
            if (attachedFile != null) {
                values.put(KEY_ZIP_KEY, "file_zip");
                filePath = attachedFile.getAbsolutePath();
                values.put(KEY_ZIP_PATH, filePath);
                // Unzips the attachment so its media can be shown before sync. This runs
                // asynchronously, and the insert below does not wait for it.
                unZipIntoCacheDir(context,attachedFile.getAbsolutePath(),null);
            }
            SQLiteDatabase db = getWritableDatabase();
            // insert returns the new row id, or -1 if it fails. That value becomes the
            // HistoryObject's offline id, which removeRaiCommentByIssueId later uses to delete the
            // row.
            syncId = db.insert(SyncDBHelper.TABLE_NAME, null, values);
            return HistoryObject.createUnSyncHistoryObject(notes, timeStamp, issueNumber, mediaNamesArray.toString(), cityAddress, filePath, syncId);
        } catch (Exception e) {
            Print.log(e);
        }
        return null;
    }

    /**
     * Rebuilds HistoryObjects from the pending RAI_COMMENT rows of one issue. Any error stops
     * reading and returns the items built so far.
     */
    public ArrayList<HistoryObject> getPendingHistoryNote(Context context,String issueNumber, String cityAddress) {
        ArrayList<HistoryObject> historyList = new ArrayList<HistoryObject>();
        try {
            SQLiteDatabase db = getReadableDatabase();

            // Unlike the other pending queries, this filter has no app_id condition.
            Cursor cursor = db.query(TABLE_NAME, null , "(is_sync = 0 or is_sync is null)"+" and "+KEY_ISSUE_ID +"=? and "+KEY_MODULE+"='RAI_COMMENT'", new String[]{issueNumber} , null,null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONArray jsArray = new JSONArray(cursor.getString(cursor.getColumnIndex(KEY_VALUES)));
                    String zipPath = cursor.getString(cursor.getColumnIndex(KEY_ZIP_PATH));
                    String mediaNames = cursor.getString(cursor.getColumnIndex(KEY_MEDIA_NAMES));
                    long offlineID = cursor.getLong(cursor.getColumnIndex(KEY_ID));
                    String notes = "";
                    long recordedTS = 0;
                    // Scans the stored key/value pairs: "notes" supplies the note text and
                    // Constants.offline_timestamp supplies the recorded time. A later match
                    // overwrites an earlier one, and a missing key leaves an empty note or 0.
                    for (int i = 0; i < jsArray.length(); i++) {
                        JSONObject data = jsArray.getJSONObject(i);
                        if (data.getString("key").equalsIgnoreCase("notes")) {
                            notes = data.getString("value");
                        }
                        if (data.getString("key").equalsIgnoreCase(Constants.offline_timestamp)) {
                            // The value must be a decimal integer string. Otherwise parseLong
                            // throws, and the outer catch ends the whole read.
                            recordedTS = Long.parseLong(data.getString("value"));
                        }
                    }
                    // Each pending note's zip is unzipped again on every call, so its media is
                    // present in the cache directory.
                    unZipIntoCacheDir(context,zipPath,null);
                    historyList.add(HistoryObject.createUnSyncHistoryObject(notes, recordedTS, issueNumber, mediaNames, cityAddress, zipPath, offlineID));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return historyList;
    }


    /**
     * Returns the issue ids that have at least one pending comment in the current city, as map
     * keys with empty values. Grouping by issue_id gives one row per issue. The map is empty when
     * there are none or on error.
     */
    public HashMap<String,String> getPendingIssueHistoryIds(){
        try{
            SQLiteDatabase db = getReadableDatabase();
            String whereClause = "(is_sync = 0 or is_sync is null) "+" and "+KEY_MODULE+"='RAI_COMMENT'"+" and "+KEY_APP_ID+" =?";
            Cursor cursor = db.query(TABLE_NAME, null , whereClause,new String[]{AppPreference.getInstance(mContext).getCityId()}, KEY_ISSUE_ID,null, null);
            if(cursor != null && cursor.moveToFirst()){
                HashMap<String,String> pendingIDs = new HashMap<>();
                do{
                    String issueID = cursor.getString(cursor.getColumnIndex(KEY_ISSUE_ID));
                    pendingIDs.put(issueID,"");
                }while (cursor.moveToNext());
                return pendingIDs;
            }
        }catch (Exception e){
            Print.printMessage(e);
        }
        return new HashMap<String, String>();
    }

    /**
     * Builds display Reports for the pending RAI submissions of the current city, newest first by
     * row id. Each report's ids are "OFFLINE #" plus the row id, so row 7 gives "OFFLINE #7". Its
     * status is PENDING and its other fields come from the stored issue JSON.
     */
    public ArrayList<Report> getPendingRAIReport() {
        ArrayList<Report> reportList = new ArrayList<Report>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null , "(is_sync = 0 or is_sync is null) "+" and "+KEY_MODULE+"='RAI'"+" and "+KEY_APP_ID+"=?", new String[]{AppPreference.getInstance(mContext).getCityId()} , null,null, "id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONArray jsArray = new JSONArray(cursor.getString(cursor.getColumnIndex(KEY_VALUES)));
                    // Element 0 of key_values holds the issue JSON as a string, in the layout
                    // saveRAISubmitData writes.
                    JSONObject jsonRawIssueData = new JSONObject(jsArray.getJSONObject(0).optString("value"));
                    String zipPath = cursor.getString(cursor.getColumnIndex(KEY_ZIP_PATH));
                    String mediaNames = cursor.getString(cursor.getColumnIndex(KEY_MEDIA_NAMES));
                    String offlineID = cursor.getString(cursor.getColumnIndex(KEY_ID));
                    Report issue = new Report();
                    issue.setReport_id("OFFLINE #" + offlineID);
                    issue.setCityReportId("OFFLINE #" + offlineID);
                    issue.setDisplayWo("OFFLINE #" + offlineID);
                    issue.setReport_issue_type(jsonRawIssueData.optString("name"));
                    // The timestamp is treated as milliseconds. It is formatted as MM/dd/yyyy here
                    // and divided by 1000 for the three second-based fields below, so 90061000
                    // gives "90061"; a missing value gives 0.
                    issue.setReport_lastAction_date(simpleDateFormat.format(new Date(jsonRawIssueData.optLong("timestamp"))));
                    issue.setLastVisitedTime(""+jsonRawIssueData.optLong("timestamp")/1000);
                    issue.setAdded_on(""+(jsonRawIssueData.optLong("timestamp")/1000));
                    issue.setUpdatedTimeStamp("" + (jsonRawIssueData.optLong("timestamp") / 1000));
                    issue.setReport_description("");
                    issue.setReport_status("PENDING");
                    issue.setNewUpdateCount("0");
                    // Color.rgb(0, 0, 0) is opaque black, so the stored string is its int value
                    // "-16777216".
                    issue.setReport_status_color("" + Color.rgb(0, 0, 0));
                    issue.setRawText(jsonRawIssueData.toString());
                    issue.setZipFilePath(zipPath);
                    issue.setMediaName(mediaNames);
                    issue.setIsSync(false);
                    issue.setSyncId(offlineID);
                    // getString throws when "subtype" is absent. That stops the remaining rows
                    // from being read, and the list built so far is returned.
                    issue.setReport_SubCategory(jsonRawIssueData.getString("subtype"));
                    reportList.add(issue);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return reportList;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new file gets both tables at the current schema, so onUpgrade is not run for it.
        db.execSQL(POST_SYNC_TABLE);
        db.execSQL(API_RES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Files older than version 5 get the APIResponse table and four new PostSyncTable columns.
        // All statements share one try, so if one throws, the ones after it are skipped and the
        // error is only logged.
        if(oldVersion < 5){
            try{
                db.execSQL(API_RES_TABLE);
                db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD "+KEY_DATA+" TEXT");
                db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD "+KEY_TIMESTAMP+" INTEGER");
                db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD "+KEY_USER_ID+" TEXT");
                db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD "+KEY_APP_ID+" TEXT");
            }catch(Exception e){
                Print.printMessage(e);
            }
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Opens the writable handle once and returns the same object on every later call.
        if (db == null) {
            db = super.getWritableDatabase();
        }
        return db;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (rdb == null) {
            // The read handle is also obtained from super.getWritableDatabase and cached
            // separately, so reads run on a writable connection.
            rdb = super.getWritableDatabase();
        }
        return rdb;
    }

    @Override
    public synchronized void close() {
        try {
            // If the helper's own close throws, the method returns at once and leaves the cached
            // handles open. Errors while closing those handles are ignored.
            super.close();
        } catch (Exception e) {
            Print.printMessage(e);
            return;
        }

        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {

        }

        try {
            if (rdb != null) {
                rdb.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Lists every pending queue row of the current city, newest first, as PostSyncTable records
     * with the request fields. The data, timestamp, user_id and app_id columns are not copied into
     * the record.
     */
    public ArrayList<PostSyncTable> getPendingRequest() {
        ArrayList<PostSyncTable> postSyncRecords = new ArrayList<PostSyncTable>();
        try {

            SQLiteDatabase db = getReadableDatabase();
            String query = SQL_GET_PENDING_REQUEST;
            Cursor cursor = db.rawQuery(query,new String []{AppPreference.getInstance(mContext).getCityId()});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PostSyncTable record = new PostSyncTable();
                    record.setApiName(cursor.getString(cursor.getColumnIndex(KEY_API_NAME)));
                    record.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                    record.setIsSync(cursor.getString(cursor.getColumnIndex(KEY_IS_SYNC)));
                    record.setKeyValues(cursor.getString(cursor.getColumnIndex(KEY_VALUES)));
                    record.setZipPath(cursor.getString(cursor.getColumnIndex(KEY_ZIP_PATH)));
                    record.setZipKey(cursor.getString(cursor.getColumnIndex(KEY_ZIP_KEY)));
                    record.setIssueId(cursor.getString(cursor.getColumnIndex(KEY_ISSUE_ID)));
                    record.setMediaNames(cursor.getString(cursor.getColumnIndex(KEY_MEDIA_NAMES)));
                    record.setModuleName(cursor.getString(cursor.getColumnIndex(KEY_MODULE)));
                    postSyncRecords.add(record);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            Print.log(e);
        }
        return postSyncRecords;
    }

    private static final String SQL_GET_API_RESPONSE = "select * from " + TABLE_NAME_CACHED_RESPONSE+ " where "+KEY_MODULE+" = ? and "+KEY_ASSOCITE_ID+" = ? and "+KEY_APP_ID+" = ?";

    private static final String SQL_GET_PENDING_REQUEST =
            "select * from " + TABLE_NAME + " where (is_sync = 0 or is_sync is null) and app_id =? order by id DESC";


    /**
     * Deletes the queue row with the record's id, so getPendingRequest no longer returns it.
     */
    public void updateRecord(PostSyncTable record) {
        try {
            getWritableDatabase().delete(TABLE_NAME, KEY_ID + "=?", new String[]{record.getId()});
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Returns the api_response of the first APIResponse row for the given city and module, or null
     * when none exists or the query fails. The material, RP, ONP, RAI v2 and RAI map fetchers all
     * share this lookup.
     */
    private String fetchMaterialListResponse(String citi_id,String type){
        String responseJsonString = null;
        try{
            Cursor cursor = getReadableDatabase().query(TABLE_NAME_CACHED_RESPONSE,null,KEY_APP_ID+"= ? and "+KEY_MODULE+"= ?",new String[]{citi_id,type},null,null,null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToNext();
                responseJsonString = cursor.getString(cursor.getColumnIndex(KEY_API_RESPONSE));
            }
            if(cursor != null) cursor.close();
        }catch(Exception e){
            Print.printMessage(e);
        }
        return responseJsonString;
    }


    /**
     * Stores the latest material response as one row per city, updating that row when it exists
     * and inserting it otherwise. associate_id is stored empty.
     */
    public void saveMaterialAPIResponse(String apiResponse) {
        try {
            String moduleName = MODULE_MATERIAL_RESPONSE;
            ContentValues values = new ContentValues();
            values.put(KEY_MODULE, moduleName);
            values.put(KEY_ASSOCITE_ID, "");
            values.put(KEY_API_RESPONSE, apiResponse);
            values.put(KEY_USER_ID, "");
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());

            String whereClause = KEY_MODULE+"=? and "+KEY_APP_ID+"=?";
            // The update's where clause has no associate_id term, so it rewrites every row of this
            // module and city.
            if(isResponseExist(moduleName, AppPreference.getInstance(mContext).getCityId())){
                SQLiteDatabase db = getWritableDatabase();
                db.update(TABLE_NAME_CACHED_RESPONSE, values, whereClause,new String[]{moduleName,AppPreference.getInstance(mContext).getCityId()});
            }else{
                SQLiteDatabase db = getWritableDatabase();
                db.insert(TABLE_NAME_CACHED_RESPONSE, null, values);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    /**
     * Returns true when any APIResponse row has this module and city id, whatever its associate
     * id.
     */
    private boolean isResponseExist(String module,String cityID){
        boolean isExists = false;
        try{
            String query = "SELECT * from "+TABLE_NAME_CACHED_RESPONSE+ " where "+KEY_MODULE+ " = ? and "+KEY_APP_ID+" = ?";
            Cursor cursor = getReadableDatabase().rawQuery(query,new String []{module,cityID});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isExists = true;
                }
            }
            if(cursor != null) cursor.close();
        }catch(Exception e){
            Print.printMessage(e);
        }
        return isExists;
    }

    /**
     * Reads the cached material response on a background thread and passes it, possibly null, to
     * the callback on the main thread. If the task cannot start, the callback gets null at once.
     */
    public void fetchMaterialListResponse(final Callback<String> callback){
        try{
            new AsyncTask<Void,Void,String>(){

                @Override
                protected String doInBackground(Void... params) {
                    String jsonString = fetchMaterialListResponse(AppPreference.getInstance(mContext).getCityId(),MODULE_MATERIAL_RESPONSE);
                    return jsonString;
                }

                @Override
                protected void onPostExecute(String materialJsonString) {
                    super.onPostExecute(materialJsonString);
                    callback.reply(materialJsonString);
                }
            }.execute();
        }catch(Exception e){
            Print.printMessage(e);
            callback.reply(null);
        }
    }


    /**
     * Same update-or-insert as saveMaterialAPIResponse, under the RP_RESPONSE module.
     */
    public void saveRPReport(String apiResponse) {
        try {
            String moduleName = MODULE_RP_RESPONSE;
            ContentValues values = new ContentValues();
            values.put(KEY_MODULE, moduleName);
            values.put(KEY_ASSOCITE_ID, "");
            values.put(KEY_API_RESPONSE, apiResponse);
            values.put(KEY_USER_ID, "");
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());

            String whereClause = KEY_MODULE+"=? and "+KEY_APP_ID+"=?";
            if(isResponseExist(moduleName, AppPreference.getInstance(mContext).getCityId())){
                SQLiteDatabase db = getWritableDatabase();
                db.update(TABLE_NAME_CACHED_RESPONSE, values, whereClause,new String[]{moduleName,AppPreference.getInstance(mContext).getCityId()});
            }else{
                SQLiteDatabase db = getWritableDatabase();
                db.insert(TABLE_NAME_CACHED_RESPONSE, null, values);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Async read of the RP_RESPONSE row for the current city through the shared private lookup.
     * The reply is null when nothing has been saved yet.
     */
    public void fetchRPReportResponse(final Callback<String> callback){
        try{
            new AsyncTask<Void,Void,String>(){

                @Override
                protected String doInBackground(Void... params) {
                    String jsonString = fetchMaterialListResponse(AppPreference.getInstance(mContext).getCityId(),MODULE_RP_RESPONSE);
                    return jsonString;
                }

                @Override
                protected void onPostExecute(String reportProblemJSONString) {
                    super.onPostExecute(reportProblemJSONString);
                    callback.reply(reportProblemJSONString);
                }
            }.execute();
        }catch(Exception e){
            Print.printMessage(e);
            callback.reply(null);
        }
    }

    /**
     * Same update-or-insert as saveMaterialAPIResponse, under the ONP_RESPONSE module, one row per
     * city.
     */
    public void saveONPMyReports(String apiResponse) {
        try {
            String moduleName = MODULE_ONP_RESPONSE;
            ContentValues values = new ContentValues();
            values.put(KEY_MODULE, moduleName);
            values.put(KEY_ASSOCITE_ID, "");
            values.put(KEY_API_RESPONSE, apiResponse);
            values.put(KEY_USER_ID, "");
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());

            String whereClause = KEY_MODULE+"=? and "+KEY_APP_ID+"=?";
            if(isResponseExist(moduleName, AppPreference.getInstance(mContext).getCityId())){
                SQLiteDatabase db = getWritableDatabase();
                db.update(TABLE_NAME_CACHED_RESPONSE, values, whereClause,new String[]{moduleName,AppPreference.getInstance(mContext).getCityId()});
            }else{
                SQLiteDatabase db = getWritableDatabase();
                db.insert(TABLE_NAME_CACHED_RESPONSE, null, values);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    /**
     * Async read of the ONP_RESPONSE row for the current city. The callback receives null when no
     * row exists or the task fails to start.
     */
    public void fetchONPResponse(final Callback<String> callback){
        try{
            new AsyncTask<Void,Void,String>(){

                @Override
                protected String doInBackground(Void... params) {
                    String jsonString = fetchMaterialListResponse(AppPreference.getInstance(mContext).getCityId(),MODULE_ONP_RESPONSE);
                    return jsonString;
                }

                @Override
                protected void onPostExecute(String onpJSONString) {
                    super.onPostExecute(onpJSONString);
                    callback.reply(onpJSONString);
                }
            }.execute();
        }catch(Exception e){
            Print.printMessage(e);
            callback.reply(null);
        }
    }

    /**
     * Same update-or-insert as saveMaterialAPIResponse, under the RAI_V2_RESPONSE module.
     */
    public void saveRAIReportV2(String apiResponse) {
        try {
            String moduleName = MODULE_RAI_V2;
            ContentValues values = new ContentValues();
            values.put(KEY_MODULE, moduleName);
            values.put(KEY_ASSOCITE_ID, "");
            values.put(KEY_API_RESPONSE, apiResponse);
            values.put(KEY_USER_ID, "");
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());

            String whereClause = KEY_MODULE+"=? and "+KEY_APP_ID+"=?";
            if(isResponseExist(moduleName, AppPreference.getInstance(mContext).getCityId())){
                SQLiteDatabase db = getWritableDatabase();
                db.update(TABLE_NAME_CACHED_RESPONSE, values, whereClause,new String[]{moduleName,AppPreference.getInstance(mContext).getCityId()});
            }else{
                SQLiteDatabase db = getWritableDatabase();
                db.insert(TABLE_NAME_CACHED_RESPONSE, null, values);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    /**
     * Same update-or-insert as saveMaterialAPIResponse, under the RAI_MAP_RESPONSE module. It is
     * kept apart from the V2 list response, so each has its own row per city.
     */
    public void saveRAIReportMap(String apiResponse) {
        try {
            String moduleName = MODULE_RAI_MAP;
            ContentValues values = new ContentValues();
            values.put(KEY_MODULE, moduleName);
            values.put(KEY_ASSOCITE_ID, "");
            values.put(KEY_API_RESPONSE, apiResponse);
            values.put(KEY_USER_ID, "");
            values.put(KEY_APP_ID, AppPreference.getInstance(mContext).getCityId());

            String whereClause = KEY_MODULE+"=? and "+KEY_APP_ID+"=?";
            if(isResponseExist(moduleName, AppPreference.getInstance(mContext).getCityId())){
                SQLiteDatabase db = getWritableDatabase();
                db.update(TABLE_NAME_CACHED_RESPONSE, values, whereClause,new String[]{moduleName,AppPreference.getInstance(mContext).getCityId()});
            }else{
                SQLiteDatabase db = getWritableDatabase();
                db.insert(TABLE_NAME_CACHED_RESPONSE, null, values);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Async read of the RAI_V2_RESPONSE row written by saveRAIReportV2, delivered on the main
     * thread.
     */
    public void fetchRAIV2Report(final Callback<String> callback){
        try{
            new AsyncTask<Void,Void,String>(){

                @Override
                protected String doInBackground(Void... params) {
                    String jsonString = fetchMaterialListResponse(AppPreference.getInstance(mContext).getCityId(),MODULE_RAI_V2);
                    return jsonString;
                }

                @Override
                protected void onPostExecute(String reportProblemJSONString) {
                    super.onPostExecute(reportProblemJSONString);
                    callback.reply(reportProblemJSONString);
                }
            }.execute();
        }catch(Exception e){
            Print.printMessage(e);
            callback.reply(null);
        }
    }
    /**
     * Async read of the RAI_MAP_RESPONSE row written by saveRAIReportMap. The callback gets null
     * when nothing is cached or the task cannot start.
     */
    public void fetchRAIV2ReportMap(final Callback<String> callback){
        try{
            new AsyncTask<Void,Void,String>(){

                @Override
                protected String doInBackground(Void... params) {
                    String jsonString = fetchMaterialListResponse(AppPreference.getInstance(mContext).getCityId(),MODULE_RAI_MAP);
                    return jsonString;
                }

                @Override
                protected void onPostExecute(String reportProblemJSONString) {
                    super.onPostExecute(reportProblemJSONString);
                    callback.reply(reportProblemJSONString);
                }
            }.execute();
        }catch(Exception e){
            Print.printMessage(e);
            callback.reply(null);
        }
    }
}
