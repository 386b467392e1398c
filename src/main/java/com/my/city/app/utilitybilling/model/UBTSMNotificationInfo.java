/*
 * Holds an account's alert settings as independent fields, each with its own getter and setter. No
 * method reads another field, so nothing keeps an enable flag in step with its matching
 * availability or service flag. Numbers default to 0, strings to empty and flags to false, so an
 * unset setting reads as off or zero rather than null. Setters store any value without checks.
 */
package com.my.city.app.utilitybilling.model;

/**
 * Smart meter alert settings of an account (response_data.tsm_notifications): where alerts go,
 * which alerts are available and on, the thresholds and the usage figures shown next to them.
 */
public class UBTSMNotificationInfo {

    /**
     * Bill amounts are plain doubles with no currency or rounding applied, so 12.345 is returned
     * as 12.345 and formatting is left to callers.
     */
    private double averageBillAmount;
    /**
     * Threshold for the billing alert, stored apart from enableBillingThresholdAlert and
     * billingThresholdAlertAvailable, so a value can be kept while the alert is off.
     */
    private double billingThreshold;
    /**
     * Each utility has a daily use figure, a threshold and a unit string. The three are separate
     * fields, and changing a unit string does not rescale the numbers beside it.
     */
    private double electricAverageDailyUse;
    private double electricConsumptionThreshold;
    private String electricUnit = "";
    /**
     * Contact targets for the alerts, empty until set. No format check is made on either, so any
     * text the caller passes is stored.
     */
    private String emailAddress = "";
    private double gasAverageDailyUse;
    private double gasConsumptionThreshold;
    private String gasUnit = "";
    private double highestBillAmount;
    private String phoneNumber = "";
    private double waterAverageDailyUse;
    private double waterConsumptionThreshold;
    private String waterUnit = "";
    /**
     * Whether the account has each kind of service. These flags do not gate the matching daily
     * use, threshold or unit fields, which can be set and read regardless.
     */
    private boolean hasElectricService;
    private boolean hasGasService;
    private boolean hasWaterService;
    /**
     * The allow flags and the enable flags for email, phone and text are separate pairs. Turning
     * an enable flag on does not check or change its allow flag.
     */
    private boolean allowEmailNotification;
    private boolean allowPhoneNotification;
    private boolean allowTextNotification;
    /**
     * Availability flags for the three alert kinds, each independent of its enable flag below. A
     * caller needs both to tell an alert that is unavailable from one that is only switched off.
     */
    private boolean billingThresholdAlertAvailable;
    private boolean consumptionThresholdAlertAvailable;
    /**
     * Whether each threshold alert is switched on; false by default, so a new object reports both
     * alerts off.
     */
    private boolean enableBillingThresholdAlert;
    private boolean enableConsumptionThresholdAlert;
    /**
     * Delivery channel choices, false by default. All three can be true at once, since nothing
     * here makes them exclusive.
     */
    private boolean enableEmail;
    /**
     * The leak alert has only an enable flag and an availability flag, with no threshold or unit
     * field beside it.
     */
    private boolean enableLeakAlert;
    private boolean enablePhoneCall;
    private boolean enableTextMessage;
    private boolean leakAlertAvailable;

    public double getAverageBillAmount() {
        return averageBillAmount;
    }

    public void setAverageBillAmount(double averageBillAmount) {
        this.averageBillAmount = averageBillAmount;
    }

    public double getBillingThreshold() {
        return billingThreshold;
    }

    /**
     * Stores the threshold as given; zero, negative or NaN values are kept unchanged.
     */
    public void setBillingThreshold(double billingThreshold) {
        this.billingThreshold = billingThreshold;
    }

    public double getElectricAverageDailyUse() {
        return electricAverageDailyUse;
    }

    public void setElectricAverageDailyUse(double electricAverageDailyUse) {
        this.electricAverageDailyUse = electricAverageDailyUse;
    }

    public double getElectricConsumptionThreshold() {
        return electricConsumptionThreshold;
    }

    public void setElectricConsumptionThreshold(double electricConsumptionThreshold) {
        this.electricConsumptionThreshold = electricConsumptionThreshold;
    }

    public String getElectricUnit() {
        return electricUnit;
    }

