package com.my.city.app.beans;

/**
 * One calendar event row shown in the calendar list. event_startdate is the stored start date
 * text; event_OriginalStartDate is the start as shown to the user.
 */
public class Event {

    /**
     * All three fields start as empty strings, so an event whose setters are never called still
     * reads as non-null text. A setter given null stores null.
     */
    private String event_OriginalStartDate = "";
    private String event_startdate = "";
    private String event_title = "";

    public String getEvent_OriginalStartDate() {
        return event_OriginalStartDate;
    }

    public void setEvent_OriginalStartDate(String event_OriginalStartDate) {
        this.event_OriginalStartDate = event_OriginalStartDate;
    }

    public String getEvent_startdate() {
        return event_startdate;
    }

    public void setEvent_startdate(String event_startdate) {
        this.event_startdate = event_startdate;
    }

    public String getEvent_title() {
        return event_title;
    }

    public void setEvent_title(String event_title) {
        this.event_title = event_title;
    }
}
