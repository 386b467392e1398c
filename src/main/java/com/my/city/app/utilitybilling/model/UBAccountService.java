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

    public void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }

    public void setIsSmartMeter(boolean smartMeter) {
        this.smartMeter = smartMeter;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMeterGroup(String meterGroup) {
        this.meterGroup = meterGroup;
    }

    public void setRemoteReadId(String remoteReadId) {
        this.remoteReadId = remoteReadId;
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
