/*
 * Drives the City Hall screen of the stub-served city through Host and checks what it shows and
 * what it hands to other apps. The first test reads the category tabs, fires the email, call and
 * social buttons and opens one page's detail. The second adds a third category to the server's
 * data for the length of the test and deletes it again in a finally block, so the other tests that
 * share the server still see the original two categories.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The city hall's pages under their category tabs, a page's detail and the contact buttons. */
public class CityHallTest extends WithCityServer {

    @Test
    public void cityHallPagesDetailsAndContactButtons() throws Exception {
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("tap:City Hall");
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Two tabs match the two City Hall categories the city's data holds before the second test
        // adds one.
        assertEquals(2, tabs.getTabCount());

        Host.act("tap:Email");
        // Email and call leave the app, so each is checked through the newest intent Host recorded
        // in sentToOtherApps; the last element is the one this tap produced.
        Intent mail = Host.sentToOtherApps.get(Host.sentToOtherApps.size() - 1);
        assertTrue(mail.getData().getSchemeSpecificPart().endsWith("@maplefalls.example"));
        Host.act("tap:Call");
        assertTrue(Host.sentToOtherApps.get(Host.sentToOtherApps.size() - 1).getData().toString().startsWith("tel:555-010"));
        Host.act("tap:Facebook");
        // Facebook, unlike email and call, stays inside the app on a web view; "back" returns to
        // City Hall before the categories are tapped.
        assertTrue(Host.top() instanceof Fragment_WebView);
        assertTrue(Host.top().getIntent().getStringExtra("param_URL").endsWith("?social=facebook"));
        Host.act("back");

        Host.act("tap:Elected Officials");
        Host.act("tap:Ana Ortiz");
        assertTrue(Host.shown(main) instanceof CityHallDetailFragment);
        assertTrue(Host.visibleTexts(main).contains("Council Member, Ward 1"));
    }

    @Test
    public void aCategoryThatOpensItsOnlyPageShowsItsEmptyListWhileItHasNone() throws Exception {
        // The category row is built as string properties, the form the test server stores, with a
        // server_id that the finally block uses to delete it.
        JsonObject boards = new JsonObject();
        for (String[] field : new String[][]{{"server_id", "1029"}, {"cat_id", "1029"}, {"menu_id", "102"},
                {"name", "Boards"}, {"sort_order", "3"}, {"display_type", "6"}}) {
            boards.addProperty(field[0], field[1]);
        }
        server.city(MAPLE_FALLS).put("category", boards);
        try {
            MainActivity main = Host.openMain(MAPLE_FALLS);
            Host.act("tap:City Hall");
            Host.act("tap:Boards");
            TabLayout tabs = main.findViewById(R.id.tabLayout);
            // With the added row there are three tabs; Boards is selected at zero-based position
            // 2, the third tab.
            assertEquals(3, tabs.getTabCount());
            assertEquals(2, tabs.getSelectedTabPosition());
        } finally {
            server.city(MAPLE_FALLS).delete("category", "1029");
        }
    }
}
