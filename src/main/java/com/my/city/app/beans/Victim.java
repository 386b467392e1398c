package com.my.city.app.beans;

/**
 * One victim of a crime report. victim_info is the free text about the victim; wasVictim is the
 * reporter's "I was the victim" answer.
 */
public class Victim extends ContactPerson {

    private String victim_info = "";
    /**
     * Defaults to false, so an unanswered question reads as "not the victim". The contact fields
     * come from ContactPerson.
     */
    private boolean wasVictim;

    public String getVictim_info() {
        return victim_info;
    }

    public void setVictim_info(String victim_info) {
        this.victim_info = victim_info;
    }

    public boolean isWasVictim() {
        return wasVictim;
    }

    public void setWasVictim(boolean wasVictim) {
        this.wasVictim = wasVictim;
    }
}
