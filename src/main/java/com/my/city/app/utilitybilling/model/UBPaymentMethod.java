package com.my.city.app.utilitybilling.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One saved payment method (inc get payment methods item). The two display lines are shown
 * joined, for example a card brand and its last digits. Serializable because a payment holds it.
 */
public class UBPaymentMethod implements Serializable {

    private String sourceId = "";
    private String type = "";
    /**
     * Named defaultMethod because default is a Java keyword; the accessors are isDefault and
     * setDefault.
     */
    private boolean defaultMethod;
    private String displayNameOne = "";
    private String displayNameTwo = "";
    /**
     * This flag has no effect on getDisplayName or toString.
     */
    private boolean selected;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDefault() {
        return defaultMethod;
    }

    public void setDefault(boolean defaultMethod) {
        this.defaultMethod = defaultMethod;
    }

    public void setDisplayNameOne(String displayNameOne) {
        this.displayNameOne = displayNameOne;
    }

    public void setDisplayNameTwo(String displayNameTwo) {
        this.displayNameTwo = displayNameTwo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * display_name_one and display_name_two joined by a space; an empty part is left out.
     */
    public String getDisplayName() {
        // Order matters: when both parts are empty, the first is returned as it is. For example,
        // "Card" and "1234" give "Card 1234", and "" and "1234" give "1234".
        if (TextUtils.isEmpty(displayNameTwo)) {
            return displayNameOne;
        }
        if (TextUtils.isEmpty(displayNameOne)) {
            return displayNameTwo;
        }
        return displayNameOne + " " + displayNameTwo;
    }

    /**
     * The text the payment screen's method picker shows.
     */
    @Override
    public String toString() {
        return getDisplayName();
    }
}
