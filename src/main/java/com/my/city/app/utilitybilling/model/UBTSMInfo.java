/*
 * Holds one service's smart meter chart data. The text fields are stored exactly as set, and the
 * list carries the monthly series entries. Every string starts empty and the list starts as an
 * empty ArrayList, so unset values read as empty rather than null.
 */
package com.my.city.app.utilitybilling.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart meter chart data of one service (inc_consumption_info): chart keys, chart and meter
 * info as JSON text, the chart html and the monthly series.
 */
public class UBTSMInfo {

    private String appKey = "";
    private String appSecret = "";
    private String chartInfo = "";
    private String clientId = "";
    private String dataSeries = "";
    private String smartMeterInfo = "";
    private String tsmHtml = "";
    /**
     * The getter returns this list itself and the setter keeps the caller's list without copying,
     * so changes on either side are shared. Setting null replaces the empty default.
     */
    private List<UBNonTSMConsumptionData> ubNonTSMConsumptionDataList = new ArrayList<>();

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setChartInfo(String chartInfo) {
        this.chartInfo = chartInfo;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDataSeries(String dataSeries) {
        this.dataSeries = dataSeries;
    }

    public void setSmartMeterInfo(String smartMeterInfo) {
        this.smartMeterInfo = smartMeterInfo;
    }

    public void setTsmHtml(String tsmHtml) {
        this.tsmHtml = tsmHtml;
    }

    public List<UBNonTSMConsumptionData> getUbNonTSMConsumptionDataList() {
        return ubNonTSMConsumptionDataList;
    }

    public void setUbNonTSMConsumptionDataList(List<UBNonTSMConsumptionData> ubNonTSMConsumptionDataList) {
        this.ubNonTSMConsumptionDataList = ubNonTSMConsumptionDataList;
    }
}
