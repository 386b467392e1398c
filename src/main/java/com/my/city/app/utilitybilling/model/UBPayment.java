/*
 * Holds one payment as plain fields with getters and setters and computes nothing. The total, fee
 * and per-kind amounts are exactly what the caller sets and are not checked against each other.
 * Strings and the account map start empty, while paymentDate and paymentMethod stay null until
 * set.
 */
package com.my.city.app.utilitybilling.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * One payment being made on utility billing accounts: the amounts (per account, statement and
 * balance), the fee and total the server calculated, the payment method and its security code, and
 * the confirmation number returned. Serializable so it can be passed to the confirmation screen.
 */
public class UBPayment implements Serializable {

    private double accountBalancePaymentAmount;
    /**
     * Amount per account, keyed by a String. The getter returns this same map, so a caller that
     * puts into it changes the payment directly.
     */
    private Map<String, Double> accountsPaymentAmount = new HashMap<>();
    private String confirmationNumber = "";
    private double paymentAmount;
    /**
     * Null until setPaymentDate is called; nothing in this class fills it in.
     */
    private Calendar paymentDate;
    private String paymentMethodDisplayName = "";
    private String paymentMethodSourceId = "";
    private String securityCode = "";
    private double statementPaymentAmount;
    private double totalPaymentAmount;
    private double transactionFee;
    private UBPaymentMethod paymentMethod;

    public double getAccountBalancePaymentAmount() {
        return accountBalancePaymentAmount;
    }

    public void setAccountBalancePaymentAmount(double accountBalancePaymentAmount) {
        this.accountBalancePaymentAmount = accountBalancePaymentAmount;
    }

    public Map<String, Double> getAccountsPaymentAmount() {
        return accountsPaymentAmount;
    }

    /**
     * Keeps the given map itself, not a copy, so later changes by the caller show here. A null
     * argument is stored as null and replaces the empty default. The map must itself be
     * serializable for the payment to be serialized.
     */
    public void setAccountsPaymentAmount(Map<String, Double> accountsPaymentAmount) {
        this.accountsPaymentAmount = accountsPaymentAmount;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public Calendar getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Calendar paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getPaymentMethodDisplayName() {
        return paymentMethodDisplayName;
    }

    public void setPaymentMethodDisplayName(String paymentMethodDisplayName) {
        this.paymentMethodDisplayName = paymentMethodDisplayName;
    }

    public String getPaymentMethodSourceId() {
        return paymentMethodSourceId;
    }

    public void setPaymentMethodSourceId(String paymentMethodSourceId) {
        this.paymentMethodSourceId = paymentMethodSourceId;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public double getStatementPaymentAmount() {
        return statementPaymentAmount;
    }

    public void setStatementPaymentAmount(double statementPaymentAmount) {
        this.statementPaymentAmount = statementPaymentAmount;
    }

    public double getTotalPaymentAmount() {
        return totalPaymentAmount;
    }

    /**
     * Stored as given, not derived from paymentAmount and transactionFee, so callers keep the
     * three consistent themselves.
     */
    public void setTotalPaymentAmount(double totalPaymentAmount) {
        this.totalPaymentAmount = totalPaymentAmount;
    }

    public double getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(double transactionFee) {
        this.transactionFee = transactionFee;
    }

    /**
     * The method object is serialized along with the payment. This setter does not update the
     * separate display name and source id strings.
     */
    public void setPaymentMethod(UBPaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
