/*
 * Exercises the My Reports screens against the server for Maple Falls, with each result checked
 * through the server's myissues list. Reports are created in one of two ways: through the app's
 * report flow, or directly with phoneReports under this device's id. Stopping the server mid-test
 * leaves a note or a report pending on the phone. Leaving the screen, returning and pumping then
 * lets the app send pending notes and deletions. Host.picture is static shared state, so
 * noMorePicture clears it after each test.
 */
package com.my.city.app;

import static com.my.city.app.ReportIssueTest.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.my.city.app.RAI.PhotoViewerActivity;
import com.my.city.app.RAI.RAIReportDetailActivity;
import com.my.city.app.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;

/** My reports: the user's reports, a report's detail and activity, notes, the unread badge and delete. */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MyReportsTest extends WithCityServer {

    @Test
    public void aReportSentFromTheDashboardShowsInMyReportsWithItsNotesAndPhotos() throws Exception {
        // Supplies the image that the upload-photo steps receive.
        Host.picture = ReportIssueTest.picture();
        ReportIssueTest.openReportAnIssue();
        Host.act("tap:Graffiti");
        Host.act("tap:Continue");
        Host.act("tap:Wall");
        Host.act("tap:Next");
        Host.act("type:Please enter notes.=Tags on the library wall");
        // The photo step is tapped twice, and the detail screen is later expected to show "Photo
        // 2".
        Host.act("tap:Upload photo");
        Host.act("tap:Upload photo");
        Host.act("tap:Submit");
        Host.act("tap:My Reports");
        Host.act("tap:Tags on the library wall");

        assertTrue(Host.top() instanceof RAIReportDetailActivity);
        assertTrue(Host.visibleTexts(Host.top()).contains("Tags on the library wall"));
        assertNotNull(Host.findText(Host.front(), "Photo 2"));
        Host.act("tap:Photo 1");
        assertTrue(Host.top() instanceof PhotoViewerActivity);
        Host.act("back");
        Host.act("tap:Activity");
        assertTrue(Host.visibleTexts(Host.top()).contains("Report received."));
        Host.act("type:Please enter notes.=The tags are spreading");
        Host.act("tap:Add");
        assertTrue(Host.visibleTexts(Host.top()).contains("The tags are spreading"));
        // The server's newest history entry must be the note just added on the phone.
        assertEquals("The tags are spreading", lastNote(myReport("Tags on the library wall")));
    }

    @Test
    public void openingTheActivityTabClearsTheUnreadBadge() throws Exception {
        openMyReports();
        scrollTo("WO-5007");
        // The badge shows "1" before the report is opened. After the Activity tab is viewed, it is
        // hidden and the server's new_update_count is 0.
        assertEquals("1", badge("WO-5007"));
        Host.act("tap:WO-5007");
        Host.act("tap:Activity");
        Host.act("back");
        scrollTo("WO-5007");
        assertNull(badge("WO-5007"));
        assertEquals(0, myReport("The whole block of Cedar Lane is dark.").get("new_update_count").getAsInt());
    }

    @Test
    public void aNoteAddedWhileTheServerIsDownIsSentOnceItAnswers() throws Exception {
        openMyReports();
        scrollTo("WO-5008");
        Host.act("tap:WO-5008");
        Host.act("tap:Activity");
        Host.act("type:Please enter notes.=Still not patched");
        // With the server stopped, the note can only be kept locally and shown as Pending. The
        // finally block restarts the server on the same port even if the assertion fails.
        server.stop();
        try {
            Host.act("tap:Add");
            assertTrue(Host.visibleTexts(Host.top()).contains("Pending"));
        } finally {
            server.start(port);
        }
        // Right after the restart, the note has not yet reached the server.
        assertFalse(lastNote(myReport("Two holes by the school crossing.")).equals("Still not patched"));
        // Leaving, returning and pumping for 3000 give the app the chance to send the pending
        // note.
        Host.leaveAndReturn();
        Host.pump(3000);
        assertEquals("Still not patched", lastNote(myReport("Two holes by the school crossing.")));
    }

    @Test
    public void aSyncedReportIsDeletedOnTheServerAndAnUnsyncedOneOnThePhone() throws Exception {
        // This report exists on the server before the app lists it, so it counts as synced.
        phoneReports("Loose manhole cover");
        ReportIssueTest.openReportAnIssue();
        Host.act("tap:Graffiti");
        Host.act("tap:Continue");
        Host.act("tap:Street sign");
        Host.act("tap:Next");
        Host.act("type:Please enter notes.=Paint on the bench");
        // Submitting while the server is down leaves this report only on the phone, listed as
        // PENDING.
        server.stop();
        try {
            Host.act("tap:Submit");
        } finally {
            server.start(port);
        }
        Host.act("tap:My Reports");
        Host.act("swipe:PENDING");
        Host.act("tap:Confirm");
        assertNull(Host.findText(Host.front(), "PENDING"));
        Host.act("swipe:Loose manhole cover");
        Host.act("tap:Confirm");
        assertNull(Host.findText(Host.front(), "Loose manhole cover"));
        // Deletion of the synced report reaches the server only after this return and pump. The
        // final checks confirm both deleted reports are gone while the untouched one remains.
        Host.leaveAndReturn();
        Host.pump(3000);
        assertNull(myReport("Paint on the bench"));
        assertNull(myReport("Loose manhole cover"));
        assertNotNull(myReport("Two holes by the school crossing."));
    }

    @After
    public void noMorePicture() {
        Host.picture = null;
    }

    // ---------------------------------------------------------------- helpers

    /** Launcher, city picker, Maple Falls, the dashboard tile "My Reports". */
    static void openMyReports() throws Exception {
        Host.pickCity(launchToPicker(), "Maple Falls");
        Host.settle(2000);
        Host.act("tap:My Reports");
    }

    /** Scrolls the list of reports, as a person would, until the text shows. */
    static void scrollTo(String text) throws Exception {
        RecyclerView list = Host.top().findViewById(R.id.listview);
        // Scrolls half the list height per step, settling after each one, up to 30 steps. The
        // assertion uses the text as its message when it never appears.
        for (int i = 0; i < 30 && Host.findText(Host.front(), text) == null; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            Host.settle(300);
        }
        assertNotNull(text, Host.findText(Host.front(), text));
    }

    /** The unread count shown on the row of the report, or null when it shows none. */
    private static String badge(String workOrder) {
        // The badge view is read only when VISIBLE; any other visibility counts as no badge.
        View badge = row(workOrder).findViewById(R.id.badge);
        return badge.getVisibility() == View.VISIBLE ? String.valueOf(((android.widget.TextView) badge).getText()) : null;
    }

    /** The list row showing the text. */
    static View row(String text) {
        // The text must be on screen. The loop climbs parents until it reaches the view whose
        // parent is the RecyclerView, which is the row itself.
        View row = Host.findText(Host.front(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** A report of this phone's user, sent to the server directly (as from an earlier visit). */
    static void phoneReports(String notes) throws IOException {
        JsonObject details = new JsonObject();
        details.addProperty("city_id", MAPLE_FALLS);
        details.addProperty("menu_id", "107");
        details.addProperty("issue_cat_id", "10703");
        details.addProperty("type", "standard");
        details.addProperty("notes", notes);
        details.addProperty("deviceuid", Constants.android_DeviceId);
        // System.nanoTime gives each call its own timestamp value.
        details.addProperty("timestamp", String.valueOf(System.nanoTime()));
        ask("report_an_issue", "issue_details", details.toString());
    }

    /** The phone user's report with this description, as the server keeps it; null when it has none. */
    static JsonObject myReport(String description) throws IOException {
        // Fetches pages by offset in steps of 10 (start 0, 10, 20, and so on). It returns the
        // first report whose description matches exactly, and returns null once a page reports
        // has_more "0".
        for (int start = 0; ; start += 10) {
            JsonObject page = ask("myissues", "city_id", MAPLE_FALLS, "deviceuid", Constants.android_DeviceId, "start", String.valueOf(start));
            for (JsonElement report : page.getAsJsonArray("my_issues")) {
                if (description.equals(report.getAsJsonObject().get("description").getAsString())) {
                    return report.getAsJsonObject();
                }
            }
            if (page.get("has_more").getAsString().equals("0")) {
                return null;
            }
        }
    }

    private static String lastNote(JsonObject report) {
        JsonArray history = report.getAsJsonArray("history_object");
        // Takes the last entry of history_object, so the report must have at least one history
        // entry.
        return history.get(history.size() - 1).getAsJsonObject().get("details").getAsString();
    }
}
