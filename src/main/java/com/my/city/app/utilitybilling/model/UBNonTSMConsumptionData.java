package com.my.city.app.utilitybilling.model;

/**
 * One month of consumption (data-series item) for accounts without the smart meter chart.
 */
public class UBNonTSMConsumptionData {

    private int amount;
    private int month;
    private int year;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
