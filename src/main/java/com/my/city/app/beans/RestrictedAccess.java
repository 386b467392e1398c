package com.my.city.app.beans;

/**
 * Login gate of a city app (config_city.restricted_access): the CSV of allowed users, where its
 * user and password columns are, and the labels and keyboards of the two fields.
 */
public class RestrictedAccess {

    private String bgImage = "";
    private String csvFile = "";
    private String csvJsonPath = "";
    private String csvPassField = "";
    private String csvUserField = "";
    private String password = "";
    private String passwordKeyBoard = "";
    private String userName = "";
    private String userNameKeyBoard = "";

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getCsvFile() {
        return csvFile;
    }

    public void setCsvFile(String csvFile) {
        this.csvFile = csvFile;
    }

    public String getCsvJsonPath() {
        return csvJsonPath;
    }

    public void setCsvJsonPath(String csvJsonPath) {
        this.csvJsonPath = csvJsonPath;
    }

    public String getCsvPassField() {
        return csvPassField;
    }

    public void setCsvPassField(String csvPassField) {
        this.csvPassField = csvPassField;
    }

    public String getCsvUserField() {
        return csvUserField;
    }

    public void setCsvUserField(String csvUserField) {
        this.csvUserField = csvUserField;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordKeyBoard() {
        return passwordKeyBoard;
    }

    public void setPasswordKeyBoard(String passwordKeyBoard) {
        this.passwordKeyBoard = passwordKeyBoard;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNameKeyBoard() {
        return userNameKeyBoard;
    }

    public void setUserNameKeyBoard(String userNameKeyBoard) {
        this.userNameKeyBoard = userNameKeyBoard;
    }
}
