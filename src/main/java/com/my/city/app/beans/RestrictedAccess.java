package com.my.city.app.beans;

/**
 * Login gate of a city app (config_city.restricted_access): the CSV of allowed users, where its
 * user and password columns are, and the labels and keyboards of the two fields.
 */
public class RestrictedAccess {

    /**
     * Every field starts as "", so a key the city config leaves out reads as empty. A null passed
     * to a setter replaces that default.
     */
    private String bgImage = "";
    private String csvFile = "";
    private String csvJsonPath = "";
    /**
     * The two column names are stored as given. Nothing here checks that they exist in the CSV.
     */
    private String csvPassField = "";
    private String csvUserField = "";
    private String password = "";
    private String passwordKeyBoard = "";
    private String userName = "";
    private String userNameKeyBoard = "";

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setCsvFile(String csvFile) {
        this.csvFile = csvFile;
    }

    public void setCsvJsonPath(String csvJsonPath) {
        this.csvJsonPath = csvJsonPath;
    }

    public void setCsvPassField(String csvPassField) {
        this.csvPassField = csvPassField;
    }

    public void setCsvUserField(String csvUserField) {
        this.csvUserField = csvUserField;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordKeyBoard(String passwordKeyBoard) {
        this.passwordKeyBoard = passwordKeyBoard;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserNameKeyBoard(String userNameKeyBoard) {
        this.userNameKeyBoard = userNameKeyBoard;
    }
}
