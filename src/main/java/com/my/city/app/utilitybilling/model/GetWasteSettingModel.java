package com.my.city.app.utilitybilling.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of get_waste_setting, read with Gson. response_data says whether text reminders exist for
 * the city (text_notification "active") and are switched on (text_reminder_on "yes"); both read
 * "" when the server leaves them out.
 */
public class GetWasteSettingModel {

    @SerializedName("response_code")
    private String responseCode;

    @SerializedName("response_message")
    private String responseMessage;

    @SerializedName("response_data")
    private ResponseData responseData;

    /**
     * Never null: a reply without response_data gives an empty one.
     */
    public ResponseData getResponseData() {
        return responseData == null ? new ResponseData() : responseData;
    }

    /**
     * The response_data object of the reply.
     */
    public static class ResponseData {

        @SerializedName("text_notification")
        private String textNotification;

        @SerializedName("text_reminder_on")
        private String textReminderOn;

        public String getTextNotification() {
            return textNotification == null ? "" : textNotification;
        }

        public String getTextReminderOn() {
            return textReminderOn == null ? "" : textReminderOn;
        }
    }
}
