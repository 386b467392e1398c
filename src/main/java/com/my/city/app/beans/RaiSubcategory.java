/*
 * Holds one report sub type as text and flag fields, filled by setters and read back by getters,
 * mostly returned as stored. Two methods work on the stored values: isThirdPartyIssueType derives
 * a yes/no from the third party type text, and toJSONObject copies six fields into a new JSON
 * object for sending. Unlike the category, the contact-info rule is returned as raw text, and the
 * location rule is a Boolean that stays null until set. Several fields, such as disclosure, menu
 * id, share action and sort order, can only be set.
 */
package com.my.city.app.beans;

import com.my.city.app.Print;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One sub type of a report-an-issue category (rai_subcategory table). A sub type may override
 * the category's rules; locationRequired is null when the table has no such column, meaning the
 * category decides. toJSONObject gives the entry sent in SELECTED_SUB_TYPE.
 */
public class RaiSubcategory implements Serializable {

    /**
     * Fixed at 1 like the category's, so serialized sub types stay loadable as fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts as "no". getContactInfoRequired hands back the text unchanged, so any yes/no decision
     * is made by the caller.
     */
    private String contactInfoRequired = "no";
    private String disclaimerEnabled = "";
    private String disclaimerPhone = "";
    private String disclaimerText = "";
    private String disclaimerTitle = "";
    private String disclaimerURL = "";
    private String formData = "";
    private String id = "";
    private int indexPosition;
    /**
     * Starts as "0", so an unset value parses to 0 in getPreventDuplicateIssue.
     */
    private String preventDuplicateIssue = "0";
    private String raiSubcat_autoresponse_text = "";
    private String raiSubcat_id = "";
    private String raiSubcat_image = "";
    private String raiSubcat_name = "";
    private String raiSubcat_order = "";
    private String raiSubcat_type = "";
    private String rai_parent_id = "";
    private String server_id = "";
    private String thirdPartyType = "";
    private boolean attachmentRequired;
    /**
     * A boxed Boolean that is null by default, which gives three states: true, false and not set.
     * Unboxing it into a boolean while it is null throws a NullPointerException.
     */
    private Boolean locationRequired;
    private boolean loginRequired;
    private String disclosure = "";
    /**
     * Write-only here, set through setIsEnableDuplicateIssue, and separate from the parsed
     * preventDuplicateIssue number.
     */
    private boolean enableDuplicateIssue;
    private String menuId = "";
    private String shareAction = "";
    private String sortOrder = "";
    /**
     * There is no getter for this field, but toJSONObject still copies it into the JSON as
     * thirdparty_id.
     */
    private String thirdPartyID = "";

    public String getContactInfoRequired() {
        return contactInfoRequired;
    }

    public void setContactInfoRequired(String contactInfoRequired) {
        this.contactInfoRequired = contactInfoRequired;
    }

    public String getDisclaimerEnabled() {
        return disclaimerEnabled;
    }

    public void setDisclaimerEnabled(String disclaimerEnabled) {
        this.disclaimerEnabled = disclaimerEnabled;
    }

    public String getDisclaimerPhone() {
        return disclaimerPhone;
    }

    public void setDisclaimerPhone(String disclaimerPhone) {
        this.disclaimerPhone = disclaimerPhone;
    }

    public String getDisclaimerText() {
        return disclaimerText;
    }

    public void setDisclaimerText(String disclaimerText) {
        this.disclaimerText = disclaimerText;
    }

    public String getDisclaimerTitle() {
        return disclaimerTitle;
    }

    public void setDisclaimerTitle(String disclaimerTitle) {
        this.disclaimerTitle = disclaimerTitle;
    }

    public String getDisclaimerURL() {
        return disclaimerURL;
    }

    public void setDisclaimerURL(String disclaimerURL) {
        this.disclaimerURL = disclaimerURL;
    }

    public String getFormData() {
        return formData;
    }

