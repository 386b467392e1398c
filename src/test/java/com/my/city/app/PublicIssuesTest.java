package com.my.city.app;

import static com.my.city.app.ReportIssueTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.my.city.app.RAI.RaiListingDetailFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** Public issues (J26): the Report an Issue tile's list of the city's public issues, its filter and an issue's detail. */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PublicIssuesTest extends WithCityServer {

    @Test
    public void thePublicListShowsTheSeededIssuesAndTheFilterNarrowsThem() throws Exception {
        ReportIssueTest.openReportAnIssue();
        Host.act("tap:List");
        List<String> all = Host.visibleTexts(Host.top());
        assertTrue(all.toString(), all.containsAll(List.of("210 Oak Street", "Riverside Park restrooms", "OPEN")));

        Host.act("tap:Filter");
        Host.top().findViewById(R.id.issueTypeSelection).performClick(); // the issue type's "All", beside the status's
        Host.settle(1500);
        Host.act("tap:Pothole");
        Host.act("tap:Done");
        List<String> potholes = Host.visibleTexts(Host.top());
        assertTrue(potholes.toString(), potholes.containsAll(List.of("210 Oak Street", "55 Birch Avenue")));
        assertFalse(potholes.contains("Riverside Park restrooms"));

        Host.act("tap:Filter");
        Host.act("tap:All");
        Host.act("tap:Open");
        Host.act("tap:Done");
        List<String> open = Host.visibleTexts(Host.top());
        assertTrue(open.contains("210 Oak Street"));
        assertFalse(open.contains("55 Birch Avenue"));

        Host.act("tap:210 Oak Street");
        assertEquals(RaiListingDetailFragment.class, shown().getClass());
        String detail = String.join(" ", Host.visibleTexts(Host.top()));
        assertTrue(detail, detail.contains("Open: Report received."));
    }
}
