package com.my.city.app.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Balance figures of one utility billing account, filled from the account detail reply.
 * Serializable because Account, which holds it, is written out whole.
 */
public class AccountFinancial implements Serializable {

    /**
     * Amounts stay 0 when the reply lacks them, so a zero balance and a missing one look the same.
     */
    private double balance;
    private String currentBillTransactionId = "";
    /**
     * Null until set, so check it before formatting.
     */
    private Date dueDate;
    private double itemizedBalance;
    private double pendingActivity;
    private double statementBalance;
    private String accountId = "";

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCurrentBillTransactionId() {
        return currentBillTransactionId;
    }

    /**
     * True when the reply named a current bill transaction, which is what the bill PDF request
     * needs; null and "" both count as absent.
     */
    public boolean isCurrentBillTransactionId() {
        return !TextUtils.isEmpty(currentBillTransactionId);
    }

    /**
     * Accepts null: isCurrentBillTransactionId treats it like "", while
     * getCurrentBillTransactionId returns it as is.
     */
    public void setCurrentBillTransactionId(String currentBillTransactionId) {
        this.currentBillTransactionId = currentBillTransactionId;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public double getItemizedBalance() {
        return itemizedBalance;
    }

    public void setItemizedBalance(double itemizedBalance) {
        this.itemizedBalance = itemizedBalance;
    }

    public double getPendingActivity() {
        return pendingActivity;
    }

    public void setPendingActivity(double pendingActivity) {
        this.pendingActivity = pendingActivity;
    }

    public double getStatementBalance() {
        return statementBalance;
    }

    public void setStatementBalance(double statementBalance) {
        this.statementBalance = statementBalance;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
