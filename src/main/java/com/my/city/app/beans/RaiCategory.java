/*
 * Holds one report category as a mix of text fields and a few boolean and int flags, filled by
 * setters and read back by getters. Most fields are returned as stored, but two getters interpret
 * text: the duplicate-prevention value is parsed into an int, and the contact-info text is reduced
 * to a yes/no check. Duplicate handling therefore rests on two fields, the enable flag and the
 * prevention number, which are set independently and not reconciled here. It is Serializable with
 * a fixed serialVersionUID, so every field travels with the object.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * One report-an-issue category of the rai_category table, with the rules the report flow
 * follows for it (login, location, attachments, contact info, duplicate check). Serializable so the
 * chosen category can be passed between the report screens.
 */
public class RaiCategory implements Serializable {

    /**
     * Fixed at 1 so a serialized category can still be read after fields are added. Changing it
     * stops older serialized copies from loading.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The disclaimer settings are five separate texts, including whether the disclaimer is
     * enabled. Because the enabled value is text, callers compare it as a string.
     */
    private String disclaimer_enabled = "";
    private String disclaimer_number = "";
    private String disclaimer_text = "";
    private String disclaimer_title = "";
    private String disclaimer_url = "";
    private String form_data = "";
    private String id = "";
    /**
     * A plain int that starts at 0; nothing here checks it against the size of any list.
     */
    private int indexPosition;
    private boolean loginRequired;
    /**
     * The location rule is kept as text, unlike the Boolean used by the sub type, so callers
     * compare its value rather than test it.
     */
    private String location_required = "";
    private String menu_id = "";
    /**
     * Starts as "0", so a category whose value is never set parses to 0 in
     * getPreventDuplicateIssue.
     */
    private String preventDuplicateIssue = "0";
    private String rai_cat_autoresponse_text = "";
    private String rai_cat_disclosure = "";
    private String rai_cat_id = "";
    private String rai_cat_image = "";
    private String rai_cat_name = "";
    private String rai_cat_type = "";
    private String server_id = "";
    private String shareAction = "";
    private String allow_multiple_subtypes = "";
    /**
     * Starts as "no", so isContactInfoRequired stays false until a setter stores "yes" in some
     * letter case.
     */
    private String contactInfoRequired = "no";
    private boolean enableDuplicateIssue;
    /**
     * The selection flag defaults to false and is held on the object itself. It is serialized with
     * the category, so a passed category carries its ticked state.
     */
    private boolean selected;
    private boolean attachmentRequired;
    /**
     * The third party id can be set but not read back here, while the third party type has both a
     * getter and a setter.
     */
    private String thirdPartyID = "";
    private String thirdPartyType = "";

    public String getDisclaimer_enabled() {
        return disclaimer_enabled;
    }

    public void setDisclaimer_enabled(String disclaimer_enabled) {
        this.disclaimer_enabled = disclaimer_enabled;
    }

    public String getDisclaimer_number() {
        return disclaimer_number;
    }

    public void setDisclaimer_number(String disclaimer_number) {
        this.disclaimer_number = disclaimer_number;
    }

    public String getDisclaimer_text() {
        return disclaimer_text;
    }

    public void setDisclaimer_text(String disclaimer_text) {
        this.disclaimer_text = disclaimer_text;
    }

    public String getDisclaimer_title() {
        return disclaimer_title;
    }

    public void setDisclaimer_title(String disclaimer_title) {
        this.disclaimer_title = disclaimer_title;
    }

    public String getDisclaimer_url() {
        return disclaimer_url;
    }

    public void setDisclaimer_url(String disclaimer_url) {
        this.disclaimer_url = disclaimer_url;
    }

    public String getForm_data() {
        return form_data;
    }

    public void setForm_data(String form_data) {
        this.form_data = form_data;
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

    public boolean getIsLoginRequired() {
        return loginRequired;
    }

    public void setIsLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public String getLocation_required() {
        return location_required;
    }

    public void setLocation_required(String location_required) {
        this.location_required = location_required;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    /**
     * prevent_duplicate_issue as a number; text that is not a whole number counts as 0, which
     * turns the duplicate check off.
     */
    public int getPreventDuplicateIssue() {
        try {
            // The value is trimmed first, so padded text such as " 2 " still parses to 2. "1.5" or
            // "abc" throw and fall through to the catch below.
            return Integer.parseInt(preventDuplicateIssue.trim());
        } catch (Exception e) {
            // Catching Exception also covers a null value stored through the setter, where trim
            // throws a NullPointerException. Every such case gives 0.
            return 0;
        }
    }

    public void setPreventDuplicateIssue(String preventDuplicateIssue) {
        this.preventDuplicateIssue = preventDuplicateIssue;
    }

    public String getRai_cat_autoresponse_text() {
        return rai_cat_autoresponse_text;
    }

    public void setRai_cat_autoresponse_text(String rai_cat_autoresponse_text) {
        this.rai_cat_autoresponse_text = rai_cat_autoresponse_text;
    }

    public String getRai_cat_disclosure() {
        return rai_cat_disclosure;
    }

    public void setRai_cat_disclosure(String rai_cat_disclosure) {
        this.rai_cat_disclosure = rai_cat_disclosure;
    }

    public String getRai_cat_id() {
        return rai_cat_id;
    }

    public void setRai_cat_id(String rai_cat_id) {
        this.rai_cat_id = rai_cat_id;
    }

    public String getRai_cat_image() {
        return rai_cat_image;
    }

    public void setRai_cat_image(String rai_cat_image) {
        this.rai_cat_image = rai_cat_image;
    }

    public String getRai_cat_name() {
        return rai_cat_name;
    }

    public void setRai_cat_name(String rai_cat_name) {
        this.rai_cat_name = rai_cat_name;
    }

    public String getRai_cat_type() {
        return rai_cat_type;
    }

    public void setRai_cat_type(String rai_cat_type) {
        this.rai_cat_type = rai_cat_type;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getShareAction() {
        return shareAction;
    }

    public void setShareAction(String shareAction) {
        this.shareAction = shareAction;
    }

    /**
     * Lowercase after get/set, unlike the other accessors, so any code that finds accessors by
     * name has to use this exact spelling.
     */
    public String getallow_multiple_subtypes() {
        return allow_multiple_subtypes;
    }

    public void setallow_multiple_subtypes(String allow_multiple_subtypes) {
        this.allow_multiple_subtypes = allow_multiple_subtypes;
    }

    /**
     * contact_info_required is "yes" or "no"; only "yes", in any case, asks for contact details.
     */
    public boolean isContactInfoRequired() {
        // Calling equalsIgnoreCase on the literal means a null value gives false instead of
        // throwing. "YES" or "Yes" give true; "y" or "true" give false.
        return "yes".equalsIgnoreCase(contactInfoRequired);
    }

    public void setContactInfoRequired(String contactInfoRequired) {
        this.contactInfoRequired = contactInfoRequired;
    }

    public boolean isEnableDuplicateIssue() {
        return enableDuplicateIssue;
    }

    public void setIsEnableDuplicateIssue(boolean enableDuplicateIssue) {
        this.enableDuplicateIssue = enableDuplicateIssue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAttachmentRequired() {
        return attachmentRequired;
    }

    public void setAttachmentRequired(boolean attachmentRequired) {
        this.attachmentRequired = attachmentRequired;
    }

    public void setThirdPartyID(String thirdPartyID) {
        this.thirdPartyID = thirdPartyID;
    }

    public String getThirdPartyType() {
        return thirdPartyType;
    }

    public void setThirdPartyType(String thirdPartyType) {
        this.thirdPartyType = thirdPartyType;
    }
}
