package com.my.city.app.beans;

import com.my.city.app.Print;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of the user's own reports (my_issues item), or a report still waiting on the device
 * to be sent (isSync false, with its sync id, zip and media names). rawText keeps the whole item as
 * JSON text; the rating the user gave a closed report is read from it. Serializable so it can be
 * passed to the detail screen.
 */
public class Report implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cityReportId = "";
    private String displayWo = "";
    /**
     * Starts true, so a report counts as sent unless setIsSync(false) marks it as still waiting.
     */
    private boolean sync = true;
    private String mediaName = "";
    /**
     * Starts as "0", so getNewUpdateCount gives 0 until the server value is set.
     */
    private String newUpdateCount = "0";
    /**
     * Starts as "{}", so the rating getters read an empty object and give 0 and "" instead of
     * failing.
     */
    private String rawText = "{}";
    private String report_SubCategory = "";
    private String report_description = "";
    private String report_id = "";
    private String report_issue_type = "";
    private String report_lastAction_date = "";
    private String report_status = "";
    private String report_status_color = "";
    private String syncId = "";
    private String zipFilePath = "";
    private String added_on = "";
    private String lastVisitedTime = "";
    private String report_Category = "";
    private String report_url = "";
    private String thirdParty = "";
    private String updatedTimeStamp = "";

    public String getCityReportId() {
        return cityReportId;
    }

    public void setCityReportId(String cityReportId) {
        this.cityReportId = cityReportId;
    }

    public String getDisplayWo() {
        return displayWo;
    }

    public void setDisplayWo(String displayWo) {
        this.displayWo = displayWo;
    }

    public boolean getIsSync() {
        return sync;
    }

    public void setIsSync(boolean sync) {
        this.sync = sync;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    /**
     * new_update_count arrives as text; anything that is not a whole number counts as 0.
     */
    public int getNewUpdateCount() {
        try {
            // Trimming first lets " 3 " parse as 3. Text that is not a whole number, or a null,
            // gives 0.
            return Integer.parseInt(newUpdateCount.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void setNewUpdateCount(String newUpdateCount) {
        this.newUpdateCount = newUpdateCount;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public String getReport_SubCategory() {
        return report_SubCategory;
    }

    public void setReport_SubCategory(String report_SubCategory) {
        this.report_SubCategory = report_SubCategory;
    }

    public String getReport_description() {
        return report_description;
    }

    public void setReport_description(String report_description) {
        this.report_description = report_description;
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getReport_issue_type() {
        return report_issue_type;
    }

    public void setReport_issue_type(String report_issue_type) {
        this.report_issue_type = report_issue_type;
    }

    public String getReport_lastAction_date() {
        return report_lastAction_date;
    }

    public void setReport_lastAction_date(String report_lastAction_date) {
        this.report_lastAction_date = report_lastAction_date;
    }

    public String getReport_status() {
        return report_status;
    }

    public void setReport_status(String report_status) {
        this.report_status = report_status;
    }

    public String getReport_status_color() {
        return report_status_color;
    }

    public void setReport_status_color(String report_status_color) {
        this.report_status_color = report_status_color;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public String getZipFilePath() {
        return zipFilePath;
    }

    public void setZipFilePath(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }

    public void setAdded_on(String added_on) {
        this.added_on = added_on;
    }

    public void setLastVisitedTime(String lastVisitedTime) {
        this.lastVisitedTime = lastVisitedTime;
    }

    public void setReport_Category(String report_Category) {
        this.report_Category = report_Category;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    public void setThirdParty(String thirdParty) {
        this.thirdParty = thirdParty;
    }

    public void setUpdatedTimeStamp(String updatedTimeStamp) {
        this.updatedTimeStamp = updatedTimeStamp;
    }

    /**
     * A report counts as rated once the raw item carries a rating from 1 up.
     */
    public boolean hasRated() {
        // A rating of 4 gives true. A missing rating, 0 or a negative one gives false.
        return getRatingValue() > 0;
    }

    /**
     * The "rating" the user gave (1 to 5); 0 when the item has none or the raw text cannot be
     * read.
     */
    public int getRatingValue() {
        try {
            // rawText is parsed on every call, so hasRated followed by getRatingValue parses it
            // twice. optInt turns the text "4" into 4 and 4.7 into 4; anything else gives 0.
            return new JSONObject(rawText).optInt("rating", 0);
        } catch (Exception e) {
            // Text that is not a JSON object is passed to Print.log and gives 0 rather than
            // throwing.
            Print.log(e);
        }
        return 0;
    }

    /**
     * The "rating_color" of the raw item, an "r,g,b" text; "" when absent.
     */
    public String getRatingColor() {
        try {
            return new JSONObject(rawText).optString("rating_color", "");
        } catch (Exception e) {
            // Text that is not a JSON object is passed to Print.log and gives "".
            Print.log(e);
        }
        return "";
    }
}