    public void setElectricUnit(String electricUnit) {
        this.electricUnit = electricUnit;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public double getGasAverageDailyUse() {
        return gasAverageDailyUse;
    }

    public void setGasAverageDailyUse(double gasAverageDailyUse) {
        this.gasAverageDailyUse = gasAverageDailyUse;
    }

    public double getGasConsumptionThreshold() {
        return gasConsumptionThreshold;
    }

    public void setGasConsumptionThreshold(double gasConsumptionThreshold) {
        this.gasConsumptionThreshold = gasConsumptionThreshold;
    }

    public String getGasUnit() {
        return gasUnit;
    }

    public void setGasUnit(String gasUnit) {
        this.gasUnit = gasUnit;
    }

    public double getHighestBillAmount() {
        return highestBillAmount;
    }

    public void setHighestBillAmount(double highestBillAmount) {
        this.highestBillAmount = highestBillAmount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public double getWaterAverageDailyUse() {
        return waterAverageDailyUse;
    }

    public void setWaterAverageDailyUse(double waterAverageDailyUse) {
        this.waterAverageDailyUse = waterAverageDailyUse;
    }

    public double getWaterConsumptionThreshold() {
        return waterConsumptionThreshold;
    }

    public void setWaterConsumptionThreshold(double waterConsumptionThreshold) {
        this.waterConsumptionThreshold = waterConsumptionThreshold;
    }

    public String getWaterUnit() {
        return waterUnit;
    }

    public void setWaterUnit(String waterUnit) {
        this.waterUnit = waterUnit;
    }

    /**
     * Named hasElectricService rather than isHasElectricService; the gas and water getters follow
     * the same pattern.
     */
    public boolean hasElectricService() {
        return hasElectricService;
    }

    public void setHasElectricService(boolean hasElectricService) {
        this.hasElectricService = hasElectricService;
    }

    public boolean hasGasService() {
        return hasGasService;
    }

    public void setHasGasService(boolean hasGasService) {
        this.hasGasService = hasGasService;
    }

    public boolean hasWaterService() {
        return hasWaterService;
    }

    public void setHasWaterService(boolean hasWaterService) {
        this.hasWaterService = hasWaterService;
    }

    public boolean isAllowEmailNotification() {
        return allowEmailNotification;
    }

    public void setAllowEmailNotification(boolean allowEmailNotification) {
        this.allowEmailNotification = allowEmailNotification;
    }

    public boolean isAllowPhoneNotification() {
        return allowPhoneNotification;
    }

    public void setAllowPhoneNotification(boolean allowPhoneNotification) {
        this.allowPhoneNotification = allowPhoneNotification;
    }

    public boolean isAllowTextNotification() {
        return allowTextNotification;
    }

    public void setAllowTextNotification(boolean allowTextNotification) {
        this.allowTextNotification = allowTextNotification;
    }

    public boolean isBillingThresholdAlertAvailable() {
        return billingThresholdAlertAvailable;
    }

    public void setBillingThresholdAlertAvailable(boolean billingThresholdAlertAvailable) {
        this.billingThresholdAlertAvailable = billingThresholdAlertAvailable;
    }

    public boolean isConsumptionThresholdAlertAvailable() {
        return consumptionThresholdAlertAvailable;
    }

    public void setConsumptionThresholdAlertAvailable(boolean consumptionThresholdAlertAvailable) {
        this.consumptionThresholdAlertAvailable = consumptionThresholdAlertAvailable;
    }

    public boolean isEnableBillingThresholdAlert() {
        return enableBillingThresholdAlert;
    }

    public void setEnableBillingThresholdAlert(boolean enableBillingThresholdAlert) {
        this.enableBillingThresholdAlert = enableBillingThresholdAlert;
    }

    public boolean isEnableConsumptionThresholdAlert() {
        return enableConsumptionThresholdAlert;
    }

    public void setEnableConsumptionThresholdAlert(boolean enableConsumptionThresholdAlert) {
        this.enableConsumptionThresholdAlert = enableConsumptionThresholdAlert;
    }

    public boolean isEnableEmail() {
        return enableEmail;
    }

    public void setEnableEmail(boolean enableEmail) {
        this.enableEmail = enableEmail;
    }

    public boolean isEnableLeakAlert() {
        return enableLeakAlert;
    }

    public void setEnableLeakAlert(boolean enableLeakAlert) {
        this.enableLeakAlert = enableLeakAlert;
    }

    public boolean isEnablePhoneCall() {
        return enablePhoneCall;
    }

    public void setEnablePhoneCall(boolean enablePhoneCall) {
        this.enablePhoneCall = enablePhoneCall;
    }

    public boolean isEnableTextMessage() {
        return enableTextMessage;
    }

    public void setEnableTextMessage(boolean enableTextMessage) {
        this.enableTextMessage = enableTextMessage;
    }

    public boolean isLeakAlertAvailable() {
        return leakAlertAvailable;
    }

    public void setLeakAlertAvailable(boolean leakAlertAvailable) {
        this.leakAlertAvailable = leakAlertAvailable;
    }
}
