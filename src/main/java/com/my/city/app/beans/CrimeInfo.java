/*
 * Holds the three person lists of a crime report. Each list starts empty, so a getter returns a
 * list rather than null unless a setter has stored null.
 */
package com.my.city.app.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Crime details of an issue: the victims, offenders and witnesses named in crime_info.
 */
public class CrimeInfo implements Serializable {

    private ArrayList<Offender> offender_info = new ArrayList<>();
    private ArrayList<Victim> victim_info = new ArrayList<>();
    private ArrayList<Witness> witness_info = new ArrayList<>();

    /**
     * This returns the live list, so adding to it changes this object.
     */
    public ArrayList<Offender> getOffender_info() {
        return offender_info;
    }

    /**
     * This keeps the caller's list itself and not a copy, so later changes to that list show here.
     */
    public void setOffender_info(ArrayList<Offender> offender_info) {
        this.offender_info = offender_info;
    }

    public ArrayList<Victim> getVictim_info() {
        return victim_info;
    }

    public void setVictim_info(ArrayList<Victim> victim_info) {
        this.victim_info = victim_info;
    }

    public ArrayList<Witness> getWitness_info() {
        return witness_info;
    }

    public void setWitness_info(ArrayList<Witness> witness_info) {
        this.witness_info = witness_info;
    }
}
