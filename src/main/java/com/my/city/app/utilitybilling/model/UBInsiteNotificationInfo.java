package com.my.city.app.utilitybilling.model;

/**
 * Billing provider notification settings of an account (response_data.notifications).
 */
public class UBInsiteNotificationInfo {

    private boolean enableEmail;

    public boolean isEnableEmail() {
        return enableEmail;
    }

    public void setEnableEmail(boolean enableEmail) {
        this.enableEmail = enableEmail;
    }
}
