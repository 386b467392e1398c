package com.my.city.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** J19: the month of events and an event's detail; the next month has its own events. */
public class CalendarTest extends WithCityServer {

    @Test
    public void monthViewAndAnEventsDetail() throws Exception {
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("tap:Events");
        Calendar today = Calendar.getInstance();
        assertTrue(Host.visibleTexts(main).contains(new SimpleDateFormat("MMMM yyyy", Locale.US).format(today.getTime())));
        // The seed's events lie around today, so this month shows some of them whatever the day.
        String event = null;
        for (String title : new String[]{"Town Hall Q&A", "Story Time", "Farmers Market", "Concert in the Park"}) {
            if (event == null && Host.scrollTo(main.getWindow().getDecorView(), title) != null) {
                event = title;
            }
        }
        assertTrue(event != null);

        Host.act("tap:" + event);
        assertTrue(Host.shown(main) instanceof CalendarDetailFragment);
        assertTrue(Host.visibleTexts(main).contains("Add to calendar"));
        Host.act("back");

        Host.act("tap:Next month");
        today.add(Calendar.MONTH, 1);
        assertTrue(Host.visibleTexts(main).contains(new SimpleDateFormat("MMMM yyyy", Locale.US).format(today.getTime())));
        boolean shown = false;
        for (String title : new String[]{"Library Book Sale", "Trail Work Day", "Holiday Lights"}) {
            shown |= Host.scrollTo(main.getWindow().getDecorView(), title) != null;
        }
        assertTrue(shown);
    }
}
