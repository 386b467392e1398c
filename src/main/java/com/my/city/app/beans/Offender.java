package com.my.city.app.beans;

/**
 * One offender of a crime report.
 */
public class Offender extends ContactPerson {
}
