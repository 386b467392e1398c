package com.my.city.app.utilitybilling.model;

/**
 * One question the city asks to link an existing utility account: the field name sent, the label
 * shown and the data type of the answer.
 */
public class UBRegistrationQuestionRequirement {

    /**
     * Kept as text; nothing here checks an answer against it.
     */
    private String dataType = "";
    private String displayName = "";
    /**
     * The answer is sent under fieldName, while displayName only labels the input, so the two can
     * differ.
     */
    private String fieldName = "";

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
