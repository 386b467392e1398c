/*
 * Holds everything known about one reported issue and, through its static factory, builds the same
 * shape for a report still waiting on the device. Values go in through setters and come back
 * through getters; a list getter hands out the bean's own list, so adding to the returned list
 * changes the bean, and a list setter replaces the reference outright. Two getters turn stored
 * text into typed answers: the update count becomes an int and the note flag a boolean. The
 * factory fills the fields from the queued JSON, marks the report pending and turns media names
 * into file URIs.
 */
package com.my.city.app.beans;

import android.content.Context;
import android.net.Uri;

import com.my.city.app.Print;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full detail of one reported issue, as parsed from an issue object of the detail reply (or
 * rebuilt from an offline report). Serializable so it can be handed to other screens; the details
 * object is therefore held as JSON text, and every list starts empty so the detail screen can add to
 * it without null checks.
 */
public class IssueBean implements Serializable {

    /**
     * A fixed serial id keeps Java serialization from deriving one from the class shape, so adding
     * or removing a field does not by itself make earlier serialized beans unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String added_on = "";
    private ArrayList<CarDetail> carDetails = new ArrayList<>();
    private ArrayList<CommendInfo> commend_info = new ArrayList<>();
    private ArrayList<CrimeInfo> crime_info = new ArrayList<>();
    private String description = "";
    private String displayWo = "";
    private ArrayList<FormData> form_data = new ArrayList<>();
    private ArrayList<HistoryObject> historyObjects = new ArrayList<>();
    private String inspection_code = "";
    private String inspection_time = "";
    private ArrayList<IssueStatus> issueTypes = new ArrayList<>();
    /**
     * Each entry is a string; for an offline report it is a file URI built by the factory below.
     */
    private ArrayList<String> issue_image = new ArrayList<>();
    private String latitude = "";
    private String light_pole_number = "";
    private String longitude = "";
    /**
     * Kept as text and only turned into a number when read, so a bad value is stored without error
     * and becomes 0 in getNewUpdateCount.
     */
    private String newUpdateCount = "0";
    private String permit_no = "";
    private String permit_type = "";
    private String plate = "";
    private String rai_issue_type = "";
    private String report_address = "";
    /**
     * The one String field with no initial value: it stays null until setReport_details is given
     * an object, unlike every other text field here, which starts as "" or a fixed text.
     */
    private String report_details;
    private String report_id = "";
    private String report_status = "";
    private String report_statusColor = "";
    private String report_timeStamp = "";
    private String report_type = "";
    private String subtype = "";
    /**
     * Starts at "1", so a bean built without calling the setter allows notes; the offline factory
     * sets it to "0".
     */
    private String citizenAllowToSendNote = "1";
    /**
     * The worker lists and the two action arrays can be replaced but not read through this class;
     * like the other lists they start empty.
     */
    private ArrayList<AssignWorker> assignedSupportWorker = new ArrayList<>();
    private ArrayList<AssignWorker> assignedWorker = new ArrayList<>();
    private String color = "";
    private String cross_street = "";
    private String default_status = "";
    private String department_id = "";
    private String history_url = "";
    private ArrayList<IssueAction> issueActionArray = new ArrayList<>();
    private String issue_type_id = "";
    private String lastVisitedTime = "";
    private String make = "";
    private String model = "";
    private String report_header = "";
    private String report_historyUrl = "";
    private String report_number = "";
    private String reporter_email = "";
    private String reporter_firstname = "";
    private String reporter_lastname = "";
    private String reporter_phone = "";
    private ArrayList<IssueAction> resolutionActionArray = new ArrayList<>();
    private String sub_type = "";

    public String getAdded_on() {
        return added_on;
    }

    public void setAdded_on(String added_on) {
        this.added_on = added_on;
    }

