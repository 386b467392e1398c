/*
 * Holds the reminder preference as six Strings, each "" until set and stored exactly as given,
 * with no splitting or validation. Being Serializable, it can be written whole with Java
 * serialization.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * Reminder preference of a waste calendar (preference / preferances object): how
 * (waste_reminder_type, "|" separated), when (day_type, time) and where (email, phone).
 */
public class WasteNotificationInfo implements Serializable {

    private String dayType = "";
    private String email = "";
    private String phone = "";
    private String time = "";
    /**
     * Several channels share this one string, for example channels a and b are held as "a|b";
     * callers split it themselves.
     */
    private String wasteReminderType = "";
    /**
     * Id of the stored preference; it stays "" until a setter is called.
     */
    private String wasteNotificationId = "";

    public String getDayType() {
        return dayType;
    }

    public void setDayType(String dayType) {
        this.dayType = dayType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWasteReminderType() {
        return wasteReminderType;
    }

    public void setWasteReminderType(String wasteReminderType) {
        this.wasteReminderType = wasteReminderType;
    }

    public String getWasteNotificationId() {
        return wasteNotificationId;
    }

    public void setWasteNotificationId(String wasteNotificationId) {
        this.wasteNotificationId = wasteNotificationId;
    }
}
