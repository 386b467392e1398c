package com.my.city.app.requestpatrol.model;

/**
 * One weapon kept in the house during a patrol request.
 */
public class Weapon {

    private int id;
    private String weaponModel = "";
    private String weaponSerial = "";
    private String weaponType = "";
    private String weaponMake = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWeaponModel() {
        return weaponModel;
    }

    public void setWeaponModel(String weaponModel) {
        this.weaponModel = weaponModel;
    }

    public String getWeaponSerial() {
        return weaponSerial;
    }

    public void setWeaponSerial(String weaponSerial) {
        this.weaponSerial = weaponSerial;
    }

    public String getWeaponType() {
        return weaponType;
    }

    public void setWeaponType(String weaponType) {
        this.weaponType = weaponType;
    }

    public String getWeaponMake() {
        return weaponMake;
    }

    public void setWeaponMake(String weaponMake) {
        this.weaponMake = weaponMake;
    }
}
