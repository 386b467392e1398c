/*
 * Checks the Events screen against the city server's events: the month header, that events of this
 * month and the next one appear, and the start and end times the app hands to the calendar app
 * when an event is added. The times are read back from the insert intent Host records in
 * sentToOtherApps, so the tests compare what leaves the app with what the detail screen shows. The
 * second test adds its own event to the server before the app opens, which fixes the afternoon
 * hours it checks.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CalendarContract;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The month of events and an event's detail; the next month has its own events. */
public class CalendarTest extends WithCityServer {

    @Test
    public void monthViewAndAnEventsDetail() throws Exception {
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("tap:Events");
        Calendar today = Calendar.getInstance();
        // The expected header uses a US-locale full month name followed by the four-digit year.
        assertTrue(Host.visibleTexts(main).contains(new SimpleDateFormat("MMMM yyyy", Locale.US).format(today.getTime())));
        // The seed's events lie around today, so this month shows some of them whatever the day.
        String event = null;
        // Takes the first of these titles that scrollTo finds in a list on screen; once one is
        // found, the short-circuit skips scrollTo for the rest.
        for (String title : new String[]{"Town Hall Q&A", "Story Time", "Farmers Market", "Concert in the Park"}) {
            if (event == null && Host.scrollTo(main.getWindow().getDecorView(), title) != null) {
                event = title;
            }
        }
        assertTrue(event != null);

        Host.act("tap:" + event);
        assertTrue(Host.shown(main) instanceof CalendarDetailFragment);
        assertTrue(Host.visibleTexts(main).contains("Add to calendar"));
        // The calendar insert carries the event's day with its start and end times, as the detail shows them.
        Host.act("tap:Add to calendar");
        Intent insert = Host.sentToOtherApps.get(Host.sentToOtherApps.size() - 1);
        // Rebuilds the detail's date and time text from the intent's begin and end extras, so a
        // 14:00 start and a 16:00 end give a line ending "14:00 - 16:00" below the date and
        // weekday.
        assertTrue(Host.visibleTexts(main).contains(new SimpleDateFormat("MM/dd/yyyy\nEEEE HH:mm - ", Locale.US)
                .format(insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)) + new SimpleDateFormat("HH:mm", Locale.US)
                .format(insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))));
        // Going back returns to the month view before the next month is requested.
        Host.act("back");

        Host.act("tap:Next month");
        // today moves on one month to build the header expected after Next month.
        today.add(Calendar.MONTH, 1);
        assertTrue(Host.visibleTexts(main).contains(new SimpleDateFormat("MMMM yyyy", Locale.US).format(today.getTime())));
        boolean shown = false;
        for (String title : new String[]{"Library Book Sale", "Trail Work Day", "Holiday Lights"}) {
            // Any one title found is enough, and |= still scrolls through every title.
            shown |= Host.scrollTo(main.getWindow().getDecorView(), title) != null;
        }
        assertTrue(shown);
    }

    @Test
    public void anAfternoonTimeWithItsSuffixGoesToTheCalendarAtThatHour() throws Exception {
        // The event is dated today, so it falls in the month the Events screen opens on.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        JsonObject lecture = new JsonObject();
        // starttime and endtime are given in 12-hour form with AM/PM suffixes, the case the hour
        // assertions below test.
        for (String[] field : new String[][]{{"server_id", "10690"}, {"event_id", "10690"}, {"event_pid", "0"}, {"menu_id", "106"},
                {"title", "Evening Lecture"}, {"description", "Local history talk."}, {"venue", "Library"},
                {"address", "Library, Maple Falls"}, {"startdate", today}, {"enddate", today}, {"starttime", "2:00 PM"},
                {"endtime", "4:00 PM"}, {"event_length", "7200"}}) {
            lecture.addProperty(field[0], field[1]);
        }
        // Added to the server's CALENDAR content before openMain downloads, so the app receives it
        // in its first download.
        server.city(MAPLE_FALLS).put("CALENDAR", lecture);
        MainActivity main = Host.openMain(MAPLE_FALLS);
        Host.act("tap:Events");
        // Scrolls the list so the event's row is on screen before it is tapped.
        Host.scrollTo(main.getWindow().getDecorView(), "Evening Lecture");
        Host.act("tap:Evening Lecture");
        Host.act("tap:Add to calendar");
        Intent insert = Host.sentToOtherApps.get(Host.sentToOtherApps.size() - 1);
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // 2:00 PM and 4:00 PM must become hours 14 and 16 of the local day; ignoring the suffix
        // would give 2 and 4.
        assertEquals(14, begin.get(Calendar.HOUR_OF_DAY));
        assertEquals(16, end.get(Calendar.HOUR_OF_DAY));
    }
}
