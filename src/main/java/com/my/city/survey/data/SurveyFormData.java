package com.my.city.survey.data;

/**
 * One question of a survey form, bound to the survey form layouts. type picks the input (5 date
 * and time, 6 date, 7 time, others text or dropdown); the answer goes to textValue, captionValue,
 * dateValue or timeValue depending on the input.
 */
public class SurveyFormData {

    /**
     * Hints of the date and time fields of a type 5 question, which shows both.
     */
    public static final String DATE = "Date";
    public static final String TIME = "Time";

    /**
     * Fields start as "" rather than null, so getters of unanswered fields return "" until a
     * setter changes them.
     */
    private String caption = "";
    private String captionValue = "";
    private String dateValue = "";
    private String placeholder = "";
    private String textValue = "";
    private String timeValue = "";
    /**
     * See the class comment for what each value means. The picker stores its answer in the value
     * field matching the input.
     */
    private int type;

    public String getCaption() {
        return caption;
    }

    public String getCaptionValue() {
        return captionValue;
    }

    public void setCaptionValue(String captionValue) {
        this.captionValue = captionValue;
    }

    public String getDateValue() {
        return dateValue;
    }

    public void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public String getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(String timeValue) {
        this.timeValue = timeValue;
    }

    public int getType() {
        return type;
    }
}
