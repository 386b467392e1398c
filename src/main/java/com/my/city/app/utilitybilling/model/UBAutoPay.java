package com.my.city.app.utilitybilling.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Automatic payment settings of one utility billing account. An account counts as enrolled once
 * a payment source is set. Serializable because Account holds it.
 */
public class UBAutoPay implements Serializable {

    private int paymentDay;
    private String sourceId = "";
    private String accountIdentifier = "";
    private String userEmail = "";

    public int getPaymentDay() {
        return paymentDay;
    }

    public void setPaymentDay(int paymentDay) {
        this.paymentDay = paymentDay;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * Enrolled means a payment source is on file; an empty reply leaves sourceId empty.
     */
    public boolean isEnrolled() {
        return !TextUtils.isEmpty(sourceId);
    }
}
