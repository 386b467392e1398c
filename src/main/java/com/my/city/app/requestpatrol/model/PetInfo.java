package com.my.city.app.requestpatrol.model;

/**
 * One pet left at the house during a patrol request. The id numbers the rows of the form.
 */
public class PetInfo {

    private int id;
    private String petName = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }
}
