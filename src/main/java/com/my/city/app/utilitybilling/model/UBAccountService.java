package com.my.city.app.utilitybilling.model;

import java.io.Serializable;

/**
 * One metered service of a utility billing account. Serializable because Account holds a list of
 * them.
 */
public class UBAccountService implements Serializable {

    private String accountIdentifier = "";
    private boolean smartMeter;
    private String latitude = "";
    private String longitude = "";
    private String meterGroup = "";
    private String remoteReadId = "";
    private String serviceDescription = "";
    private String serviceId = "";

    public String getAccountIdentifier() {
        return accountIdentifier;
    }

    public void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }

    public boolean isSmartMeter() {
        return smartMeter;
    }

    public void setIsSmartMeter(boolean smartMeter) {
        this.smartMeter = smartMeter;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMeterGroup() {
        return meterGroup;
    }

    public void setMeterGroup(String meterGroup) {
        this.meterGroup = meterGroup;
    }

    public String getRemoteReadId() {
        return remoteReadId;
    }

    public void setRemoteReadId(String remoteReadId) {
        this.remoteReadId = remoteReadId;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
