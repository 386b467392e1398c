/*
 * Walks through opinion polls from the Have Your Say tile. Vote buttons are tapped by their
 * visible text, which includes the count, so each tap both checks the count before the vote and
 * casts it. page finds the pager child now on screen by the position tag on its all-comments view,
 * because neighbouring pages stay attached with counts of their own. rows counts list entries
 * without the header and footer views, which lets paging be checked by counts.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.my.city.app.opinion.OpinionComment_Fr;
import com.my.city.app.opinion.OpinionSubmission_view;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Opinion polls from the Have Your Say tile: votes, comments, paging and the city's comment switches. */
@Config(qualifiers = "w360dp-h960dp-mdpi")
public class OpinionPollsTest extends WithCityServer {

    @Test
    public void aVoteAndACommentChangeThePollsCounts() throws Exception {
        MainActivity main = openCity("Maple Falls");
        Host.act("tap:Have Your Say");
        Host.act("tap:Plant 200 street trees this fall?");
        Host.act("tap:Tap anywhere to continue");
        // "like 3" must be on screen before the vote; after it, the current page reads "like 4".
        Host.act("tap:like 3");
        assertNotNull(Host.findText(page(main), "like 4"));

        Host.act("type:Username=Ann Lee");
        Host.act("type:Email=ann@example.com");
        Host.act("type:Add a comment=Oaks would do better than maples");
        Host.act("enter");
        // The comment needs a username and email as well as its text, and Enter submits it.
        assertEquals("Comment is added", ShadowToast.getTextOfLatestToast());
        Host.findText(page(main), "All comments").performClick();
        Host.settle(1500);
        assertTrue(WasteCalendarTest.shown(main) instanceof OpinionComment_Fr);
        assertTrue(WasteCalendarTest.shows("Oaks would do better than maples"));
        assertTrue(WasteCalendarTest.shows("Ann Lee"));

        Host.act("back");
        // The first back leaves the comments and the second leaves the poll, and the list row is
        // then expected to show the texts 4 and 1 after one vote and one comment.
        Host.act("back");
        assertTrue(Host.visibleTexts(main).containsAll(Arrays.asList("Plant 200 street trees this fall?", "4", "1")));
    }

    @Test
    public void oneVotePerUserAndCommentsComeInPages() throws Exception {
        MainActivity main = openCity("Maple Falls");
        Host.act("tap:Have Your Say");
        Host.act("tap:Should Main Street be closed to cars on Saturdays?");
        Host.act("tap:Tap anywhere to continue");
        Host.act("tap:like 12");
        // The first like moves 12 to 13, and the tap on "like 13" is refused with a toast. The
        // dislike then moves the vote: likes fall back to 12 and dislikes rise from 5 to 6.
        Host.act("tap:like 13");
        assertEquals("You already have rated up.", ShadowToast.getTextOfLatestToast());
        Host.act("tap:dislike 5");
        assertNotNull(Host.findText(page(main), "like 12"));
        assertNotNull(Host.findText(page(main), "dislike 6"));

        Host.findText(page(main), "All comments").performClick();
        Host.settle(1500);
        ListView comments = main.findViewById(R.id.listview);
        // Only 5 comment rows show at first.
        assertEquals(5, rows(comments));
        assertTrue(WasteCalendarTest.shows("Please add more bike racks too."));
    }

    @Test
    public void pollsComeInPagesAndACityCanTurnPostingCommentsOff() throws Exception {
        MainActivity main = openCity("Riverton");
        Host.act("tap:Have Your Say");
        ListView list = main.findViewById(R.id.listview);
        // The first load shows 20 polls.
        assertEquals(20, rows(list));
        // The list is scrolled a screen height at a time until its last item is visible; the wait
        // that follows lets the next page arrive, bringing the count from 20 to 23.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight());
        }
        Host.settle(1500);
        assertEquals(23, rows(list));

        Host.act("tap:Build a splash pad at Civic Plaza?");
        Host.act("tap:Tap anywhere to continue");
        // Riverton's poll hides the comment bar and has no "Add a comment" field anywhere in the
        // window.
        assertEquals(View.GONE, main.findViewById(R.id.bottomContainer).getVisibility());
        assertNull(Host.findText(main.getWindow().getDecorView(), "Add a comment"));
    }

    @Test
    public void theSubmitFormHasNoBackgroundUntilOneIsTapped() throws Exception {
        MainActivity main = openCity("Maple Falls");
        Host.act("tap:Have Your Say");
        Host.act("tap:Submit Opinion");
        Host.settle(1500);
        // The form is found by the tag "opinion_submit" among the child fragments of the fragment
        // shown in main.
        OpinionSubmission_view form = (OpinionSubmission_view) WasteCalendarTest.shown(main).getChildFragmentManager().findFragmentByTag("opinion_submit");
        // selectedBackground stays null until a tap, then holds the tapped view, which is
        // identified by its content description.
        assertNull(form.selectedBackground);
        Host.act("tap:Background image 2");
        assertEquals("Background image 2", form.selectedBackground.getContentDescription());
    }

    /** The poll page the pager shows. */
    private static View page(MainActivity main) {
        // A child matches when the Integer of the current item equals the positionTag tag on its
        // tv_allComments view; the AssertionError is thrown when no child matches.
        ViewPager pager = main.findViewById(R.id.opinionSingleView_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (Integer.valueOf(pager.getCurrentItem()).equals(child.findViewById(R.id.tv_allComments).getTag(R.string.positionTag))) {
                return child;
            }
        }
        throw new AssertionError("no poll shown");
    }

    /** The rows of a list, without its header and footer. */
    private static int rows(ListView list) throws Exception {
        // settle(0) lets pending work run before the count is read.
        Host.settle(0);
        // For example, 22 entries with one header and one footer give 20 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