    public void setFormData(String formData) {
        this.formData = formData;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndexPosition() {
        return indexPosition;
    }

    public void setIndexPosition(int indexPosition) {
        this.indexPosition = indexPosition;
    }

    /**
     * prevent_duplicate_issue as a number; text that is not a whole number counts as 0.
     */
    public int getPreventDuplicateIssue() {
        try {
            // Trimming lets " 3 " parse to 3. Decimals, words or a null value (where trim throws)
            // all end in the catch and give 0.
            return Integer.parseInt(preventDuplicateIssue.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void setPreventDuplicateIssue(String preventDuplicateIssue) {
        this.preventDuplicateIssue = preventDuplicateIssue;
    }

    public String getRaiSubcat_autoresponse_text() {
        return raiSubcat_autoresponse_text;
    }

    public void setRaiSubcat_autoresponse_text(String raiSubcat_autoresponse_text) {
        this.raiSubcat_autoresponse_text = raiSubcat_autoresponse_text;
    }

    public String getRaiSubcat_id() {
        return raiSubcat_id;
    }

    public void setRaiSubcat_id(String raiSubcat_id) {
        this.raiSubcat_id = raiSubcat_id;
    }

    public String getRaiSubcat_image() {
        return raiSubcat_image;
    }

    public void setRaiSubcat_image(String raiSubcat_image) {
        this.raiSubcat_image = raiSubcat_image;
    }

    public String getRaiSubcat_name() {
        return raiSubcat_name;
    }

    public void setRaiSubcat_name(String raiSubcat_name) {
        this.raiSubcat_name = raiSubcat_name;
    }

    public String getRaiSubcat_order() {
        return raiSubcat_order;
    }

    public void setRaiSubcat_order(String raiSubcat_order) {
        this.raiSubcat_order = raiSubcat_order;
    }

    public String getRaiSubcat_type() {
        return raiSubcat_type;
    }

    public void setRaiSubcat_type(String raiSubcat_type) {
        this.raiSubcat_type = raiSubcat_type;
    }

    public String getRai_parent_id() {
        return rai_parent_id;
    }

    public void setRai_parent_id(String rai_parent_id) {
        this.rai_parent_id = rai_parent_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getThirdPartyType() {
        return thirdPartyType;
    }

    public void setThirdPartyType(String thirdPartyType) {
        this.thirdPartyType = thirdPartyType;
    }

    public boolean isAttachmentRequired() {
        return attachmentRequired;
    }

    public void setAttachmentRequired(boolean attachmentRequired) {
        this.attachmentRequired = attachmentRequired;
    }

    /**
     * Null when the sub type sets no rule of its own.
     */
    public Boolean isLocationRequired() {
        return locationRequired;
    }

    /**
     * Passing null restores the not-set state.
     */
    public void setLocationRequired(Boolean locationRequired) {
        this.locationRequired = locationRequired;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public void setIsLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public void setDisclosure(String disclosure) {
        this.disclosure = disclosure;
    }

    public void setIsEnableDuplicateIssue(boolean enableDuplicateIssue) {
        this.enableDuplicateIssue = enableDuplicateIssue;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public void setShareAction(String shareAction) {
        this.shareAction = shareAction;
    }

    /**
     * The sort order is text and write-only here; raiSubcat_order above is a separate field with
     * its own getter.
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setThirdPartyID(String thirdPartyID) {
        this.thirdPartyID = thirdPartyID;
    }

    /**
     * Sub types with a third party type (anything but "" or "0") are handled by an outside system
     * rather than by the city; only one of them can be picked at a time.
     */
    public boolean isThirdPartyIssueType() {
        // Worked through: null gives false before trim is reached, and "  " trims to empty and
        // gives false. " 0 " trims to "0" and gives false. "2" gives true, and so does "00", since
        // only the exact text "0" is excluded.
        return thirdPartyType != null && thirdPartyType.trim().length() > 0 && !thirdPartyType.trim().equals("0");
    }

    /**
     * The entry sent for this sub type in the SELECTED_SUB_TYPE array of a new report: its ids,
     * name, type and third party settings.
     */
    public JSONObject toJSONObject() {
        // A new object is built on each call, so changes made to the returned JSON do not alter
        // this sub type.
        JSONObject object = new JSONObject();
        try {
            // The six keys are fixed literals. Fields that were never set go out as empty strings,
            // since each one starts as "".
            object.put("id", raiSubcat_id);
            object.put("name", raiSubcat_name);
            object.put("type", raiSubcat_type);
            object.put("parent_id", rai_parent_id);
            object.put("thirdparty_type", thirdPartyType);
            object.put("thirdparty_id", thirdPartyID);
        } catch (Exception e) {
            // On failure the error is only logged and the object built so far is returned. Callers
            // never get null, but they may get fewer than six keys.
            Print.log(e);
        }
        return object;
    }
}
