package com.my.city.app.beans;

import com.my.city.app.Print;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * One field of a report form (rai_category.form_data / rai_subcategory.form_data), or a saved form
 * value of an issue (report_id + json_string). The form screens keep a list of these in preferences
 * through Gson, so the dropdown options are held as JSON text rather than as a JSONArray.
 */
public class FormData implements Serializable {

    private String caption = "";
    private String captionvalue = "";
    private String json_string = "";
    private String regx = "";
    private int selectedRadio;
    private int sort_order;
    private int type;
    /**
     * Defaults to "0", so a field that never gets an IS_INPUT_REQUIRED value is optional.
     */
    private String inputRequired = "0";
    /**
     * Kept as the text given, with no check of its value; the default is "no".
     */
    private String allowMultipleSelect = "no";
    /**
     * The "[]" default lets getDropdownOptions parse to an empty array when no options were ever
     * set, instead of failing.
     */
    private String dropdownOptions = "[]";
    private String placeholder = "";
    private String report_id = "";

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaptionvalue() {
        return captionvalue;
    }

    public void setCaptionvalue(String captionvalue) {
        this.captionvalue = captionvalue;
    }

    public String getJson_string() {
        return json_string;
    }

    public void setJson_string(String json_string) {
        this.json_string = json_string;
    }

    public String getRegx() {
        return regx;
    }

    public void setRegx(String regx) {
        this.regx = regx;
    }

    public int getSelectedRadio() {
        return selectedRadio;
    }

    public void setSelectedRadio(int selectedRadio) {
        this.selectedRadio = selectedRadio;
    }

    public int getSort_order() {
        return sort_order;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * IS_INPUT_REQUIRED is "1" for a mandatory field; any other value, "0" included, is optional.
     */
    public boolean isInputRequired() {
        return "1".equals(inputRequired);
    }

    public void setIsInputRequired(String inputRequired) {
        this.inputRequired = inputRequired;
    }

    public void setAllowMultipleSelect(String allowMultipleSelect) {
        this.allowMultipleSelect = allowMultipleSelect;
    }

    /**
     * Parses the stored text on every call, so callers get a new array each time. Unreadable text
     * gives an empty array.
     */
    public JSONArray getDropdownOptions() {
        try {
            // Changes made to the returned array are not written back. Pass it to
            // setDropdownOptions to keep them.
            return new JSONArray(dropdownOptions);
        } catch (Exception e) {
            // Text that parses as something other than a JSON array also ends here, and the field
            // then shows no options.
            Print.log(e);
            return new JSONArray();
        }
    }

    /**
     * Kept as the array's JSON text; a missing array is stored as "[]".
     */
    public void setDropdownOptions(JSONArray dropdownOptions) {
        // Holding text rather than the JSONArray keeps the field a plain string for Java
        // serialization and for Gson.
        this.dropdownOptions = (dropdownOptions == null ? "[]" : dropdownOptions.toString());
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }
}
