/*
 * Holds one opinion poll as text fields behind getter and setter pairs. All fields except id start
 * as "", so only getId can return null before a setter runs. Nothing is converted or checked, so
 * dates, flags and counts come back exactly as they were set.
 */
package com.my.city.app.beans;

/**
 * One opinion poll with its counters, as stored in the opinion table. Counters stay text as
 * sent.
 */
public class Opinion {

    private String backgroundThumb = "";
    private String backgroundUrl = "";
    private String description = "";
    /**
     * startDate and endDate are text; any check of whether the poll is open needs both parsed
     * first, and "" means unset.
     */
    private String endDate = "";
    /**
     * A flag kept as text rather than a boolean, so testing it means comparing strings.
     */
    private String hasMoreComments = "";
    /** The local row id; null until the row is stored, so that the database numbers it. */
    private String id;
    private String opinionId = "";
    private String reason = "";
    private String server_id = "";
    private String sortOrder = "";
    private String startDate = "";
    private String title = "";
    private String totalComments = "";
    private String totalDislikes = "";
    /**
     * Text, so adding a like means Integer.parseInt first, and Integer.parseInt("") throws
     * NumberFormatException; an unset counter has to be treated as 0 by hand.
     */
    private String totalLikes = "";
    private String userEmail = "";
    /**
     * Text, so the user's own vote is read by comparing strings, not by a boolean test.
     */
    private String userLike = "";
    private String userName = "";
    private String view_all_comments = "";

    public String getBackgroundThumb() {
        return backgroundThumb;
    }

    public void setBackgroundThumb(String backgroundThumb) {
        this.backgroundThumb = backgroundThumb;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getHasMoreComments() {
        return hasMoreComments;
    }

    public void setHasMoreComments(String hasMoreComments) {
        this.hasMoreComments = hasMoreComments;
    }

    /**
     * The one getter here that can return null, because id has no initial value; callers must test
     * for null before using the id.
     */
    public String getId() {
        return id;
    }

    /**
     * Passing null puts the object back in the unstored state that the field comment describes.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getOpinionId() {
        return opinionId;
    }

    public void setOpinionId(String opinionId) {
        this.opinionId = opinionId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(String totalComments) {
        this.totalComments = totalComments;
    }

    public String getTotalDislikes() {
        return totalDislikes;
    }

    public void setTotalDislikes(String totalDislikes) {
        this.totalDislikes = totalDislikes;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    /**
     * Stored as given; no increment or arithmetic is done here, so any change in count has to be
     * made by the caller and set back as text.
     */
    public void setTotalLikes(String totalLikes) {
        this.totalLikes = totalLikes;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserLike() {
        return userLike;
    }

    public void setUserLike(String userLike) {
        this.userLike = userLike;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getView_all_comments() {
        return view_all_comments;
    }

    public void setView_all_comments(String view_all_comments) {
        this.view_all_comments = view_all_comments;
    }
}
