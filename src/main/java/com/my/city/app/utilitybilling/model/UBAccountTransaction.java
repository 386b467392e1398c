package com.my.city.app.utilitybilling.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One transaction of a utility billing account. Serializable because Account holds a list of
 * them.
 */
public class UBAccountTransaction implements Serializable {

    private String accountNumber = "";
    private double transactionAmount;
    private Date transactionDate;
    private String transactionId = "";
    private String transactionType = "";
    private String userEmail = "";

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public double getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(double transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
