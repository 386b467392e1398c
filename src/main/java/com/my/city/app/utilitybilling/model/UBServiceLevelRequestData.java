/*
 * Carries the four answers of the service level request form as strings with empty defaults, so an
 * unset answer reads as "" rather than null. Nothing is parsed or validated here: requestDate
 * keeps whatever text the caller wrote, and serviceRequestCode is whatever code the caller picked.
 */
package com.my.city.app.utilitybilling.model;

/**
 * Answers of the service level request form.
 */
public class UBServiceLevelRequestData {

    private String accountNumber = "";
    private String requestDate = "";
    private String serviceRequestCode = "";
    private String specialInstruction = "";

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getServiceRequestCode() {
        return serviceRequestCode;
    }

    public void setServiceRequestCode(String serviceRequestCode) {
        this.serviceRequestCode = serviceRequestCode;
    }

    public String getSpecialInstruction() {
        return specialInstruction;
    }

    public void setSpecialInstruction(String specialInstruction) {
        this.specialInstruction = specialInstruction;
    }
}
