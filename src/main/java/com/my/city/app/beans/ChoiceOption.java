package com.my.city.app.beans;

/**
 * One row of a pick list: the text shown and whether the row is currently ticked.
 */
public class ChoiceOption {

    private String data = "";
    /**
     * selected defaults to false, so a row starts unticked.
     */
    private boolean selected;

    public String getData() {
        return data;
    }

    public boolean isSelected() {
        return selected;
    }
}
