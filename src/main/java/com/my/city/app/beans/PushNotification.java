package com.my.city.app.beans;

import android.os.Bundle;

import java.io.Serializable;

/**
 * What a push message says about its subject: its type ("2" is an update of one of the user's
 * reports) and the issue it is about. Serializable so it can ride along in the notification's
 * Intent.
 */
public class PushNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String KEY_TYPE = "type";
    public static final String KEY_ISSUE_ID = "issue_id";

    private String type = "";
    private String issueID = "";

    /**
     * Reads the type and issue_id extras of the push. Returns null when there are no extras or
     * the push has no type, so callers treat it as a plain message.
     */
    public static PushNotification createFromExtra(Bundle extras) {
        // The type is checked first, so a push that has issue_id but no type still gives null.
        if (extras == null || extras.get(KEY_TYPE) == null) {
            return null;
        }
        PushNotification notification = new PushNotification();
        // String.valueOf keeps a type sent as a number comparable as text: 2 becomes "2".
        notification.type = String.valueOf(extras.get(KEY_TYPE));
        Object issueId = extras.get(KEY_ISSUE_ID);
        // A push without issue_id gets "" instead of null, so getIssueID never returns null.
        notification.issueID = (issueId == null ? "" : String.valueOf(issueId));
        return notification;
    }

    public String getType() {
        return type;
    }

    public String getIssueID() {
        return issueID;
    }
}
