package com.my.city.app.beans;

/**
 * Read state of one notification as returned by update_notification_status.
 */
public class NotificaitonStatusBean {

    private String read = "";
    private String notificationId = "";

    /**
     * Named setIsRead, but it writes the read field, kept as text.
     */
    public void setIsRead(String read) {
        this.read = read;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
