package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.HtmlTabView;

import org.junit.Test;

/** The chooser of HTML tabs, a tab that opens in the browser, and the tabs shown in the app. */
public class HtmlTabsTest extends WithCityServer {

    @Test
    public void chooseATabOrOpenOneOutside() throws Exception {
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("menu");
        Host.act("tap:Resources");
        assertTrue(Host.shown(main) instanceof CategoryViewerFragment);
        Host.act("tap:Library Catalog");
        // The catalog tab is handed to the browser, so the newest intent sent to other apps is the
        // one this tap produced.
        Intent browser = Host.sentToOtherApps.get(Host.sentToOtherApps.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("?catalog=1"));

        Host.act("tap:Visitor Page");
        assertTrue(Host.shown(main) instanceof CommonFragment);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        // Of the three tabs, the second one (position 1) is the one selected.
        assertEquals(1, tabs.getSelectedTabPosition());
        ViewGroup pager = main.findViewById(R.id.news_pager);
        int pages = 0;
        // Only HtmlTabView children are counted, so each of the three tabs must have its own page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages += pager.getChildAt(i) instanceof HtmlTabView ? 1 : 0;
        }
        assertEquals(3, pages);
    }
}
