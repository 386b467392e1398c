package com.my.city.app.beans;

/**
 * One status of the reported issue filter: key and label from the server, the colour shown and
 * whether the user ticked it.
 */
public class RAIListing_Status {

    private String statusValue = "";
    /**
     * A new status starts unticked, with colour 0, until its setters run.
     */
    private boolean selected;
    private int statusColor;
    private String statusKey = "";

    public String getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(String statusValue) {
        this.statusValue = statusValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    /**
     * statusKey identifies the status; statusValue is only the label.
     */
    public void setStatusKey(String statusKey) {
        this.statusKey = statusKey;
    }
}
