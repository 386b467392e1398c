package com.my.city.app;

/**
 * Ids of the data-binding variables used by the survey form layouts (what the data-binding
 * compiler would generate as BR).
 */
public class BR {

    /**
     * Ids must stay unique, since binding code tells the two variables apart by these numbers.
     */
    public static final int formData = 1;

    public static final int presenter = 2;
}
