/*
 * Models one entry in an issue's history as a Serializable bean. It has two shared comparators for
 * ordering lists of entries and a factory for entries recorded offline. Text fields start as empty
 * strings and the upload list starts empty, while timestamp, issueId, zipFilePath and offlineID
 * start at zero or null. createUnSyncHistoryObject builds an unsynchronised note whose attachments
 * are file URIs under a folder named after the zip file. hasExternalURL checks the external link
 * with Android's URLUtil.
 */
package com.my.city.app.beans;

import android.net.Uri;
import android.webkit.URLUtil;

import com.my.city.app.Print;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;

public class HistoryObject implements Serializable {

    /**
     * Changing this fixed value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1316681899990347817L;

    private String historyTitle="";
    private int sortOrder=0;
    private String historyDetails ="";
    private String historystaffName="";
    private String dateOfUpdate="";
    private String share_citizen="";
    private ArrayList<String> arrStaffUpload = new ArrayList<>();
    private long timestamp;
    private String issueId;

    /**
     * Entries count as synchronised by default; the offline factory below sets this to false.
     */
    private boolean isSync = true;
    private String zipFilePath,offlineID;
    private String externalURL = "";


    public String getExternalURL() {
        return externalURL;
    }

    public void setExternalURL(String externalURL) {
        this.externalURL = externalURL;
    }

    public String getHistoryTitle() {
        return historyTitle;
    }

    public void setHistoryTitle(String historyTitle) {
        this.historyTitle = historyTitle;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Trims on read, so leading or trailing whitespace stays in the field but callers never see
     * it.
     */
    public String getHistoryDetails() {
        return historyDetails.trim();
    }

    public void setHistoryDetails(String historyDetails) {
        this.historyDetails = historyDetails;
    }

    public String getHistorystaffName() {
        return historystaffName;
    }

    public void setHistorystaffName(String historystaffName) {
        this.historystaffName = historystaffName;
    }

    public String getDateOfUpdate() {
        return dateOfUpdate;
    }

    public void setDateOfUpdate(String dateOfUpdate) {
        this.dateOfUpdate = dateOfUpdate;
    }

    public ArrayList<String> getArrStaffUpload() {
        return arrStaffUpload;
    }

    public void setArrStaffUpload(ArrayList<String> arrStaffUpload) {
        this.arrStaffUpload = arrStaffUpload;
    }

    public String getShare_citizen() {
        return share_citizen;
    }

    public void setShare_citizen(String share_citizen) {
        this.share_citizen = share_citizen;
    }

    /**
     * Shared, stateless comparator instances that can be used from any caller.
     */
    public static Sorter sorter = new Sorter();
    public static SorterByTime sortByTimeStamp = new HistoryObject.SorterByTime();

    /**
     * Orders ascending by sortOrder, so 1 comes before 3; equal orders compare as 0, so a stable
     * sort such as Collections.sort keeps their input order.
     */
    public static class Sorter implements Comparator<HistoryObject> {
        public int compare(HistoryObject o1, HistoryObject o2) {

            if (o1.getSortOrder() < o2.getSortOrder()) {
                return -1;
            } else if (o1.getSortOrder() > o2.getSortOrder()) {
                return 1;
            } else {
                if (o1.getSortOrder() > o2.getSortOrder()) {
                    return -1;
                } else if (o1.getSortOrder() < o2.getSortOrder()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Orders newest first: compare(200, 100) returns -1, placing 200 first. Comparing explicitly
     * rather than subtracting keeps the result correct for any long values.
     */
    public static class SorterByTime implements Comparator<HistoryObject> {
        public int compare(HistoryObject o1, HistoryObject o2) {

            long time1 = o1.getTimestamp();
            long time2 = o2.getTimestamp();
            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }

    public boolean getIsSync() {
        return isSync;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setZipFilePath(String zipFilePath){
        this.zipFilePath = zipFilePath;
    }

    public String getZipFilePath(){
        return zipFilePath;
    }

    public String getOfflineID() {
        return offlineID;
    }

    public void setOfflineID(String offlineID) {
        this.offlineID = offlineID;
    }

    /**
     * Builds an unsynchronised note with a fixed title, sort order 0, share_citizen "yes", and
     * offlineID stored as decimal text. timeStamp is divided by 1000 with integer division, so
     * 1500999 becomes 1500.
     */
    public static HistoryObject createUnSyncHistoryObject(String historyDetails, long timeStamp, String issueId, String file_names, String directoryPath, String zipPath , long offlineID) {
        HistoryObject info = new HistoryObject();
        info.setHistoryTitle("Offline Note Added");
        info.setSortOrder(0);
        info.setHistoryDetails(historyDetails);
        info.setHistorystaffName("");
        info.setDateOfUpdate("");
        info.setIsSync(false);
        info.setIssueId(issueId);
        info.setZipFilePath(zipPath);
        info.setOfflineID(""+offlineID);
        info.setExternalURL("");
        info.setShare_citizen("yes");
        info.setTimestamp(timeStamp / 1000);

        try {
            File file = new File(zipPath);

            if(file.exists() && file_names.length() > 0) {
                JSONArray array = new JSONArray(file_names);

                ArrayList<String> filePaths = new ArrayList<String>();

                for(int m=0; m < array.length();m++)
                    filePaths.add(Uri.fromFile(new File(directoryPath + "/" + file.getName() + "/" + array.getString(m))).toString());

                info.setArrStaffUpload(filePaths);
            }

        }
        catch (Exception e){
            // A failure such as a null zipPath or malformed JSON is logged, and the entry is still
            // returned with its empty default upload list.
            Print.log(e);
        }

        return info;
    }

    /**
     * True only for a non-blank externalURL that URLUtil.isValidUrl accepts; a blank or null URL,
     * or a check that throws, gives false.
     */
    public boolean hasExternalURL() {
        try {
            if (externalURL != null && externalURL.trim().length() > 0)
                return URLUtil.isValidUrl(externalURL);
        }
        catch (Exception e){
            Print.e(e);
        }
        return false;
    }
}
