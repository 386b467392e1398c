package com.my.city.app.utilitybilling.model;

/**
 * Answers collected by the disconnect service request pages before they are sent.
 */
public class UBDisconnectRequestData {

    private String accountIdentifier = "";

    public void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }
}
