package com.my.city.app.utilitybilling.model;

/**
 * Notification settings of a utility billing account: the billing provider part and, when the
 * smart meter service is enabled for the account, its alert settings.
 */
public class UBNotificationInfo {

    private UBInsiteNotificationInfo insiteNotificationInfo;
    private UBTSMNotificationInfo tsmNotificationInfo;
    private boolean tSMEnabled;

    public UBInsiteNotificationInfo getInsiteNotificationInfo() {
        return insiteNotificationInfo;
    }

    public void setInsiteNotificationInfo(UBInsiteNotificationInfo insiteNotificationInfo) {
        this.insiteNotificationInfo = insiteNotificationInfo;
    }

    public UBTSMNotificationInfo getTsmNotificationInfo() {
        return tsmNotificationInfo;
    }

    public void setTsmNotificationInfo(UBTSMNotificationInfo tsmNotificationInfo) {
        this.tsmNotificationInfo = tsmNotificationInfo;
    }

    public boolean isTSMEnabled() {
        return tSMEnabled;
    }

    public void setTSMEnabled(boolean tSMEnabled) {
        this.tSMEnabled = tSMEnabled;
    }
}
