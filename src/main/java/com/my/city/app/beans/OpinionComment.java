/*
 * Holds one comment as text fields behind getter and setter pairs. Every field except id starts as
 * "", so getId is the only getter that can return null before a setter runs. Values are stored as
 * given with no parsing.
 */
package com.my.city.app.beans;

/**
 * One comment on an opinion poll.
 */
public class OpinionComment {

    private String cmnt = "";
    /**
     * cmntDisplayDate and cmntTimeStamp are separate fields, so setting one does not change the
     * other; each must be set on its own.
     */
    private String cmntDisplayDate = "";
    private String cmntId = "";
    private String cmntTimeStamp = "";
    /** The local row id; null until the row is stored, so that the database numbers it. */
    private String id;
    /**
     * refId and refType are text and are set independently; the class does not check that they fit
     * together.
     */
    private String refId = "";
    private String refType = "";
    private String server_id = "";
    /**
     * A count kept as text; arithmetic on it needs Integer.parseInt first, which throws on "".
     */
    private String userLikes = "";
    private String userName = "";

    public String getCmnt() {
        return cmnt;
    }

    public void setCmnt(String cmnt) {
        this.cmnt = cmnt;
    }

    public String getCmntDisplayDate() {
        return cmntDisplayDate;
    }

    public void setCmntDisplayDate(String cmntDisplayDate) {
        this.cmntDisplayDate = cmntDisplayDate;
    }

    public String getCmntId() {
        return cmntId;
    }

    public void setCmntId(String cmntId) {
        this.cmntId = cmntId;
    }

    public String getCmntTimeStamp() {
        return cmntTimeStamp;
    }

    public void setCmntTimeStamp(String cmntTimeStamp) {
        this.cmntTimeStamp = cmntTimeStamp;
    }

    /**
     * Can return null, unlike every other getter here, because id starts unset.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getRefType() {
        return refType;
    }

    public void setRefType(String refType) {
        this.refType = refType;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getUserLikes() {
        return userLikes;
    }

    public void setUserLikes(String userLikes) {
        this.userLikes = userLikes;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
