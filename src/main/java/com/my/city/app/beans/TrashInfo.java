/*
 * Holds one pickup entry; its String fields start as "" and are stored exactly as given.
 */
package com.my.city.app.beans;

/**
 * One waste pickup of an address (save_waste_address response_data item).
 */
public class TrashInfo {

    private String wasteAddressId = "";
    private String category = "";
    private String categoryId = "";
    /**
     * Has no default object, so it stays null until setFrequencyOption is called.
     */
    private FrequencyOption frequencyOption;
    private String recurring = "";
    /**
     * Kept as the text given; no date parsing or checking happens here.
     */
    private String startDate = "";

    public String getWasteAddressId() {
        return wasteAddressId;
    }

    public void setWasteAddressID(String wasteAddressId) {
        this.wasteAddressId = wasteAddressId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setFrequencyOption(FrequencyOption frequencyOption) {
        this.frequencyOption = frequencyOption;
    }

    /**
     * Stores the given text in recurring unchanged.
     */
    public void setIsRecurring(String recurring) {
        this.recurring = recurring;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
