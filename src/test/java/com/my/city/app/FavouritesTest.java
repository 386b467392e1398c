package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.city.app.utils.AppPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A business kept as a favourite in the side menu, through a content re-download, and opened from there. */
public class FavouritesTest extends WithCityServer {

    @Test
    public void aFavouriteBusinessOpensFromTheSideMenu() throws Exception {
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("tap:Local Businesses");
        Host.act("tap:Restaurants");
        Host.act("tap:Falls Diner");
        Host.act("tap:Favorite");
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // A second tap adds no duplicate.
        Host.act("tap:Favorite");
        assertEquals("Already added to favorites", ShadowToast.getTextOfLatestToast());

        // The content database is downloaded anew: the favourite is kept.
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).saveDBDownloadStatus(false);
        // With the download status cleared, the job downloads the database again.
        assertEquals("Success", Host.runGetMain());
        // Back on home, the side menu lists the favourite; settle lets the screen change finish.
        main.moveToHome();
        Host.settle(500);
        Host.act("menu");
        Host.act("tap:Falls Diner");
        // Opening the business from the menu is given 2 s on top of the step's own settle.
        Host.pump(2000);
        assertTrue(Host.shown(main) instanceof BusinessDetailFragment);
        assertTrue(Host.visibleTexts(main).contains("Falls Diner"));
    }
}

