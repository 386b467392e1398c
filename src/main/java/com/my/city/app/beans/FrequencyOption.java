package com.my.city.app.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Recurrence of a waste pickup (frequency_options of a trash info item). The lists start empty
 * and are filled in place by the parser.
 */
public class FrequencyOption implements Serializable {

    /**
     * The three lists have getters but no setters, so callers fill them by adding to the returned
     * list and cannot swap in another.
     */
    private ArrayList<String> dayOfWeek = new ArrayList<>();
    private ArrayList<String> monthDates = new ArrayList<>();
    /**
     * numberOfWeeks stays text as received, not a number, and starts empty.
     */
    private String numberOfWeeks = "";
    private String recurringFreq = "";
    private ArrayList<String> yearDate = new ArrayList<>();

    public ArrayList<String> getDayOfWeek() {
        return dayOfWeek;
    }

    public ArrayList<String> getMonthDates() {
        return monthDates;
    }

    public String getNumberOfWeeks() {
        return numberOfWeeks;
    }

    public void setNumberOfWeeks(String numberOfWeeks) {
        this.numberOfWeeks = numberOfWeeks;
    }

    public String getRecurringFreq() {
        return recurringFreq;
    }

    public void setRecurringFreq(String recurringFreq) {
        this.recurringFreq = recurringFreq;
    }

    public ArrayList<String> getYearDate() {
        return yearDate;
    }
}
