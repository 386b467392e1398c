/*
 * Holds one queued submission as text fields, each starting empty so unset values read as "" and
 * not null. The sync flag, media names and module name can only be set. The API name, issue id,
 * key/value text, zip key and zip path can also be read back. No JSON or file path is parsed or
 * checked here.
 */
package com.my.city.app.beans;

/**
 * One queued offline submission of the local sync database (PostSyncTable): which API to call,
 * its key/value list as JSON text and the zip to upload with it.
 */
public class PostSyncTable {

    private String id = "";
    private String apiName = "";
    /**
     * This string, not a boolean, is written through setIsSync; there is no setSync.
     */
    private String sync = "";
    private String issueId = "";
    private String keyValues = "";
    private String mediaNames = "";
    private String moduleName = "";
    private String zipKey = "";
    private String zipPath = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public void setIsSync(String sync) {
        this.sync = sync;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getKeyValues() {
        return keyValues;
    }

    public void setKeyValues(String keyValues) {
        this.keyValues = keyValues;
    }

    public void setMediaNames(String mediaNames) {
        this.mediaNames = mediaNames;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getZipKey() {
        return zipKey;
    }

    public void setZipKey(String zipKey) {
        this.zipKey = zipKey;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }
}
