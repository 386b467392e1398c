/*
 * Plain value object for one status step; its strings start empty and sortOrder at 0, and color,
 * sortOrder and type can be set but not read back through this class.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * One step of an issue's status strip (new_status array).
 */
public class IssueStatus implements Serializable {

    private String image = "";
    private String name = "";
    private String color = "";
    /**
     * An int, so two steps that were never given an order both sit at 0.
     */
    private int sortOrder;
    private String type = "";

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setType(String type) {
        this.type = type;
    }
}
