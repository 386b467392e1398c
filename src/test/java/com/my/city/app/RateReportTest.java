/*
 * Rates a resolved report from My Reports end to end. Submitting without a rating is refused; then
 * a rating of 4 with notes and the contact details is sent. The test checks the toast, the return
 * to My Reports, the rating the server stored for that report, and the emoji icon on the WO-5007
 * row.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.my.city.app.common.fragment.MyReports_Fr;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Rating a report: the rate icon of a resolved report in My Reports, the rating page, the server. */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RateReportTest extends WithCityServer {

    @Test
    public void ratingAResolvedReportStoresTheRating() throws Exception {
        MyReportsTest.openMyReports();
        MyReportsTest.scrollTo("Rate and review");
        Host.act("tap:Rate and review");
        Host.act("tap:Submit");
        assertEquals("Please select rating.", ShadowToast.getTextOfLatestToast());
        Host.act("tap:Rate 4");
        Host.act("type:Please enter notes.=Fixed within a week, thank you");
        Host.act("tap:Submit");
        // After the rating and notes are accepted, the contact fields must be filled before the
        // final Submit sends the rating.
        Host.act("type:First name=Ann");
        Host.act("type:Last name=Lee");
        Host.act("type:Email=ann@example.com");
        Host.act("tap:Submit");

        assertEquals("Thank you for rating this report.", ShadowToast.getTextOfLatestToast());
        assertEquals(MyReports_Fr.class, ReportIssueTest.shown().getClass());
        // The stored report is found by its description text and must hold the rating 4 chosen
        // above.
        assertEquals(4, MyReportsTest.myReport("The whole block of Cedar Lane is dark.").get("rating").getAsInt());
        MyReportsTest.scrollTo("WO-5007");
        assertEquals(View.VISIBLE, MyReportsTest.row("WO-5007").findViewById(R.id.emojiStyle).getVisibility());
    }
}
