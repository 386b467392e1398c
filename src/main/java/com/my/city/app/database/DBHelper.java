/*
 * Keeps one SQLite database that is replaced whole by downloading a zipped copy, or patched in
 * place from a JSON list of table changes. getInstance lazily builds the shared helper, and its
 * constructor sets DB_PATH, which every static file method here reads. downloadDBTask streams the
 * zip into the database folder, drops the cached helpers, unpacks the archive over the database
 * file, deletes the zip and saves a download flag. upgradeDatabase walks the table entries inside
 * one transaction, deleting or clearing rows and then inserting or updating each record through
 * statements bound as strings. The writable handle is cached in db and reopened whenever it has
 * been closed.
 */
package com.my.city.app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class DBHelper extends SQLiteOpenHelper {

    /**
     * Stays at 1 and onUpgrade is empty, so no version-driven migration runs; schema changes
     * arrive only through a downloaded file or upgradeDatabase.
     */
    public final static int DB_VERSION = 1;
    /**
     * The same name is used by the open helper, by the existence and delete checks, and as the
     * output file of unpackZip.
     */
    public static String DATABASE_NAME = "mycity_pro.sqlite";
    /**
     * Ends with a separator, so callers append file names directly, as in DB_PATH + ZIP_DB_NAME.
     */
    public static String DB_PATH;
    /**
     * Empty until setDB_name runs; downloadDBTask writes the archive to DB_PATH + ZIP_DB_NAME, so
     * setDB_name must be called first.
     */
    public static String ZIP_DB_NAME = "";
    private static String TAG = DBHelper.class.getSimpleName();
    /**
     * Setting this to null through setDbHelper makes the next getInstance build a fresh helper on
     * the new file.
     */
    private static DBHelper dbHelper;
    /**
     * Cached by getWritableDatabase; both this handle and rdb are closed and set to null in close.
     */
    private SQLiteDatabase db;
    private SQLiteDatabase rdb;
    private Context context;
    private SQLiteDatabase database;

    @SuppressWarnings("unused")
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
        // Takes the parent folder of the platform database path, so DB_PATH names the folder and
        // not the file itself.
        DB_PATH = UILApplication.application.getDatabasePath(DATABASE_NAME).getParent() + "//";
        this.context = context;
    }

    public static void setDbHelper(DBHelper dbHelper) {
        DBHelper.dbHelper = dbHelper;
    }

    /**
     * Only the first call's context is kept; later calls return the existing helper and ignore
     * their argument until the reference is cleared.
     */
    public static DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }

    /**
     * Failures are printed, not thrown, so callers get no sign that the file could not be removed.
     */
    public static void deleteDBFile() {
        try {
            File dbFile = new File(DB_PATH, DATABASE_NAME);

            if (dbFile.exists()) {
                dbFile.delete();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reports only whether the file exists at DB_PATH, not whether it opens or has the expected
     * tables.
     */
    public static boolean checkDatabse() {
        File dbFile = new File(DB_PATH, DATABASE_NAME);

        if (dbFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every non-directory entry is written to the same path + DATABASE_NAME, whatever its name
     * inside the archive, so with several file entries the last one wins. Returns false on any
     * IOException, and in that case the archive is left in place.
     */
    private static boolean unpackZip(String path, String zipname) {
        InputStream is;
        ZipInputStream zis;
        try {
            is = new FileInputStream(path + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                // Directory entries only ensure the database folder exists
                if (ze.isDirectory()) {
                    // For a directory entry, the database folder is made, never the database
                    // file's own path.
                    File fmd = new File(path);
                    fmd.mkdirs();
                    continue;
                }

                // Opening a FileOutputStream truncates any existing database file before the
                // entry's bytes are copied in.
                FileOutputStream fout = new FileOutputStream(path + DATABASE_NAME);

                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
            }

            zis.close();

            // The archive is deleted here after a successful unpack.
            File zipFile = new File(path, zipname);

            if (zipFile.exists()) {
                zipFile.delete();
            }

        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Blocks on network and disk, so it is run from LatestDatabase's background thread. Returns
     * true only when the download, the unpack and the status save all complete; any exception is
     * logged and yields false.
     */
    public static boolean downloadDBTask(Context context, String apiURL) {
        try {
            Log.d("TAG","downloading database");
            ResponseBody response = WebServiceController.getInstance(context).createGetMainAPICaller().downloadFileWithDynamicUrlSync(apiURL).execute().body();

            InputStream input = null;
            OutputStream output = null;
            input = response.byteStream();
            Functions.createFile(new File(DB_PATH));
            output = new FileOutputStream(DB_PATH + ZIP_DB_NAME);
            try {
                byte[] data = new byte[4096];
                // total feeds only the progress log and is not used to stop the loop.
                long total = input.available();
                long count = 0;
                int kb_read = 0;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, (int) count);
                    // kb_read adds up the bytes written so far, for the log line only.
                    kb_read += count;
                    Log.d("DB DOWNLOAD", "file download: " + kb_read + " of " + total);
                }

                output.flush();
            } catch (Exception e) {
                Print.log(e);
                // Rethrowing lets the finally block close both streams, and the outer catch then
                // returns false.
                throw e;
            } finally {
                if (input != null) input.close();
                output.close();
            }
            // restart new dbHelper instance for updation
            UILApplication.application.getDbHelper().close();
            // Both the application's helper reference and the static one are cleared before
            // unpacking, so no cached handle stays open on the file being overwritten.
            UILApplication.application.setDbHelper(null);
            DBHelper.setDbHelper(null);
            // A failed unpack returns false without recording the download as done.
            if (!unpackZip(DB_PATH, ZIP_DB_NAME)) {
                return false;
            }

            // Zip file Delete
            Functions.removeFile(new File(DB_PATH, ZIP_DB_NAME));

            // The flag is saved through MainActivity.instance, not through the context argument.
            AppPreference.getInstance(MainActivity.instance).saveDBDownloadStatus(true);

            return true;
        } catch (Exception e) {
            Log.e("DOWNLOAD", "downloadDatabase Error");
            Log.e("DOWNLOAD", "downloadDatabase Error: ", e);
        }
        return false;
    }

    /**
     * Left empty because tables come from the downloaded file or from upgradeDatabase, not from
     * code here.
     */
    @Override
    public void onCreate(SQLiteDatabase arg0) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void backwardCompatibility() {

    }

    /**
     * The archive name comes from the stored city id; for example, id 12 gives "12.zip".
     */
    public void setDB_name(Context context) {
        ZIP_DB_NAME = AppPreference.getInstance(context).getCityId() + ".zip";
    }

    /**
     * Uses the context stored when this helper was built, not one passed by the caller.
     */
    public void getLatestDatabase(String apiURL, Constants.OnDBDownloaded onDBDownloaded) {
        new LatestDatabase(context, onDBDownloaded).execute(apiURL);
    }

    private class LatestDatabase extends AsyncTask<String, Void, String> {
        private Constants.OnDBDownloaded dbDownloaded;
        private Context context;

        public LatestDatabase(Context context, Constants.OnDBDownloaded onDBDownloaded) {
            this.dbDownloaded = onDBDownloaded;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts the download.
            MainActivity.showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The boolean result is discarded, so the callback in onPostExecute runs whether or
            // not the download succeeded.
            downloadDBTask(context, strings[0]);

            return "";
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);
            // A null callback is allowed and simply skipped.
            if (dbDownloaded != null) {
                dbDownloaded.OnDatabaseDownloaded();
            }
        }
    }

    /**
     * Each array element names a table_name, an optional need_to_delete_all flag, a comma list
     * delete_ids and a records array. All writes share one transaction, so an exception leaves it
     * unmarked and endTransaction rolls every table back, and false is returned.
     */
    public boolean upgradeDatabase(JSONArray jsonArray) {

        boolean is_successful = true;
        int number_of_tables = jsonArray.length();
        try {

            if (number_of_tables > 0) {
                // Goes through the application's helper, the same one the delete, clear, insert
                // and update helpers write through.
                UILApplication.application.getDbHelper().getWritableDatabase().beginTransaction();
            }

            for (int i = 0; i < number_of_tables; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    // Elements that are not objects, or that have no table_name, are skipped
                    // without error.
                    String table_name = jsonObject.optString("table_name", "");
                    if (!table_name.equalsIgnoreCase("")) {
                        String need_to_delete_all = jsonObject.optString("need_to_delete_all", "no");

                        // "yes" in any case clears the table and inserts every record without
                        // checking server_id.
                        if (need_to_delete_all.equalsIgnoreCase("yes")) {
                            clearTable(table_name);
                            setRecord(table_name, jsonObject.optJSONArray("records"), true);
                        } else {
                            // delete data if not required...
                            String delete_ids = jsonObject.optString("delete_ids", "");
                            // An empty delete_ids deletes nothing; otherwise matching rows go
                            // before the new records are written.
                            deleteRecord(table_name, delete_ids);

                            // set records
                            setRecord(table_name, jsonObject.optJSONArray("records"), false);

                        }

                    }

                }
            }
            if (number_of_tables > 0) {
                UILApplication.application.getDbHelper().getWritableDatabase().setTransactionSuccessful();
            }
            // Returning from inside try still runs the finally block, which commits because the
            // transaction was marked successful.
            return is_successful;
        } catch (Exception e) {
            Print.printMessage("Upgrade db", "inser and update", e);
            is_successful = false;
        } finally {
            if (number_of_tables > 0) {
                UILApplication.application.getDbHelper().getWritableDatabase().endTransaction();
            }
        }
        return is_successful;
    }

    /**
     * Deletes in batches of at most 400 placeholders per statement; for example, 950 ids run as
     * 400, 400 and then 150, with item_index carrying on across batches.
     */
    private void deleteRecord(String table_name, String delete_ids) {
        if (!delete_ids.equalsIgnoreCase("")) {
            // Double quotes are stripped before splitting, so "5","9" becomes ids 5 and 9; spaces
            // are not trimmed.
            delete_ids = delete_ids.replace("\"", "");
            String[] array = delete_ids.split(",");
            int array_length = array.length;
            int chunk_size = 400;

            int item_index = 0;
            chunk_size = chunk_size < array_length ? chunk_size : array_length;
            while (array_length != 0) {

                chunk_size = chunk_size < array_length ? chunk_size : array_length;
                array_length = array_length - chunk_size;
                ArrayList<String> equal_arry = new ArrayList<String>();
                String values = "";
                for (int counter = 0; counter < chunk_size; counter++) {
                    values += "?" + ",";
                    equal_arry.add(array[item_index]);

                    item_index++;
                }
                String[] array_values = equal_arry.toArray(new String[equal_arry.size()]);
                if (values.length() > 0) {
                    // Drops the trailing comma, so three ids give "?,?,?".
                    values = values.substring(0, values.length() - 1);
                }
                String delete_query = "DELETE FROM " + quoteIdentifier(table_name) + " where server_id IN (" + values + ")";
                Print.printMessage("Delete", delete_query);
                SQLiteStatement statement = UILApplication.application.getDbHelper().getWritableDatabase().compileStatement(delete_query);

                statement.bindAllArgsAsStrings(array_values);
                statement.execute();
            }
        }
    }

    /**
     * A null where clause deletes every row; an empty name is ignored.
     */
    public void clearTable(String table_name) {
        if (!table_name.equalsIgnoreCase("")) {
            UILApplication.application.getDbHelper().getWritableDatabase().delete(quoteIdentifier(table_name), null, null);
        }
    }

    /**
     * Embedded quotes are doubled, so my"t becomes "my""t", which keeps any table or column name a
     * single identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Records with a server_id that already exists are updated, and others are inserted; when
     * need_to_delete is true, or server_id is missing, each record is inserted without a lookup.
     */
    private void setRecord(String tableName, JSONArray record, boolean need_to_delete) {

        if (record != null && record.length() > 0) {
            int records_count = record.length();
            for (int i = 0; i < records_count; i++) {
                JSONObject record_object = record.optJSONObject(i);

                if (record_object != null) {
                    String server_id = record_object.optString("server_id", "");

                    if (!server_id.equalsIgnoreCase("") && !need_to_delete) {
                        Cursor cursor = UILApplication.application.getDbHelper().getReadableDatabase().rawQuery("SELECT * FROM " + quoteIdentifier(tableName) + " where server_id = ?", new String[]{server_id});
                        // The cursor is read and closed before any write, so no query stays open
                        // during the insert or update.
                        boolean exists = cursor != null && cursor.getCount() > 0;
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (exists) {
                            // update data
                            updateRecord(tableName, server_id, record_object);
                        } else {
                            // insert data
                            insertRecord(tableName, record_object);
                        }
                    } else {
                        insertRecord(tableName, record_object);
                    }

                }


            }
        }
    }

    /**
     * Walks the keys twice and relies on both passes giving the same order, so column i matches
     * value i; for keys a and b this builds INSERT INTO "t" ("a","b") VALUES (?,?).
     */
    private void insertRecord(String tableName, JSONObject data_object) {
        if (data_object.length() > 0) {
            String values = "(";
            StringBuilder keys = new StringBuilder("(");

            Iterator<String> iterator = data_object.keys();
            int loop_counter = 0;
            while (iterator.hasNext()) {
                String temp_value = iterator.next();
                keys.append(quoteIdentifier(temp_value.toString()) + ",");
                values += "?" + ",";
                loop_counter++;
            }
            // Removes the trailing comma; the length check above guarantees at least one key, so
            // the builder is never just "(".
            keys.replace(keys.length() - 1, keys.length(), "");
            keys.append(")");

            if (values.length() > 1) {
                values = values.substring(0, values.length() - 1);
            }
            values += ")";
            String insert_query = "INSERT INTO " + quoteIdentifier(tableName) + " " + keys.toString() + " VALUES " + values.toString();
            int index = 0;
            String[] results = new String[loop_counter];
            iterator = data_object.keys();
            while (iterator.hasNext()) {
                String temp_value = iterator.next();
                // Every value is bound as text through optString, whatever its JSON type.
                results[index] = data_object.optString(temp_value.toString(), "");
                index++;
            }
            SQLiteStatement statement = UILApplication.application.getDbHelper().getWritableDatabase().compileStatement(insert_query);
            statement.bindAllArgsAsStrings(results);
            statement.execute();
        }
    }

    /**
     * For keys a and b this builds UPDATE "t" SET "a" = ?, "b" = ? where server_id = ?, and an
     * empty object runs nothing.
     */
    private void updateRecord(String tableName, String server_id, JSONObject data_object) {
        String update_query = "UPDATE " + quoteIdentifier(tableName) + " SET ";
        if (data_object.length() > 0) {

            Iterator<String> iterator = data_object.keys();
            int loop_counter = 0;
            while (iterator.hasNext()) {
                String temp_value = iterator.next();
                update_query += quoteIdentifier(temp_value.toString()) + " = ?, ";
                loop_counter++;
            }
            // Cuts the final ", " (two characters) before the where clause is appended.
            update_query = update_query.substring(0, update_query.length() - 2) + " where server_id = ?";

            int index = 0;
            // last argument binds the server_id of the where clause
            String[] results = new String[loop_counter + 1];
            iterator = data_object.keys();
            while (iterator.hasNext()) {
                String temp_value = iterator.next();
                results[index] = data_object.optString(temp_value.toString(), "");
                index++;
            }
            results[loop_counter] = server_id;
            SQLiteStatement statement = UILApplication.application.getDbHelper().getWritableDatabase().compileStatement(update_query);

            statement.bindAllArgsAsStrings(results);
            statement.execute();
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Reopens through the parent class whenever the cached handle is missing or has been
        // closed, such as after close.
        if (db == null || (db != null && !db.isOpen())) {
            db = super.getWritableDatabase();
        }
        return db;
    }

    @Override
    public synchronized void close() {
        try {
            Print.printMessage(TAG, "DHHelper closed call");
            super.close();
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

            db = null;
            rdb = null;
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
