/*
 * Drives the app through one city's news as a user would, using text steps passed to Host, and
 * checks after each step which fragment or activity is showing. It opens a story's detail and
 * fires one of its links through the WebView's own client to reach the in-app browser. It then
 * goes back to the list, opens a community photo gallery, and taps a video whose intent leaves the
 * app.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.my.city.app.common.CommonFragment;
import com.my.city.newsImageGallery.NewsImageGallery;

import org.junit.Test;

/** News list, detail with its in-app links, photo gallery and videos. */
public class NewsTest extends WithCityServer {

    @Test
    public void readingTheNewsAndItsGalleries() throws Exception {
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("tap:News");
        Host.act("tap:Main Street repaving starts Monday");
        assertTrue(Host.shown(main) instanceof NewsDetailFragment);
        assertTrue(Host.visibleTexts(main).contains("Main Street repaving starts Monday"));

        // A link of the story ending in #mycivic opens in the app's browser, the marker dropped.
        ViewGroup body = main.findViewById(R.id.rl_webParent);
        // The story's WebView is taken as the first child of the web parent container, so the cast
        // fails if any other view sits first.
        WebView web = (WebView) body.getChildAt(0);
        String link = "http://127.0.0.1:" + port + "/files/html/maple_falls.html";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link + "#mycivic");
        // The wait lets the browser activity come up before Host.top() is read.
        Host.settle(500);
        assertTrue(Host.top() instanceof Fragment_WebView);
        assertEquals(link, Host.top().getIntent().getStringExtra("param_URL"));
        Host.act("back");

        // Back on the list, the stories are there again.
        Host.act("back");
        assertTrue(Host.shown(main) instanceof CommonFragment);
        assertTrue(Host.visibleTexts(main).contains("Summer pool hours announced"));

        Host.act("tap:Community");
        Host.act("tap:Photos");
        Host.act("tap:New playground opens");
        assertTrue(Host.top() instanceof NewsImageGallery);
        Host.act("back");
        Host.act("tap:Videos");
        Host.act("tap:How to use the new carts");
        // Only the most recent intent sent to other apps is checked, which is the one from the
        // video tap; earlier entries are ignored.
        Intent video = Host.sentToOtherApps.get(Host.sentToOtherApps.size() - 1);
        assertEquals("https://www.youtube.com/watch?v=mfcarts0002", video.getDataString());
    }
}
