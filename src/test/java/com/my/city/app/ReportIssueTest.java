/*
 * Exercises the Report an Issue flow end to end against the test city server. Each test drives the
 * UI with Host commands and then reads back what the server stored. The static helpers are shared
 * with other test classes: openReportAnIssue picks Maple Falls and fills the contact form, shown
 * returns the fragment in content_frame, and newestPublicIssue and ask query the server as a plain
 * HTTP client. Host.picture is static state that the photo tests set and the @After method clears.
 */
package com.my.city.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.city.app.RAI.RAIContactInfoFragment;
import com.my.city.app.RAI.RaiAddNotes_Fr;
import com.my.city.app.RAI.RaiCarDetail_Fr;
import com.my.city.app.RAI.RaiCommendOfficer_Fr;
import com.my.city.app.RAI.RaiFormDetail_Fr;
import com.my.city.app.RAI.RaiInspection_Fr;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.RAI.RaiOffender_Fr;
import com.my.city.app.RAI.SubCategory_Fr;
import com.my.city.app.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

/** Report an issue: from the dashboard tile through the category's steps to the server and its answer. */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ReportIssueTest extends WithCityServer {

    @Test
    public void aReportWithNotesAndTwoPhotosReachesTheServer() throws Exception {
        // Set before the flow so that each Upload photo tap receives this file as the chosen
        // picture.
        Host.picture = picture();
        openReportAnIssue();
        Host.act("tap:Pothole");
        Host.act("tap:Street");
        giveAddress("12 Main Street");
        Host.act("type:Please enter notes.=Deep hole by the curb");
        Host.act("tap:Upload photo");
        Host.act("tap:Upload photo");
        Host.act("tap:Submit");

        View body = Host.dialog().findViewById(R.id.message_body);
        // The thank-you text is matched in the message body's content description, not its shown
        // text.
        assertTrue(String.valueOf(body.getContentDescription()).contains("Thank you. Your pothole report has been sent to the city."));
        JsonObject issue = newestPublicIssue(MAPLE_FALLS, "107");
        assertEquals("Deep hole by the curb", issue.get("description").getAsString());
        assertEquals("Street", issue.get("subtype").getAsString());
        assertEquals("12 Main Street", issue.get("address").getAsString());
        // Ann comes from the contact form filled in openReportAnIssue, not from this flow.
        assertEquals("Ann", issue.get("reporter_firstname").getAsString());
        assertEquals("Open", issue.get("status").getAsString());
        JsonArray photos = issue.getAsJsonArray("issue_image");
        assertEquals(2, photos.size());
        // The second stored photo URL must answer 200 with non-empty content, so the uploaded
        // bytes were kept.
        HttpURLConnection photo = (HttpURLConnection) new URL(photos.get(1).getAsString()).openConnection();
        assertEquals(200, photo.getResponseCode());
        assertTrue(photo.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void eachCategoryTypeRoutesToItsStep() throws Exception {
        openReportAnIssue();
        // Each row holds a category name, an optional subtype to tap (null for none) and the step
        // class expected after that.
        Object[][] routes = {
                {"Building Inspection", null, RaiInspection_Fr.class},
                {"Noise Complaint", null, RaiFormDetail_Fr.class},
                {"Commend an Officer", null, RaiCommendOfficer_Fr.class},
                {"Report a Crime", null, RaiOffender_Fr.class},
                {"Crime Tip", null, SubCategory_Fr.class},
                {"Water Bill Question", null, RAIContactInfoFragment.class},
                {"Streetlight Out", "Single light", RaiLocation_Fr.class},
        };
        for (Object[] route : routes) {
            Host.act("type:Search=" + route[0]);
            Host.act("tap:" + route[0]);
            if (route[1] != null) {
                Host.act("tap:" + route[1]);
            }
            // The category name is the failure message, so a wrong route names its row.
            assertEquals(route[0].toString(), route[2], shown().getClass());
            if (route[0].equals("Building Inspection")) {
                // A whole inspection report, then My Reports from its answer: the list shows with no alert over it.
                for (String step : new String[]{"type:Permit number *=P-2291", "tap:Permit type", "tap:Electrical", "tap:Inspection code",
                        "tap:102 Framing", "type:Name=Ann Lee", "type:Phone=5415550100", "tap:Next", "tap:Submit", "tap:My Reports"}) {
                    Host.act(step);
                }
                assertNull(Host.dialog());
            }
            if (route[0].equals("Crime Tip")) {
                assertTrue(Host.visibleTexts(shown().getView()).contains("For an emergency call 911. Tips are read during office hours."));
            }
            if (route[0].equals("Streetlight Out")) {
                assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.poleNumberLayout).getVisibility());
                // Streetlight Out is the last row, so the loop ends here without walking back.
                break;
            }
            // Back to the dashboard and in again, so that each category starts afresh.
            while (!(shown() instanceof HomePageBaseFragment)) {
                Host.act("back");
            }
            // Only the tile is tapped again; the city and contact details given on first entry
            // carry over.
            openTile();
        }
    }

    @Test
    public void anInspectionForTheFirstPermitTypeIsSent() throws Exception {
        openReportAnIssue();
        Host.act("type:Search=Building Inspection");
        Host.act("tap:Building Inspection");
        for (String step : new String[]{"type:Permit number *=P-3301", "tap:Permit type", "tap:Building", "tap:Inspection code",
                "tap:101 Footing", "type:Name=Ann Lee", "type:Phone=5415550100", "tap:Next", "tap:Submit"}) {
            Host.act(step);
        }
        JsonObject issue = newestPublicIssue(MAPLE_FALLS, "107");
        assertEquals("P-3301", issue.get("permit_no").getAsString());
        // Building, the first permit type offered, must reach the server as permit_type along with
        // the typed permit number.
        assertEquals("Building", issue.get("permit_type").getAsString());
    }

    @Test
    public void aValetCitysReportsAskForTheValetNumberAndLoginOnlyCategoriesAskForLogin() throws Exception {
        Host.pickCity(launchToPicker(), "Riverton");
        Host.settle(2000);
        // Taps Skip for as many onboarding screens as Riverton shows before the dashboard.
        while (!(Host.top() instanceof MainActivity)) {
            Host.act("tap:Skip");
        }
        openTile();
        Host.act("tap:Abandoned Vehicle");
        assertEquals(RaiCarDetail_Fr.class, shown().getClass());
        Host.act("back");
        Host.act("tap:Missed Trash Pickup");
        Host.act("tap:Trash");
        assertEquals(RaiAddNotes_Fr.class, shown().getClass());
        Host.act("tap:Submit");
        // Submitting with no valet number is refused with the app's no_valet_numb text.
        assertEquals(Host.top().getString(R.string.no_valet_numb), ShadowToast.getTextOfLatestToast());
        Host.act("type:Parking Valet Number*=A-117");
        Host.act("tap:Submit");
        JsonObject issue = newestPublicIssue(RIVERTON, "207");
        // In this city the valet number is sent as the description, and the address is the literal
        // "valet" rather than a map location.
        assertEquals("A-117", issue.get("description").getAsString());
        assertEquals("valet", issue.get("address").getAsString());
        Host.act("tap:Finish");
        openTile();
        Host.act("tap:Water Leak");
        // With no user signed in, a login-only category opens LoginActivity instead of a report
        // step.
        assertTrue(Host.top() instanceof LoginActivity);
    }

    @Test
    public void aDuplicateNearbyIsBlockedOrWarnedAsTheCategorySays() throws Exception {
        // Seeds two reports at the default location that giveAddress falls back to: a sidewalk
        // pothole (10701) and a single streetlight (10702).
        anotherResidentReports("10701", "Pothole", "Sidewalk");
        anotherResidentReports("10702", "Light Pole Issue Report", "Single light");
        openReportAnIssue();
        Host.act("tap:Streetlight Out");
        Host.act("tap:Single light");
        giveAddress("1 Main Street");
        String warned = String.join(" ", Host.visibleTexts(Host.front()));
        assertTrue(warned, warned.contains("Do you still want to report it?"));
        // A warned duplicate can still go ahead: Submit carries on to the notes step.
        Host.act("tap:Submit");
        assertEquals(RaiAddNotes_Fr.class, shown().getClass());
        Host.act("tap:Submit");
        Host.act("tap:New report");

        Host.act("tap:Pothole");
        Host.act("tap:Sidewalk");
        giveAddress("1 Main Street");
        String blocked = String.join(" ", Host.visibleTexts(Host.front()));
        assertTrue(blocked, blocked.contains("cannot be reported again"));
        // A blocked duplicate offers no Submit; Cancel leaves the person on the location step.
        assertNull(Host.findText(Host.front(), "Submit"));
        Host.act("tap:Cancel");
        assertEquals(RaiLocation_Fr.class, shown().getClass());
    }

    @Test
    public void aLocationIsRequiredAndMustLieInTheCity() throws Exception {
        openReportAnIssue();
        Host.act("tap:Pothole");
        Host.act("tap:Street");
        Host.act("tap:Next");
        // The pin stands in the city's middle, with no address found for it.
        assertEquals(Host.top().getString(R.string.address_required), ShadowToast.getTextOfLatestToast());

        // The person drags the map far outside the city's boundary, which the app fetched from the server over https.
        Host.act("drag:1500,-1200");
        Host.act("type:Street=1 Far Road");
        Host.act("type:City=Maple Falls");
        Host.act("type:State=OR");
        Host.act("type:Zip=97701");
        Host.act("tap:Next");
        // The address typed is in Maple Falls yet is refused, so the boundary check uses the map
        // position, not the typed fields.
        assertEquals(Host.top().getString(R.string.txt_outside_border), ShadowToast.getTextOfLatestToast());
        assertEquals(RaiLocation_Fr.class, shown().getClass());

        // Back in the city, the report is sent.
        Host.act("drag:-1500,1200");
        giveAddress("48 Birch Lane");
        Host.act("tap:Submit");
        assertEquals("48 Birch Lane", newestPublicIssue(MAPLE_FALLS, "107").get("address").getAsString());
    }

    @Test
    public void aRequiredChoiceOrAttachmentLeftOutIsRefused() throws Exception {
        Host.picture = picture();
        openReportAnIssue();
        Host.act("tap:Graffiti");
        Host.act("tap:Continue");
        Host.act("tap:Next");
        // Next with no sub-type tapped is refused with plz_select_issue_sub_type.
        assertEquals(Host.top().getString(R.string.plz_select_issue_sub_type), ShadowToast.getTextOfLatestToast());
        Host.act("tap:Wall");
        Host.act("tap:Next");
        Host.act("tap:Submit");
        assertEquals(Host.top().getString(R.string.msg_attachment_required), ShadowToast.getTextOfLatestToast());
        Host.act("tap:Upload photo");
        Host.act("tap:Submit");
        // New report shows only once the report is accepted, here after the required photo was
        // added.
        assertNotNull(Host.findText(Host.front(), "New report"));
    }

    @Test
    public void aReportMadeWhileTheServerIsDownIsSentOnceItAnswers() throws Exception {
        Host.picture = picture();
        openReportAnIssue();
        Host.act("tap:Graffiti");
        Host.act("tap:Continue");
        Host.act("tap:Street sign");
        Host.act("tap:Next");
        Host.act("type:Please enter notes.=Tags on the stop sign");
        Host.act("tap:Upload photo");
        // The server stops only after the photo is attached, so only the Submit meets a dead
        // server.
        server.stop();
        try {
            Host.act("tap:Submit");
            // The app still shows its success screen while the server is down.
            assertNotNull(Host.findText(Host.front(), "New report"));
        } finally {
            // The server restarts on the same port even if the assertion fails, so the checks
            // below can reach it.
            server.start(port);
        }
        // The newest stored issue is still an older one: nothing reached the server while it was
        // down.
        assertTrue(!newestPublicIssue(MAPLE_FALLS, "107").get("description").getAsString().equals("Tags on the stop sign"));
        Host.leaveAndReturn();
        Host.pump(3000);
        JsonObject issue = newestPublicIssue(MAPLE_FALLS, "107");
        // After the app is left and reopened and 3000 passes, the kept report arrives with its
        // text and its one photo.
        assertEquals("Tags on the stop sign", issue.get("description").getAsString());
        assertEquals(1, issue.getAsJsonArray("issue_image").size());
    }

    @After
    public void noMorePicture() {
        // Host.picture is static; clearing it stops the next test's uploads from receiving this
        // file.
        Host.picture = null;
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the dashboard tile and waits for the report screens to load. */
    static void openTile() throws Exception {
        Host.act("tap:Report an Issue");
        // Waits, with a limit of 10000, until no ProgressDialog is the current dialog, so the
        // categories have loaded before the next tap.
        Host.waitFor(() -> !(Host.dialog() instanceof ProgressDialog), 10000);
    }

    /** Launcher, city picker, Maple Falls, the dashboard tile; the person gives their contact details. */
    static void openReportAnIssue() throws Exception {
        Host.pickCity(launchToPicker(), "Maple Falls");
        Host.settle(2000);
        openTile();
        Host.act("type:First name=Ann");
        Host.act("type:Last name=Lee");
        Host.act("type:Email=ann@example.com");
        Host.act("tap:Submit");
    }

    /** Types the address, asks for it (nothing is found here: the pin goes to the city's default location) and goes on. */
    static void giveAddress(String street) throws Exception {
        Host.act("type:Street=" + street);
        Host.act("type:City=Maple Falls");
        Host.act("type:State=OR");
        Host.act("type:Zip=97701");
        Host.act("enter");
        Host.act("tap:Next");
        Host.act("tap:Continue");
    }

    /** The report step shown in the main screen. */
    static Fragment shown() {
        // Throws ClassCastException if the top activity is not a FragmentActivity, and returns
        // null when content_frame holds no fragment.
        return ((FragmentActivity) Host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Another resident's report of the category at the city's default location, sent to the server directly. */
    static void anotherResidentReports(String categoryId, String type, String subtype) throws IOException {
        JsonObject details = new JsonObject();
        details.addProperty("city_id", MAPLE_FALLS);
        details.addProperty("menu_id", "107");
        details.addProperty("issue_cat_id", categoryId);
        // The same ID goes in as both the issue category and the type.
        details.addProperty("type_id", categoryId);
        details.addProperty("type", type);
        details.addProperty("subtype", subtype);
        details.addProperty("location", "44.0521,-121.3153");
        details.addProperty("address", "100 Main Street");
        details.addProperty("deviceuid", "resident-9");
        // A fresh nanoTime value makes each seeded request distinct.
        details.addProperty("timestamp", String.valueOf(System.nanoTime()));
        // response_code 1 inside response_status means the server accepted the seed; anything else
        // fails the test here.
        assertEquals(1, ask("report_an_issue", "issue_details", details.toString()).getAsJsonObject("response_status")
                .get("response_code").getAsInt());
    }

    /** The city's newest public issue of the menu, in full, as the server keeps it. */
    static JsonObject newestPublicIssue(String cityId, String menuId) throws IOException {
        // index 0 with limit 1 asks for a single entry, the first the server lists, which this
        // helper takes as the newest.
        JsonObject list = ask("reported_issues_list", "city_id", cityId, "menu_id", menuId, "index", "0", "limit", "1");
        // An empty list throws here, since there is no first entry.
        String id = list.getAsJsonObject("response_status").getAsJsonArray("response_data").get(0).getAsJsonObject()
                .get("report_id").getAsString();
        // A second request fetches the full record by the listed report_id.
        return ask("reported_issue_detail", "city_id", cityId, "issue_id", id).getAsJsonObject("response_data")
                .getAsJsonArray("issues").get(0).getAsJsonObject();
    }

    /** Asks the city server as any client would: a form POST of the given name/value pairs. */
    static JsonObject ask(String endpoint, String... fields) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        StringBuilder body = new StringBuilder();
        // Fields come in name/value pairs, and an odd count throws ArrayIndexOutOfBoundsException.
        // For example, ask("x", "a", "1", "b", "2 3") posts a=1&b=2+3, because URLEncoder turns
        // the space into a plus.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], UTF_8)).append('=')
                    .append(URLEncoder.encode(fields[i + 1], UTF_8));
        }
        // With doOutput set, writing the body makes this a POST; the reply must parse as one JSON
        // object.
        connection.getOutputStream().write(body.toString().getBytes(UTF_8));
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), UTF_8)).getAsJsonObject();
    }

    /** A small picture for the camera and the gallery to give. */
    static File picture() throws IOException {
        File file = File.createTempFile("picture", ".png");
        // The file is deleted only when the JVM exits, so each call leaves its file in place until
        // then.
        file.deleteOnExit();
        // A 40 by 30 image with one pixel set, enough to produce a real PNG.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xff8800);
        ImageIO.write(image, "png", file);
        return file;
    }
}
