/*
 * Tests the content download that choosing a city starts. One path goes through the real city
 * picker and SplashMainActivity, the other through Host.runGetMain, which runs the download job
 * directly. The tests check which activity follows the download and how a second download merges
 * news rows by server_id. They also check that ResponseParser fetches the database zip only when
 * db_version changes, and that a failed download offers a retry that succeeds once the server is
 * back. Each outcome is read from started intents, the app's SQLite database or AppPreference.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.my.city.app.database.DBHelper;
import com.my.city.app.parser.ResponseParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.UILApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Picking a city downloads its content database from the city's server, and the rules that download rests on. */
public class ContentDownloadTest extends WithCityServer {

    /** Launcher -> picker -> tap the city -> SplashMainActivity; returns that activity. */
    private static Activity pickCity(String name) throws Exception {
        // Items are compared with equals, so case must match, unlike Host.pickCity, and every
        // matching position is clicked rather than only the first.
        ListView list = launchToPicker().findViewById(R.id.cityID_listView);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // Picking must start SplashMainActivity within five seconds; Host.start then creates it,
        // since Robolectric only records started intents.
        Intent splashMain = Host.nextStarted(5000);
        assertEquals(SplashMainActivity.class.getName(), splashMain.getComponent().getClassName());
        return Host.start(splashMain);
    }

    private static String newsTitle(String serverId) {
        // Reads straight from the app's database, returning null when no news row has that
        // server_id; try-with-resources closes the cursor.
        try (Cursor cursor = UILApplication.application.getDbHelper().getReadableDatabase()
                .rawQuery("SELECT news_title FROM news WHERE server_id = ?", new String[]{serverId})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void pickingACityDownloadsItsContentAndOpensMainActivityWithIt() throws Exception {
        pickCity("Maple Falls");
        // The download runs under SplashMainActivity, so the main screen's start intent is given
        // up to twenty seconds.
        Intent next = Host.nextStarted(20000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(DBHelper.checkDatabse());
        assertEquals("Maple Falls", MainActivity.cityInfo.get(0).getName());
    }

    @Test
    public void aCityThatAsksForLoginAtStartOpensOnboarding() throws Exception {
        pickCity("Riverton");
        Intent next = Host.nextStarted(20000);
        // Riverton's download ends in OnboardActivity, named by string here, instead of
        // MainActivity.
        assertEquals("com.my.city.app.login.OnboardActivity", next.getComponent().getClassName());
    }

    @Test
    public void changesSinceTheLastDownloadAreAppliedByServerIdWithDeletes() throws Exception {
        Host.chooseCity(MAPLE_FALLS);
        assertEquals("Success", Host.runGetMain());
        // After the first download, 10402 has its seeded title and 10403 exists: the starting
        // state the changes below are measured against.
        assertEquals("Summer pool hours announced", newsTitle("10402"));
        assertNotNull(newsTitle("10403"));

        JsonObject changed = new JsonObject();
        changed.addProperty("server_id", "10402");
        changed.addProperty("news_title", "Pools close early on Friday");
        // A changed row, a new row and a delete are given to the server. The next download must
        // update 10402, add 10499, remove 10403 and leave 10401 as it was.
        server.city(MAPLE_FALLS).put("news", changed);
        JsonObject added = new JsonObject();
        added.addProperty("server_id", "10499");
        added.addProperty("news_title", "Library extends weekend hours");
        server.city(MAPLE_FALLS).put("news", added);
        server.city(MAPLE_FALLS).delete("news", "10403");

        assertEquals("Success", Host.runGetMain());
        assertEquals("Pools close early on Friday", newsTitle("10402"));
        assertEquals("Library extends weekend hours", newsTitle("10499"));
        assertEquals(null, newsTitle("10403"));
        assertEquals("Main Street repaving starts Monday", newsTitle("10401"));
    }

    @Test
    public void onlyANewDatabaseVersionDownloadsTheDatabaseAgain() throws Exception {
        Host.chooseCity(MAPLE_FALLS);
        assertEquals("Success", Host.runGetMain());
        AppPreference preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
        // Hand-built responses in the shape parseNewBaseAPI reads: one repeats the stored
        // db_version, the other replaces it with v-next, and both point at the city's zip on the
        // server.
        String zip = "http://127.0.0.1:" + port + "/files/db/" + MAPLE_FALLS + ".zip";
        String sameVersion = "{\"response_status\":{\"response_code\":\"1\",\"current_database_url\":\"" + zip
                + "\",\"db_version\":\"" + preference.getDBVersion() + "\"},\"response_data\":{\"timestamp\":\"7\",\"data\":[]}}";
        String newVersion = sameVersion.replace("\"db_version\":\"" + preference.getDBVersion() + "\"", "\"db_version\":\"v-next\"");
        Handler handler = new Handler(Looper.getMainLooper());

        // The helper is closed before the file is deleted, so the checks below show whether
        // parsing wrote a new file.
        UILApplication.application.getDbHelper().close();
        File db = new File(DBHelper.DB_PATH, DBHelper.DATABASE_NAME);
        assertTrue(db.delete());
        // With the same version, parsing succeeds but downloads nothing, so the deleted file stays
        // absent.
        assertEquals("Success", new ResponseParser().parseNewBaseAPI(RuntimeEnvironment.getApplication(), sameVersion, false, handler));
        assertFalse(db.exists());

        // A new version fetches the zip, recreates the file and stores v-next as the current
        // version.
        assertEquals("Success", new ResponseParser().parseNewBaseAPI(RuntimeEnvironment.getApplication(), newVersion, false, handler));
        assertTrue(db.exists());
        assertEquals("v-next", preference.getDBVersion());
    }

    @Test
    public void aFailedDownloadOffersRetryAndRetryRunsItAgain() throws Exception {
        // With the server down, the splash screen's download fails and shows a dialog. The finally
        // restarts the server on the same port even if the wait times out, so the retry can reach
        // it.
        server.stop();
        try {
            Host.chooseCity(MAPLE_FALLS);
            Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashMainActivity.class));
            Host.waitFor(() -> retryButton() != null, 20000);
        } finally {
            server.start(port);
        }
        // The dialog is kept before Retry is pressed, so the end can check that it was dismissed.
        Dialog retry = ShadowDialog.getLatestDialog();
        retryButton().performClick();
        Intent next = Host.nextStarted(20000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(retry.isShowing());
    }

    /**
     * The Retry view in the latest dialog, or null while no dialog shows, as the waitFor condition
     * needs.
     */
    private static View retryButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? Host.findText(dialog.getWindow().getDecorView(), "Retry") : null;
    }
}
