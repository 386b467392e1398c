/*
 * Loads the city's calendar events once from the database and keeps those of the open menu item.
 * It then redraws one month at a time: showMonth picks the events whose parsed start falls in
 * shownMonth, sorts them by start, feeds them to the month grid and groups them into one list
 * section per day. sectionDays mirrors those sections in order, so showDay can turn a tapped grid
 * cell into a list position. The arrows move shownMonth by one month and redraw; loadEvents must
 * run before the first showMonth, which only reads allEvents.
 */
package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.city.app.adapter.CalendarAdapter;
import com.my.city.app.adapter.CalendarSliderAdapter;
import com.my.city.app.beans.CalendarEvent;
import com.my.city.app.beans.CalendarParent;
import com.my.city.app.beans.Event;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Month calendar of the city's events (table CALENDAR): a grid of the month with a dot on days
 * that have events, arrows to change month, and below it the month's events grouped by day. A
 * tap on a day scrolls to its events; a tap on an event opens CalendarDetailFragment. When some
 * events belong to the open menu (Constants.ITEM_MENU_ID) only those are shown.
 */
public class CalendarFragment extends BaseFragment implements View.OnClickListener {

    /** Day format of Event.event_startdate, which CalendarAdapter matches against its cells. */
    static final String EVENT_DAY_FORMAT = "MM/dd/yyyy";
    /**
     * Tried in this order by parseDate. Formats with a time come before the date-only ones because
     * SimpleDateFormat.parse(String) may stop before the end of the text, so "yyyy-MM-dd" tried
     * first would accept a text with a time and drop the time.
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy"};

    /**
     * Filled once by loadEvents and read by every showMonth.
     */
    private final List<CalendarEvent> allEvents = new ArrayList<>();
    /**
     * Only its MONTH and YEAR fields are read; Calendar.add in onClick carries changes into the
     * year.
     */
    private final Calendar shownMonth = Calendar.getInstance();
    private TextView monthTitle;
    private View prevMonth, nextMonth, noResult;
    private GridView monthGrid;
    private ListView eventList;
    private CalendarSliderAdapter listAdapter;
    /**
     * Start day, in EVENT_DAY_FORMAT, of each list section, at the same index as that section in
     * listAdapter; rebuilt by showMonth and searched by showDay.
     */
    private final List<String> sectionDays = new ArrayList<>();

