package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** My reports: a user with more reports than a page gets the next pages as the list scrolls on. */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MyReportsPagingTest extends WithCityServer {

    /**
     * The small fixed screen shows only part of the list, so later pages load only when the list
     * scrolls.
     */
    @Test
    public void theListPagesOnWhileTheServerHasMore() throws Exception {
        for (int i = 1; i <= 10; i++) {
            MyReportsTest.phoneReports("Leaf pile " + i);
        }
        MyReportsTest.openMyReports();
        RecyclerView list = Host.top().findViewById(R.id.listview);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10, 10000);
        // After ten new reports, the first load shows exactly ten rows.
        assertEquals(10, list.getAdapter().getItemCount());
        MyReportsTest.scrollTo("WO-5007");
        // Scrolling to WO-5007 must fetch another page from the server.
        assertTrue(list.getAdapter().getItemCount() > 10);
    }
}
