package com.my.city.app.beans;

/**
 * One row of a pick list: the text shown and whether the row is currently ticked.
 */
public class ChoiceOption {

    private String data = "";
    private boolean selected;

    public ChoiceOption(String data, boolean selected) {
        this.data = (data == null ? "" : data);
        this.selected = selected;
    }

    public String getData() {
        return data;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
