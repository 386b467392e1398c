package com.my.city.app.requestpatrol.model;

/**
 * A person holding a key of the house (or the emergency contact) in a patrol request.
 */
public class RPPersonInfo {

    private int id;
    private String personName = "";
    private String personPhoneNumber = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonPhoneNumber() {
        return personPhoneNumber;
    }

    public void setPersonPhoneNumber(String personPhoneNumber) {
        this.personPhoneNumber = personPhoneNumber;
    }
}
