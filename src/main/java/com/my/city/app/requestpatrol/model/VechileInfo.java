package com.my.city.app.requestpatrol.model;

/**
 * One vehicle parked at the house during a patrol request.
 */
public class VechileInfo {

    private int id;
    private String vColor = "";
    private String vMake = "";
    private String vModel = "";
    private String vVin = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVColor() {
        return vColor;
    }

    public void setVColor(String vColor) {
        this.vColor = vColor;
    }

    public String getVMake() {
        return vMake;
    }

    public void setVMake(String vMake) {
        this.vMake = vMake;
    }

    public String getVModel() {
        return vModel;
    }

    public void setVModel(String vModel) {
        this.vModel = vModel;
    }

    public String getVVIN() {
        return vVin;
    }

    public void setVVIN(String vVin) {
        this.vVin = vVin;
    }
}
