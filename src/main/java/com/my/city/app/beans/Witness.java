package com.my.city.app.beans;

/**
 * One witness of a crime report.
 */
public class Witness extends ContactPerson {
}