    public ArrayList<CarDetail> getCarDetails() {
        return carDetails;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show in the bean;
     * passing null makes getCarDetails return null instead of an empty list.
     */
    public void setCarDetails(ArrayList<CarDetail> carDetails) {
        this.carDetails = carDetails;
    }

    public ArrayList<CommendInfo> getCommend_info() {
        return commend_info;
    }

    public void setCommend_info(ArrayList<CommendInfo> commend_info) {
        this.commend_info = commend_info;
    }

    public ArrayList<CrimeInfo> getCrime_info() {
        return crime_info;
    }

    public void setCrime_info(ArrayList<CrimeInfo> crime_info) {
        this.crime_info = crime_info;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayWo() {
        return displayWo;
    }

    public void setDisplayWo(String displayWo) {
        this.displayWo = displayWo;
    }

    public ArrayList<FormData> getForm_data() {
        return form_data;
    }

    public void setForm_data(ArrayList<FormData> form_data) {
        this.form_data = form_data;
    }

    public ArrayList<HistoryObject> getHistoryObjects() {
        return historyObjects;
    }

    public void setHistoryObjects(ArrayList<HistoryObject> historyObjects) {
        this.historyObjects = historyObjects;
    }

    public String getInspection_code() {
        return inspection_code;
    }

    public void setInspection_code(String inspection_code) {
        this.inspection_code = inspection_code;
    }

    public String getInspection_time() {
        return inspection_time;
    }

    public void setInspection_time(String inspection_time) {
        this.inspection_time = inspection_time;
    }

    public ArrayList<IssueStatus> getIssueTypes() {
        return issueTypes;
    }

    public void setIssueTypes(ArrayList<IssueStatus> issueTypes) {
        this.issueTypes = issueTypes;
    }

    public ArrayList<String> getIssue_image() {
        return issue_image;
    }

    public void setIssue_image(ArrayList<String> issue_image) {
        this.issue_image = issue_image;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLight_pole_number() {
        return light_pole_number;
    }

    public void setLight_pole_number(String light_pole_number) {
        this.light_pole_number = light_pole_number;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * new_update_count arrives as text; anything that is not a whole number counts as 0.
     */
    public int getNewUpdateCount() {
        // Trims first, so " 3 " gives 3; "2.5", "abc" or "" throw NumberFormatException, a null
        // field throws from trim, and the catch turns each of these into 0.
        try {
            return Integer.parseInt(newUpdateCount.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void setNewUpdateCount(String newUpdateCount) {
        this.newUpdateCount = newUpdateCount;
    }

    public String getPermit_no() {
        return permit_no;
    }

    public void setPermit_no(String permit_no) {
        this.permit_no = permit_no;
    }

    public String getPermit_type() {
        return permit_type;
    }

    public void setPermit_type(String permit_type) {
        this.permit_type = permit_type;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getRai_issue_type() {
        return rai_issue_type;
    }

    public void setRai_issue_type(String rai_issue_type) {
        this.rai_issue_type = rai_issue_type;
    }

    public String getReport_address() {
        return report_address;
    }

    public void setReport_address(String report_address) {
        this.report_address = report_address;
    }

    /**
     * The details object as JSON text, or null when the issue came without one; the detail screen
     * draws an issue only when this is not null.
     */
    public String getReport_details() {
        return report_details;
    }

    public void setReport_details(JSONObject report_details) {
        // Stores the object's text at the moment of the call, so later changes to the JSONObject
        // passed in do not reach the bean; readers must parse the text again to use it as JSON.
        this.report_details = (report_details == null ? null : report_details.toString());
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getReport_status() {
        return report_status;
    }

    public void setReport_status(String report_status) {
        this.report_status = report_status;
    }

    public String getReport_statusColor() {
        return report_statusColor;
    }

    public void setReport_statusColor(String report_statusColor) {
        this.report_statusColor = report_statusColor;
    }

    public String getReport_timeStamp() {
        return report_timeStamp;
    }

    public void setReport_timeStamp(String report_timeStamp) {
        this.report_timeStamp = report_timeStamp;
    }

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    /**
     * citizen_allow_to_send_note is "1" when the citizen may add notes; the parser defaults it to
     * "1".
     */
    public boolean isCitizenAllowToSendNote() {
        return "1".equals(citizenAllowToSendNote);
    }

    public void setIsCitizenAllowToSendNote(String citizenAllowToSendNote) {
        this.citizenAllowToSendNote = citizenAllowToSendNote;
    }

    public void setAssignedSupportWorker(ArrayList<AssignWorker> assignedSupportWorker) {
        this.assignedSupportWorker = assignedSupportWorker;
    }

    public void setAssignedWorker(ArrayList<AssignWorker> assignedWorker) {
        this.assignedWorker = assignedWorker;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCross_street(String cross_street) {
        this.cross_street = cross_street;
    }

    public void setDefault_status(String default_status) {
        this.default_status = default_status;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public void setHistory_url(String history_url) {
        this.history_url = history_url;
    }

    public void setIssueActionArray(ArrayList<IssueAction> issueActionArray) {
        this.issueActionArray = issueActionArray;
    }

    public void setIssue_type_id(String issue_type_id) {
        this.issue_type_id = issue_type_id;
    }

    public void setLastVisitedTime(String lastVisitedTime) {
        this.lastVisitedTime = lastVisitedTime;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setReport_header(String report_header) {
        this.report_header = report_header;
    }

    public void setReport_historyUrl(String report_historyUrl) {
        this.report_historyUrl = report_historyUrl;
    }

    public void setReport_number(String report_number) {
        this.report_number = report_number;
    }

    public void setReporter_email(String reporter_email) {
        this.reporter_email = reporter_email;
    }

    public void setReporter_firstname(String reporter_firstname) {
        this.reporter_firstname = reporter_firstname;
    }

    public void setReporter_lastname(String reporter_lastname) {
        this.reporter_lastname = reporter_lastname;
    }

    public void setReporter_phone(String reporter_phone) {
        this.reporter_phone = reporter_phone;
    }

    public void setResolutionActionArray(ArrayList<IssueAction> resolutionActionArray) {
        this.resolutionActionArray = resolutionActionArray;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    /**
     * Builds the detail of a report that was saved on the device and not sent yet. raw is the
     * issue_details JSON queued for report_an_issue, mediaNames the JSON array of file names packed
     * in the zip at zipFilePath; the zip is unpacked into the cache directory, in a folder named
     * after the zip file, so the images are listed from there. The report shows as pending, with
     * "OFFLINE #" and the sync id as its number, and takes no notes until it is sent.
     */
    public static IssueBean createIssueBeanFromRAICacheReport(Context context, JSONObject raw, String mediaNames, String syncId, String zipFilePath) {
        // raw must not be null, since its fields are read right away; context is used only when
        // both the zip path and the media names are non-blank.
        IssueBean bean = new IssueBean();
        // With syncId "12" both the id and the displayed work order read "OFFLINE #12"; a null
        // syncId gives "OFFLINE #null".
        bean.setReport_id("OFFLINE #" + syncId);
        bean.setDisplayWo("OFFLINE #" + syncId);
        bean.setReport_status("Pending");
        // The status colour is kept as comma-separated text, here three zero parts.
        bean.setReport_statusColor("0,0,0");
        bean.setNewUpdateCount("0");
        bean.setIsCitizenAllowToSendNote("0");
        bean.setRai_issue_type("standard");
        // Every optString call falls back to "", which is the same value the field would hold had
        // the setter not been called.
        bean.setReport_type(raw.optString("name", ""));
        bean.setSubtype(raw.optString("subtype", ""));
        bean.setIssue_type_id(raw.optString("type_id", ""));
        bean.setDescription(raw.optString("notes", ""));
        bean.setReport_address(raw.optString("address", ""));
        bean.setLatitude(raw.optString("RAI_LAT", ""));
        bean.setLongitude(raw.optString("RAI_LONG", ""));
        // The queued timestamp is already in milliseconds, which is what the parsed server values
        // hold after their "000" suffix.
        String timestamp = "" + raw.optLong("timestamp", System.currentTimeMillis());
        bean.setAdded_on(timestamp);
        bean.setReport_timeStamp(timestamp);
        bean.setReporter_firstname(raw.optString("first_name", ""));
        bean.setReporter_lastname(raw.optString("last_name", ""));
        bean.setReporter_email(raw.optString("email", ""));
        bean.setReporter_phone(raw.optString("phone", ""));
        // The form answers ({caption: value}) become the detail rows; a report without a form
        // still gets an empty object, so the screen is drawn.
        JSONObject formAnswers = raw.optJSONObject("form_data");
        bean.setReport_details(formAnswers != null ? formAnswers : new JSONObject());
        try {
            // Images are listed only when both the zip path and the name list are non-blank;
            // otherwise issue_image stays the empty list it started with.
            if (zipFilePath != null && zipFilePath.trim().length() > 0 && mediaNames != null && mediaNames.trim().length() > 0) {
                JSONArray names = new JSONArray(mediaNames);
                // Only paths are built here: for a zip at /x/abc.zip and names ["a.jpg","b.jpg"]
                // the folder is the cache directory plus "/abc.zip", and the images become file
                // URIs ending in abc.zip/a.jpg and abc.zip/b.jpg. Nothing here unpacks the zip or
                // checks that the files exist.
                String folder = context.getCacheDir().getAbsolutePath() + "/" + new File(zipFilePath).getName();
                ArrayList<String> images = new ArrayList<>();
                for (int i = 0; i < names.length(); i++) {
                    images.add(Uri.fromFile(new File(folder, names.getString(i))).toString());
                }
                // The list is set only after every name has been read, so an unreadable entry
                // leaves no partial list on the bean.
                bean.setIssue_image(images);
            }
        } catch (Exception e) {
            // A malformed name list is logged and swallowed; the bean is still returned, just
            // without images.
            Print.log(e);
        }
        return bean;
    }
}
