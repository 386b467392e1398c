/*
 * Carries the payment settings of a billing site as a plain value object that is filled through
 * its setters and then read through its getters. The draft-day bounds start at 1 and 28, the
 * maximum payment at 0.0 and every boolean at false, so an object left unfilled allows no online,
 * auto, partial or over payment. No setter checks its input: a minimum above the maximum, or a
 * negative payment cap, is stored as given.
 */
package com.my.city.app.beans;

/**
 * Payment site settings of the utility billing provider (inc_get_site_setting). Defaults match
 * the documented ones: payments on days 1 to 28.
 */
public class IncodeSiteSetting {

    /**
     * With both defaults the allowed range covers days 1 to 28, days that exist in every month,
     * February included, so no month lacks its last allowed day.
     */
    private int draftDateMaxPaymentDay = 28;
    private int draftDateMinPaymentDay = 1;
    /**
     * Starts at 0.0 when never set; this class gives 0 no special meaning such as "no limit" and
     * just returns what was stored.
     */
    private double maxAllowedPayment;
    /**
     * Free text; no fixed set of connection types is checked here.
     */
    private String siteConnectionType = "";
    private boolean allowAutoPayments;
    private boolean allowMultipleAccountsPerTransaction;
    private boolean allowOnlinePayments;
    private boolean allowOverPayments;
    private boolean allowPartialPayments;
    private boolean emailRemindersEnabled;
    private boolean enableConnectService;
    private boolean enableDisconnectService;
    private boolean pendingActivityAffectsAccountBalance;
    /**
     * A separate flag from the two day bounds: setting the bounds does not turn it on, and it
     * starts false.
     */
    private boolean restrictDraftDateRange;
    private boolean showServiceRequests;
    /**
     * From applicationDisplayName to notificationsSignupFormType the fields have setters only, so
     * their values go into the object but cannot be read back through this class.
     */
    private String applicationDisplayName = "";
    private String configurationId = "";
    private boolean enableNotificationsSignup;
    private String id = "";
    private String notificationsSignupFormType = "";

    public int getDraftDateMaxPaymentDay() {
        return draftDateMaxPaymentDay;
    }

    /**
     * No check that the value lies in 1..31 or is at least the minimum; setting 10 here while the
     * minimum is 15 leaves an empty range that only the code reading these values can notice.
     */
    public void setDraftDateMaxPaymentDay(int draftDateMaxPaymentDay) {
        this.draftDateMaxPaymentDay = draftDateMaxPaymentDay;
    }

    public int getDraftDateMinPaymentDay() {
        return draftDateMinPaymentDay;
    }

    public void setDraftDateMinPaymentDay(int draftDateMinPaymentDay) {
        this.draftDateMinPaymentDay = draftDateMinPaymentDay;
    }

    public double getMaxAllowedPayment() {
        return maxAllowedPayment;
    }

    public void setMaxAllowedPayment(double maxAllowedPayment) {
        this.maxAllowedPayment = maxAllowedPayment;
    }

    public String getSiteConnectionType() {
        return siteConnectionType;
    }

    public void setSiteConnectionType(String siteConnectionType) {
        this.siteConnectionType = siteConnectionType;
    }

    public boolean isAllowAutoPayments() {
        return allowAutoPayments;
    }

    public void setAllowAutoPayments(boolean allowAutoPayments) {
        this.allowAutoPayments = allowAutoPayments;
    }

    public boolean isAllowMultipleAccountsPerTransaction() {
        return allowMultipleAccountsPerTransaction;
    }

    public void setAllowMultipleAccountsPerTransaction(boolean allowMultipleAccountsPerTransaction) {
        this.allowMultipleAccountsPerTransaction = allowMultipleAccountsPerTransaction;
    }

    public boolean isAllowOnlinePayments() {
        return allowOnlinePayments;
    }

    public void setAllowOnlinePayments(boolean allowOnlinePayments) {
        this.allowOnlinePayments = allowOnlinePayments;
    }

    public boolean isAllowOverPayments() {
        return allowOverPayments;
    }

    public void setAllowOverPayments(boolean allowOverPayments) {
        this.allowOverPayments = allowOverPayments;
    }

    public boolean isAllowPartialPayments() {
        return allowPartialPayments;
    }

    public void setAllowPartialPayments(boolean allowPartialPayments) {
        this.allowPartialPayments = allowPartialPayments;
    }

    public boolean isEmailRemindersEnabled() {
        return emailRemindersEnabled;
    }

    public void setEmailRemindersEnabled(boolean emailRemindersEnabled) {
        this.emailRemindersEnabled = emailRemindersEnabled;
    }

    public boolean isEnableConnectService() {
        return enableConnectService;
    }

    public void setEnableConnectService(boolean enableConnectService) {
        this.enableConnectService = enableConnectService;
    }

    public boolean isEnableDisconnectService() {
        return enableDisconnectService;
    }

    public void setEnableDisconnectService(boolean enableDisconnectService) {
        this.enableDisconnectService = enableDisconnectService;
    }

    public boolean isPendingActivityAffectsAccountBalance() {
        return pendingActivityAffectsAccountBalance;
    }

    public void setPendingActivityAffectsAccountBalance(boolean pendingActivityAffectsAccountBalance) {
        this.pendingActivityAffectsAccountBalance = pendingActivityAffectsAccountBalance;
    }

    public boolean isRestrictDraftDateRange() {
        return restrictDraftDateRange;
    }

    public void setRestrictDraftDateRange(boolean restrictDraftDateRange) {
        this.restrictDraftDateRange = restrictDraftDateRange;
    }

    public boolean isShowServiceRequests() {
        return showServiceRequests;
    }

    public void setShowServiceRequests(boolean showServiceRequests) {
        this.showServiceRequests = showServiceRequests;
    }

    public void setApplicationDisplayName(String applicationDisplayName) {
        this.applicationDisplayName = applicationDisplayName;
    }

    public void setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
    }

    public void setEnableNotificationsSignup(boolean enableNotificationsSignup) {
        this.enableNotificationsSignup = enableNotificationsSignup;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNotificationsSignupFormType(String notificationsSignupFormType) {
        this.notificationsSignupFormType = notificationsSignupFormType;
    }
}
