/*
 * Checks the Resources menu of the stub city, whose entries either open a browser or show HTML
 * pages under tabs. The first test follows both paths. The second deletes every html_tabs row so
 * the tabbed screen opens with no tabs. It then puts each removed row back in a finally block for
 * the tests that follow.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.HtmlTabView;

import org.junit.Test;

import java.util.List;

/** The chooser of HTML tabs, a tab that opens in the browser, and the tabs shown in the app. */
public class HtmlTabsTest extends WithCityServer {

    @Test
    public void chooseATabOrOpenOneOutside() throws Exception {
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("menu");
        Host.act("tap:Resources");
        assertTrue(Host.shown(main) instanceof CategoryViewerFragment);
        Host.act("tap:Library Catalog");
        // An entry that opens outside the app is read from the last intent Host captured;
        // ACTION_VIEW with a data URL is the standard request for a browser to show a page.
        Intent browser = Host.sentToOtherApps.get(Host.sentToOtherApps.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("?catalog=1"));

        Host.act("tap:Visitor Page");
        assertTrue(Host.shown(main) instanceof CommonFragment);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // After tapping Visitor Page there are three tabs, and the one at index 1 is selected.
        assertEquals(3, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        ViewGroup pager = main.findViewById(R.id.news_pager);
        // Counts only the pager children that are HtmlTabView, so the assertion below ties one
        // built page to each of the three tabs.
        int pages = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages += pager.getChildAt(i) instanceof HtmlTabView ? 1 : 0;
        }
        assertEquals(3, pages);
    }

    @Test
    public void aTabbedMenuWithNoTabsYetOpensEmpty() throws Exception {
        // The rows are kept before they are deleted so the finally block can put the same objects
        // back.
        List<JsonObject> tabs = server.city(MAPLE_FALLS).rows("html_tabs");
        for (JsonObject tab : tabs) {
            server.city(MAPLE_FALLS).delete("html_tabs", tab.get("server_id").getAsString());
        }
        try {
            MainActivity main = Host.openMain(MAPLE_FALLS);
            Host.act("menu");
            Host.act("tap:Resources");
            // With no tab rows, Resources lands on a CommonFragment instead of the
            // CategoryViewerFragment the first test reaches.
            assertTrue(Host.shown(main) instanceof CommonFragment);
            assertEquals(0, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
        } finally {
            for (JsonObject tab : tabs) {
                server.city(MAPLE_FALLS).put("html_tabs", tab);
            }
        }
    }
}
