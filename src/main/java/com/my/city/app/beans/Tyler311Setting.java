/*
 * Four flags saying whether each contact field must be filled in; a setter turns one off or back
 * on.
 */
package com.my.city.app.beans;

/**
 * Which contact fields a third party issue needs (city_info.tyler311_settings). Every field is
 * required unless the city says otherwise.
 */
public class Tyler311Setting {

    /**
     * All start true, so an object with no settings applied requires all four fields.
     */
    private boolean emailAddress = true;
    private boolean firstName = true;
    private boolean lastName = true;
    private boolean phoneNumber = true;

    /**
     * For example, setEmailAddress(false) makes this return false.
     */
    public boolean isEmailAddressRequired() {
        return emailAddress;
    }

    public void setEmailAddress(boolean emailAddress) {
        this.emailAddress = emailAddress;
    }

    public boolean isFirstNameRequired() {
        return firstName;
    }

    public void setFirstName(boolean firstName) {
        this.firstName = firstName;
    }

    public boolean isLastNameRequired() {
        return lastName;
    }

    public void setLastName(boolean lastName) {
        this.lastName = lastName;
    }

    public boolean isPhoneNumberRequired() {
        return phoneNumber;
    }

    public void setPhoneNumber(boolean phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
