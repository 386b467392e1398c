package com.my.city.app.beans;

import java.io.Serializable;

/**
 * One day of the month offered for automatic payments, and whether the user picked it.
 * Serializable because the picked day is passed back in a Bundle.
 */
public class PaymentDate implements Serializable {

    /**
     * 0 until set. This class does not check that the value is a real day of the month.
     */
    private int dayNumber;
    private boolean selected;

    public int getDayNumber() {
        return dayNumber;
    }

    /**
     * Returns this object, so a list of days can be built with new PaymentDate().setDayNumber(i).
     */
    public PaymentDate setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
