package com.my.city.app.beans;

/**
 * One US state of the state picker: a numeric id, the full name and the two letter code.
 */
public class US_State {

    /**
     * The id is 0 until set. Of the three fields, only the two letter code can be read back.
     */
    private int id;
    private String state_long = "";
    private String state_short = "";

    public void setId(int id) {
        this.id = id;
    }

    public void setState_long(String state_long) {
        this.state_long = state_long;
    }

    public void setState_short(String state_short) {
        this.state_short = state_short;
    }

    public String getState_short() {
        return state_short;
    }
}
