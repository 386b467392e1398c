/*
 * Drives the Report an Issue tile's public list through the UI and checks which seeded issues it
 * shows as the filter changes, then opens one issue's detail. Each check reads the list through
 * issuesListed. That method walks the top activity's view tree and collects a "type status" string
 * for every ReportedIssue held by any ListView. The expected lists therefore follow adapter order,
 * not what happens to be scrolled into view.
 */
package com.my.city.app;

import static com.my.city.app.ReportIssueTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.my.city.app.RAI.RaiListingDetailFragment;
import com.my.city.app.beans.ReportedIssue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Public issues: the Report an Issue tile's list of the city's public issues, its filter and an issue's detail. */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PublicIssuesTest extends WithCityServer {

    @Test
    public void thePublicListShowsTheSeededIssuesAndTheFilterNarrowsThem() throws Exception {
        ReportIssueTest.openReportAnIssue();
        Host.act("tap:List");
        // Seven rows in the server's order, repeats included; the filter steps below must narrow
        // exactly this list.
        assertEquals(List.of("Pothole Open", "Graffiti Open", "Pothole In Progress", "Pothole In Progress",
                "Streetlight Out Resolved", "Noise Complaint Resolved", "Streetlight Out Resolved"), issuesListed());

        Host.act("tap:Filter");
        Host.top().findViewById(R.id.issueTypeSelection).performClick(); // the issue type's "All", beside the status's
        // Gives the type chooser time to appear before its Pothole entry is tapped.
        Host.settle(1500);
        Host.act("tap:Pothole");
        Host.act("tap:Done");
        assertEquals(List.of("Pothole Open", "Pothole In Progress", "Pothole In Progress"), issuesListed());

        Host.act("tap:Filter");
        Host.act("tap:All");
        Host.act("tap:Open");
        Host.act("tap:Done");
        // Graffiti Open is gone as well, so the Pothole type chosen earlier still holds while the
        // status narrows to Open.
        assertEquals(List.of("Pothole Open"), issuesListed());

        // The one remaining row is opened by tapping its address text.
        Host.act("tap:210 Oak Street");
        assertEquals(RaiListingDetailFragment.class, shown().getClass());
        String detail = String.join(" ", Host.visibleTexts(Host.top()));
        assertTrue(detail, detail.contains("Open: Report received."));
    }

    /** Type and status of the issues in the list tab, in order. */
    private static List<String> issuesListed() {
        List<String> issues = new ArrayList<>();
        collect(Host.top().getWindow().getDecorView(), issues);
        return issues;
    }

    /**
     * Recurses depth-first through view groups. A ListView is read through its adapter (getCount,
     * getItemAtPosition), not its child views, so off-screen rows count and non-ReportedIssue
     * items such as headers are skipped. The ListView's own children are not visited.
     */
    private static void collect(View view, List<String> issues) {
        if (view instanceof ListView) {
            for (int i = 0; i < ((ListView) view).getCount(); i++) {
                if (((ListView) view).getItemAtPosition(i) instanceof ReportedIssue) {
                    ReportedIssue issue = (ReportedIssue) ((ListView) view).getItemAtPosition(i);
                    issues.add(issue.getIssue_name() + " " + issue.getIssue_status());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), issues);
            }
        }
    }
}
