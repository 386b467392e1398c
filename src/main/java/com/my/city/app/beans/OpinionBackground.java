package com.my.city.app.beans;

/**
 * One background offered for a new opinion. url is a web address, or a file path on the device
 * when offline is true; an empty url means a plain colour background.
 */
public class OpinionBackground {

    private String url = "";
    private boolean offline;
    private boolean selected;

    public OpinionBackground(String url, boolean offline) {
        // A null url becomes "", which stands for a plain colour background. Because of this,
        // getUrl never returns null.
        this.url = (url == null ? "" : url);
        this.offline = offline;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
