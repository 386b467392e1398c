package com.my.city.app.beans;

import java.io.Serializable;

/**
 * One action or resolution entry of an issue (issue_action / issue_resolution).
 */
public class IssueAction implements Serializable {

    /**
     * Both fields have setters only, so the values cannot be read back through this class.
     */
    private String description = "";
    private String title = "";

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
