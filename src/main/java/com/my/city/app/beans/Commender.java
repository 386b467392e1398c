package com.my.city.app.beans;

/**
 * Contact details of the person sending a commendation, kept in preferences while the report is
 * being filled in.
 */
public class Commender extends ContactPerson {
}
