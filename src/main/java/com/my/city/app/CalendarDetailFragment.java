/*
 * loadItems copies the shared event list of the tapped day into items, clamps the start index, and
 * reads every CALENDAR row once. On each display setData matches the Event to a row through
 * findDetail and builds the page's HTML from that row. Without a matching row, the page shows only
 * the title and time and offers no calendar button. addToDeviceCalendar turns the row's stored
 * date and time strings into epoch milliseconds for the device calendar.
 */
package com.my.city.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.my.city.app.beans.CalendarEvent;
import com.my.city.app.beans.Event;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One calendar event: title, day and time, picture, description, venue and address, with a
 * button that adds it to the device calendar. The event list of the tapped day is in
 * Constants.calendarParents and argument eventPosition is the index in it; the arrows step
 * through that day's events. The full row is looked up in table CALENDAR by title and day.
 */
public class CalendarDetailFragment extends DetailPageFragment<Event> {

    private List<CalendarEvent> calendarEvents = new ArrayList<>();

    public CalendarDetailFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    protected void loadItems(Bundle args) {
        if (Constants.calendarParents != null) {
            items.addAll(Constants.calendarParents);
        }
        try {
            // eventPosition arrives as a string; a non-number or an out-of-range index falls back
            // to 0, e.g. "5" with 3 items gives 0.
            currID = Integer.parseInt(args.getString("eventPosition", "0"));
        } catch (NumberFormatException e) {
            currID = 0;
        }
        if (currID < 0 || currID >= items.size()) {
            currID = 0;
        }
        try {
            // All rows are loaded once here, and findDetail scans this list on every display.
            calendarEvents = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getCalendarEvents(DBParser.getCalendarEvent_All, 0, 0);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    protected void setData(Event event) {
        final CalendarEvent detail = findDetail(event);
        StringBuilder html = new StringBuilder();
        String image = "";
        if (detail != null) {
            image = detail.getImage();
            // The description is appended as HTML as it is, while venue and address are escaped as
            // plain text.
            if (!TextUtils.isEmpty(detail.getDescription())) {
                html.append(detail.getDescription());
            }
            if (!TextUtils.isEmpty(detail.getVenue())) {
                html.append("<p><b>Venue</b><br/>").append(DetailPage.escape(detail.getVenue())).append("</p>");
            }
            if (!TextUtils.isEmpty(detail.getAddress())) {
                html.append("<p><b>Address</b><br/>").append(DetailPage.escape(detail.getAddress())).append("</p>");
            }
        }
        // The day goes on the first line and the event's original start date on the second.
        String when = event.getEvent_startdate() + "\n" + event.getEvent_OriginalStartDate();
        page.show(event.getEvent_title(), when, image, html.toString(),
                detail != null ? detail.getMenu_id() : Constants.ITEM_MENU_ID, true);
        if (detail != null) {
            page.showAction("Add to calendar", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToDeviceCalendar(detail);
                }
            });
        }
    }

    /**
     * The CALENDAR row with the event's title that starts on the event's day.
     */
    private CalendarEvent findDetail(Event event) {
        SimpleDateFormat dayFormat = new SimpleDateFormat(CalendarFragment.EVENT_DAY_FORMAT, Locale.US);
        for (CalendarEvent calendarEvent : calendarEvents) {
            Date start = CalendarFragment.parseDate(calendarEvent.getStartdate());
            // Title and formatted day must both match, and the first matching row wins when two
            // share a title and day.
            if (start != null && TextUtils.equals(calendarEvent.getTitle(), event.getEvent_title())
                    && dayFormat.format(start).equals(event.getEvent_startdate())) {
                return calendarEvent;
            }
        }
        return null;
    }

    private void addToDeviceCalendar(CalendarEvent event) {
        Date start = adjustMeridiem(CalendarFragment.parseDate(event.getStartdate() + " " + event.getStarttime()),
                event.getStarttime());
        Date end = adjustMeridiem(CalendarFragment.parseDate(event.getEnddate() + " " + event.getEndtime()),
                event.getEndtime());
        // Without a parseable start, nothing is added.
        if (start == null) {
            return;
        }
        long begin = start.getTime();
        // A missing end, or one not after the start, gives one hour, e.g. a start at 10:00 ends at
        // 11:00 (begin plus 3,600,000 ms).
        long finish = end != null && end.getTime() > begin ? end.getTime() : begin + 60 * 60 * 1000;
        // The address is preferred over the venue as the event location.
        String location = !TextUtils.isEmpty(event.getAddress()) ? event.getAddress() : event.getVenue();
        Functions.addEventIntent(getActivity(), begin, finish, event.getTitle(), event.getDescription(), location, "", "");
    }

    /**
     * Applies an AM/PM suffix of the stored time to a date parsed with a 24-hour pattern.
     */
    private static Date adjustMeridiem(Date date, String time) {
        if (date == null || time == null) {
            return date;
        }
        String suffix = time.trim().toUpperCase(Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // "2:30 PM" read as 02:30 becomes 14:30, and "12:15 AM" read as 12:15 becomes 00:15; other
        // hours are left as they are.
        if (suffix.endsWith("PM") && hour < 12) {
            cal.add(Calendar.HOUR_OF_DAY, 12);
        } else if (suffix.endsWith("AM") && hour == 12) {
            cal.add(Calendar.HOUR_OF_DAY, -12);
        }
        return cal.getTime();
    }
}