    public CalendarFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar, container, false);
        monthTitle = v.findViewById(R.id.tv_monthTitle);
        prevMonth = v.findViewById(R.id.iv_prevMonth);
        nextMonth = v.findViewById(R.id.iv_nextMonth);
        monthGrid = v.findViewById(R.id.gridView);
        eventList = v.findViewById(R.id.listview);
        noResult = v.findViewById(R.id.ll_noResult);
        TextView noResultText = v.findViewById(R.id.noResult_Tv);
        noResultText.setText(getString(R.string.noRecordFound));
        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);
        monthTitle.setTextColor(Constants.font_color);
        v.findViewById(R.id.ll_monthHeader).setBackgroundColor(Constants.topBar_Color);

        monthGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDay(view.getTag());
            }
        });

        // Order matters: showMonth works only on what loadEvents has put in allEvents.
        loadEvents();
        showMonth();
        return v;
    }

    private void loadEvents() {
        allEvents.clear();
        try {
            List<CalendarEvent> events = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getCalendarEvents(DBParser.getCalendarEvent_All, 0, 0);
            for (CalendarEvent event : events) {
                // With no menu item set, nothing is added here, so the fallback below shows every
                // event.
                if (Constants.ITEM_MENU_ID != null && Constants.ITEM_MENU_ID.equals(event.getMenu_id())) {
                    allEvents.add(event);
                }
            }
            // Fallback: of 5 events with none matching the menu id, all 5 are shown; with 2
            // matching, only those 2.
            if (allEvents.isEmpty()) {
                allEvents.addAll(events);
            }
        } catch (Exception e) {
            // A failure while reading leaves allEvents with whatever was added so far, possibly
            // nothing, and the month then shows no events.
            Print.printMessage(e);
        }
    }

    private void showMonth() {
        int month = shownMonth.get(Calendar.MONTH);
        int year = shownMonth.get(Calendar.YEAR);
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.US).format(shownMonth.getTime()));

        // Events of the shown month, grouped by day in start order
        Map<String, ArrayList<Event>> days = new LinkedHashMap<>();
        final Map<CalendarEvent, Date> monthStarts = new HashMap<>();
        List<CalendarEvent> monthEvents = new ArrayList<>();
        for (CalendarEvent event : allEvents) {
            // Events whose start text fits none of DATE_FORMATS are left off both the grid and the
            // list.
            Date start = parseDate(event.getStartdate());
            if (start == null) {
                continue;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(start);
            if (c.get(Calendar.MONTH) == month && c.get(Calendar.YEAR) == year) {
                monthEvents.add(event);
                // The parsed start is kept so the sort and the grouping need not parse again;
                // every event in monthEvents has an entry, so the comparator never reads a missing
                // one.
                monthStarts.put(event, start);
            }
        }
        Collections.sort(monthEvents, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent a, CalendarEvent b) {
                return monthStarts.get(a).compareTo(monthStarts.get(b));
            }
        });
        List<Event> gridEvents = new ArrayList<>();
        for (CalendarEvent calendarEvent : monthEvents) {
            Date start = monthStarts.get(calendarEvent);
            Event event = toEvent(calendarEvent, start);
            // Section title such as "Monday, March 4"; the LinkedHashMap keeps sections in
            // first-seen order, which after the sort is day order.
            String day = new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(start);
            if (!days.containsKey(day)) {
                days.put(day, new ArrayList<Event>());
            }
            days.get(day).add(event);
            gridEvents.add(event);
        }

        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so 1 is added to both the shown and the current month before
        // they reach the adapter.
        monthGrid.setAdapter(new CalendarAdapter(getActivity(), month + 1, month + 1, year,
                today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR), today.get(Calendar.DAY_OF_MONTH), gridEvents));

        ArrayList<CalendarParent> sections = new ArrayList<>();
        sectionDays.clear();
        for (Map.Entry<String, ArrayList<Event>> entry : days.entrySet()) {
            sections.add(new CalendarParent(entry.getKey(), entry.getValue()));
            // Each section has at least one event, since one is added with every new key, so its
            // first event gives the section's day.
            sectionDays.add(entry.getValue().get(0).getEvent_startdate());
        }
        listAdapter = new CalendarSliderAdapter(getActivity(), sections, this);
        eventList.setAdapter(listAdapter);
        eventList.setOnItemClickListener(listAdapter);
        eventList.setVisibility(sections.isEmpty() ? View.GONE : View.VISIBLE);
        noResult.setVisibility(sections.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * tag is the grid cell's "year-month(0 based)-day".
     */
    private void showDay(Object tag) {
        try {
            String[] parts = String.valueOf(tag).split("-");
            Calendar day = Calendar.getInstance();
            // The month part is passed as is because Calendar.set also takes a 0-based month: tag
            // "Y-2-5" gives 5 March of year Y and key "03/05/Y". A malformed or null tag makes
            // parsing throw and the tap is ignored.
            day.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            String key = new SimpleDateFormat(EVENT_DAY_FORMAT, Locale.US).format(day.getTime());
            int position = 0;
            // Each section takes one header row plus its event rows, so with sections of 2 and 3
            // rows the third starts at position (1+2)+(1+3) = 7. A day without a section leaves
            // the list where it was.
            for (int section = 0; section < sectionDays.size(); section++) {
                if (sectionDays.get(section).equals(key)) {
                    eventList.setSelection(position);
                    return;
                }
                position += 1 + listAdapter.numberOfRows(section);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private static Event toEvent(CalendarEvent calendarEvent, Date start) {
        Event event = new Event();
        event.setEvent_title(calendarEvent.getTitle());
        event.setEvent_startdate(new SimpleDateFormat(EVENT_DAY_FORMAT, Locale.US).format(start));
        // This field carries the display text from getTimeText, not a date.
        event.setEvent_OriginalStartDate(getTimeText(calendarEvent, start));
        return event;
    }

    /**
     * "Monday 10:00 AM - 11:00 AM" from the start and end times, or the weekday alone when the
     * event has no time.
     */
    static String getTimeText(CalendarEvent event, Date start) {
        String day = new SimpleDateFormat("EEEE", Locale.US).format(start);
        String from = event.getStarttime() != null ? event.getStarttime().trim() : "";
        String to = event.getEndtime() != null ? event.getEndtime().trim() : "";
        // Without a start time the end time is dropped too: start "" and end "11:00 AM" give only
        // the weekday.
        if (from.length() == 0) {
            return day;
        }
        // Start "10:00 AM" with an empty end gives "Monday 10:00 AM".
        return day + " " + from + (to.length() > 0 ? " - " + to : "");
    }

    /**
     * Reads the stored date text in any of the known formats; null when none fits.
     */
    static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them into the next year.
                parser.setLenient(false);
                return parser.parse(text.trim());
            } catch (Exception ignored) {
                // try the next format
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == prevMonth) {
            // Moving back from January gives December of the year before.
            shownMonth.add(Calendar.MONTH, -1);
        } else if (v == nextMonth) {
            shownMonth.add(Calendar.MONTH, 1);
        } else {
            return;
        }
        showMonth();
    }
}
