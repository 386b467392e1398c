package com.my.city.app.beans;

import java.util.ArrayList;

/**
 * One section of the calendar list: a heading (for example a month) and the events under it.
 */
public class CalendarParent {

    /**
     * The constructor always overwrites the "" default, so a null name passed in stays null.
     */
    private String name = "";
    private ArrayList<Event> calendarObj = new ArrayList<>();

    /**
     * A null list is replaced by an empty one, so the list adapter can always ask for its size.
     */
    public CalendarParent(String name, ArrayList<Event> calendarObj) {
        this.name = name;
        this.calendarObj = (calendarObj == null ? new ArrayList<Event>() : calendarObj);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so events added to it show in this section.
     */
    public ArrayList<Event> getCalendarObj() {
        return calendarObj;
    }
}
