/*
 * Holds one city service account: its identity, service and mailing address, owner details,
 * payment schedule, load state, and the billing or waste data attached after fetching. The two
 * type codes, UB and WA, decide how the account is labelled and which demo records getDemoAccounts
 * builds. Most fields are filled through setters or the long constructor. A few getters derive
 * display text (full address, two-line address, display name) or fill in defaults (an empty
 * account number, LOADING status). The raw JSON is kept as text and parsed again on each read.
 */
package com.my.city.app.beans;

import android.text.TextUtils;

import com.my.city.app.Print;
import com.my.city.app.utilitybilling.model.UBAccountService;
import com.my.city.app.utilitybilling.model.UBAccountTransaction;
import com.my.city.app.utilitybilling.model.UBAutoPay;
import com.my.city.app.utils.Utils;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain data holder with no validation: setters store whatever they are given, including null, and
 * only the derived getters below react to empty values.
 */
public class Account implements Serializable {

    /**
     * Progress of fetching this account's details. A field that was never set reads as LOADING
     * through getLoadStatus, so callers never see null.
     */
    public enum LoadStatus {
        LOADING,
        LOADED_SUCCESS,
        LOADED_FAIL;
    }

    /**
     * Type codes stored in accountType. getAccountTypeName and getDemoAccounts compare them
     * ignoring case, so "ub" matches UB_ACCOUNT too.
     */
    public static final String UB_ACCOUNT = "UB";
    public static final String WASTE_ACCOUNT = "WA";

    public static final String ACCOUNT_TYPE = "account_type";

    private AccountFinancial accountFinancial;
    /**
     * These strings start as "" rather than null, so the address getters and getAccountTypeName
     * work on a fresh Account. Fields without an initializer, such as status and the mailing and
     * owner fields, start as null.
     */
    private String userEmail = "";
    private String cityOfService = "";
    private String accountIdentifier = "";
    private String accountNumber = "";
    private String serviceAddress = "";
    private String serviceAddressCity = "";
    private String serviceAddressState = "";
    private String serviceAddressZip = "";
    private String status;
    private boolean isDetailLoaded;
    private Calendar scheduledPaymentDate;
    private double pendingPaymentTotal;
    /**
     * getAccountTypeName calls equalsIgnoreCase on this field, so it must stay non-null; the
     * default "" maps to the generic name "Account".
     */
    private String accountType = "";
    /**
     * Starts as "{}" so that getRawData returns an empty JSONObject before setRawData has ever
     * been called.
     */
    private String rawData = "{}";
    private String mailingAddress;
    private String mailingAddressCity;
    private String mailingAddressState;
    private String mailingAddressZip;
    private String firstName;
    private String lastName;
    private String SSN;
    private String driverLicenseNumber;
    private String driverLicenseState;
    private String phoneNumber;

    /**
     * Default to 0.0 until set. They are read back through getWasteLocationLat and
     * getWasteLocationLng, not through getters named after the fields.
     */
    private double latitude;
    private double longitude;

    private String mailingAddressLine2;
    private UBAutoPay autoPayInfo;
    private ArrayList<UBAccountTransaction> ubAccountTransactions;
    private String pdfInfo;

    private ArrayList<UBAccountService> UBAccountServices;

    /**
     * Left null until setLoadStatus runs; getLoadStatus maps null to LOADING.
     */
    private LoadStatus loadStatus;

    private boolean hasServiceRequests;

    private WasteNotificationInfo wasteNotificationInfo;

    public Account() {

    }

    public void setWasteNotificationInfo(WasteNotificationInfo wasteNotificationInfo) {
        this.wasteNotificationInfo = wasteNotificationInfo;
    }

    public WasteNotificationInfo getWasteNotificationInfo() {
        return wasteNotificationInfo;
    }

    /**
     * Joins street, city, state and zip with single spaces, then title-cases the result. An empty
     * part leaves a double space, and a null part becomes the text "null" through string
     * concatenation. Any exception from the call is logged and "" is returned.
     */
    public String getFullAddress() {
        try {
            return Utils.toTitleCase(getServiceAddress() + " " + getServiceAddressCity() + " " + getServiceAddressState() + " " + getServiceAddressZip());
        }catch (Exception e0){
            Print.printMessage(e0);
            return "";
        }
    }

    /**
     * Copies the given identity, address, status and payment values. Fields it does not take keep
     * their defaults, e.g. accountType "" and rawData "{}".
     */
    public Account(String userEmail, String cityOfService, String accountIdentifier, String accountNumber, String serviceAddress, String serviceAddressCity, String serviceAddressState, String serviceAddressZip, String status, boolean isDetailLoaded, double curAmountDue, double curMonthUsage, double curNetGain, Calendar nextBillingDate, Calendar activeSinceDate, Calendar scheduledPaymentDate, double pendingPaymentTotal) {
        this.userEmail = userEmail;
        this.cityOfService = cityOfService;
        this.accountIdentifier = accountIdentifier;
        this.accountNumber = accountNumber;
        this.serviceAddress = serviceAddress;
        this.serviceAddressCity = serviceAddressCity;
        this.serviceAddressState = serviceAddressState;
        this.serviceAddressZip = serviceAddressZip;
        this.status = status;
        this.isDetailLoaded = isDetailLoaded;
        this.scheduledPaymentDate = scheduledPaymentDate;
        this.pendingPaymentTotal = pendingPaymentTotal;
    }

    /**
     * Builds a fixed sample account whose identifier is the current time in milliseconds written
     * as a decimal string. Callers then overwrite whichever fields they need.
     */
    public static Account getDemoAccount(){
        Account account = new Account();
        String accountId = System.currentTimeMillis()+"";
        account.setAccountIdentifier(accountId);
        account.setAccountNumber("1001");
        account.setStatus("Active");
        account.setCityOfService("DemoTown");
        account.setServiceAddress("100 Example Drive");
        account.setServiceAddressCity("Demo Town");
        account.setServiceAddressState("WA");
        account.setServiceAddressZip("98101");
        return account;
    }

    /**
     * Builds sample accounts of the given type from parallel arrays indexed together. UB yields
     * two accounts, WA yields one built from index 0, and any other code yields an empty list. A
     * null type throws inside the try, is logged, and the empty list is returned.
     */
    public static ArrayList<Account> getDemoAccounts(String accountType){
        ArrayList<Account> list = new ArrayList<>();
        try {
            String[] demoAddresses = {"123 Main St", "456 Yarrow St"};
            String[] demoMailingAddresses = {"456 Yarrow St","123 Main St"};
            String[] demoCities = {"Lubbock","Lubbock"};
            String[] demoStates = {"TX","TX"};
            double[] demoLatitudes = {33.5856272,33.2075262};
            double[] demoLongitudes = {-101.8365359,-96.8963979};
            String[] demoZips = {"80005","80005"};
            String[] demoPhoneNumbers = {"(303)123-4567","(406)123-4567"};
            String[] demoBillingAccountNumbers = {"B15-000004-000","mb1-112500-000"};
            // Each pass starts from the base sample and replaces its number, service address and
            // mailing address with entry i. Service and mailing addresses share the same city,
            // state and zip.
            if(accountType.equalsIgnoreCase(Account.UB_ACCOUNT)){
                for(int i=0; i<2; i++) {
                    Account account = getDemoAccount();
                    account.setAccountType(Account.UB_ACCOUNT);
                    account.setFirstName("Josh");
                    account.setLastName("Smith");
                    account.setSSN("123-45-6789");
                    account.setPhoneNumber(demoPhoneNumbers[i]);
                    account.setDriverLicenseNumber("B10456");
                    account.setDriverLicenseState("TX");
                    account.setAccountNumber(demoBillingAccountNumbers[i]);

                    account.setServiceAddress(demoAddresses[i]);
                    account.setServiceAddressCity(demoCities[i]);
                    account.setServiceAddressState(demoStates[i]);
                    account.setServiceAddressZip(demoZips[i]);

                    // Mailing street comes from the second array, so each account's mailing street
                    // differs from its service street.
                    account.setMailingAddressLine1(demoMailingAddresses[i]);
                    account.setMailingAddressCity(demoCities[i]);
                    account.setMailingAddressState(demoStates[i]);
                    account.setMailingAddressZip(demoZips[i]);

                    list.add(account);
                }
            }
            if(accountType.equalsIgnoreCase(Account.WASTE_ACCOUNT)) {
                // Only index 0 is used, so the number built below is "222-333-4" plus "0", giving
                // "222-333-40".
                int i = 0;
                Account account = getDemoAccount();
                account.setAccountType(Account.WASTE_ACCOUNT);
                String accountNumber = "222-333-4"+ i;
                account.setAccountNumber(accountNumber);
                account.setServiceAddress(demoAddresses[i]);
                account.setServiceAddressCity(demoCities[i]);
                account.setServiceAddressState(demoStates[i]);
                account.setServiceAddressZip(demoZips[i]);
                // Only the waste sample gets coordinates; the UB samples keep 0.0.
                account.setLatitude(demoLatitudes[i]);
                account.setLongitude(demoLongitudes[i]);
                // Stores "{}" through setRawData, the same as the field's default.
                account.setRawData(new JSONObject());
                list.add(account);
            }

        }catch (Exception e0){
            Print.printMessage(e0);
        }
        return list;
    }

    public AccountFinancial getAccountFinancial() {
        return accountFinancial;
    }

    public void setAccountFinancial(AccountFinancial accountFinancial) {
        this.accountFinancial = accountFinancial;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getCityOfService() {
        return cityOfService;
    }

    public void setCityOfService(String cityOfService) {
        this.cityOfService = cityOfService;
    }

    public String getAccountIdentifier() {
        return accountIdentifier;
    }

    public void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }

    public String getAccountNumber() {
        // Returns "" for both null and empty, so callers never get null here. getDisplayName reads
        // the field directly and does not get this protection.
        return (TextUtils.isEmpty(accountNumber)?"":accountNumber);
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public String getServiceAddressCity() {
        return serviceAddressCity;
    }

    public void setServiceAddressCity(String serviceAddressCity) {
        this.serviceAddressCity = serviceAddressCity;
    }

    public String getServiceAddressState() {
        return serviceAddressState;
    }

    public void setServiceAddressState(String serviceAddressState) {
        this.serviceAddressState = serviceAddressState;
    }

    public String getServiceAddressZip() {
        return serviceAddressZip;
    }

    public void setServiceAddressZip(String serviceAddressZip) {
        this.serviceAddressZip = serviceAddressZip;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isDetailLoaded() {
        return isDetailLoaded;
    }

    public void setDetailLoaded(boolean detailLoaded) {
        isDetailLoaded = detailLoaded;
    }

    public Calendar getScheduledPaymentDate() {
        return scheduledPaymentDate;
    }

    public void setScheduledPaymentDate(Calendar scheduledPaymentDate) {
        this.scheduledPaymentDate = scheduledPaymentDate;
    }

    public double getPendingPaymentTotal() {
        return pendingPaymentTotal;
    }

    public void setPendingPaymentTotal(double pendingPaymentTotal) {
        this.pendingPaymentTotal = pendingPaymentTotal;
    }

    /**
     * Maps the type code to a label ignoring case. Any code other than UB or WA, including the
     * default "", gives "Account".
     */
    public String getAccountTypeName(){
        if(accountType.equalsIgnoreCase(Account.UB_ACCOUNT)){
            return "Utility account";
        }else if(accountType.equalsIgnoreCase(Account.WASTE_ACCOUNT)){
            return "Waste account";
        }else{
            return "Account";
        }
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * Parses the stored text on every call, so each call returns a new JSONObject. Changes to it
     * are lost unless passed back to setRawData.
     */
    public JSONObject getRawData() throws JSONException {
        return new JSONObject(rawData);
    }

    /**
     * Stores only the serialized text. A null argument throws NullPointerException because
     * toString is called on it.
     */
    public void setRawData(JSONObject rawData) {
        this.rawData = rawData.toString();
    }

    /**
     * Returns "" when the street is empty; otherwise the street goes on line one and the other
     * parts go on line two. For street S, city C, state ST and zip Z the result is "S\nC, ST Z".
     * With no city, ", ST Z" stays on the street line.
     */
    public String getTwoLinesAddress(){
        if(TextUtils.isEmpty(serviceAddress))   return "";
        StringBuilder address = new StringBuilder(serviceAddress);
        if(!TextUtils.isEmpty(serviceAddressCity)){
            address.append("\n");
            address.append(serviceAddressCity);
        }
        if(!TextUtils.isEmpty(serviceAddressState)){
            address.append(", ");
            address.append(serviceAddressState);
        }
        if(!TextUtils.isEmpty(serviceAddressZip)){
            address.append(" ");
            address.append(serviceAddressZip);
        }
        return address.toString();
    }

    /**
     * Writes the field that getMailingAddress returns; there is no matching Line1 getter.
     */
    public void setMailingAddressLine1(String mailingAddress) {
        this.mailingAddress = mailingAddress;
    }

    public String getMailingAddress() {
        return mailingAddress;
    }

    public String getMailingAddressCity() {
        return mailingAddressCity;
    }

    public void setMailingAddressCity(String mailingAddressCity) {
        this.mailingAddressCity = mailingAddressCity;
    }

    public String getMailingAddressState() {
        return mailingAddressState;
    }

    public void setMailingAddressState(String mailingAddressState) {
        this.mailingAddressState = mailingAddressState;
    }

    public String getMailingAddressZip() {
        return mailingAddressZip;
    }

    public void setMailingAddressZip(String mailingAddressZip) {
        this.mailingAddressZip = mailingAddressZip;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSSN() {
        return SSN;
    }

    public void setSSN(String SSN) {
        this.SSN = SSN;
    }

    public String getDriverLicenseNumber() {
        return driverLicenseNumber;
    }

    public void setDriverLicenseNumber(String driverLicenseNumber) {
        this.driverLicenseNumber = driverLicenseNumber;
    }

    public String getDriverLicenseState() {
        return driverLicenseState;
    }

    public void setDriverLicenseState(String driverLicenseState) {
        this.driverLicenseState = driverLicenseState;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns the latitude field, the value set by setLatitude.
     */
    public double getWasteLocationLat() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the longitude field, the value set by setLongitude.
     */
    public double getWasteLocationLng() {
        return longitude;
    }

    public String getMailingAddressLine2() {
        return mailingAddressLine2;
    }

    public void setMailingAddressLine2(String mailingAddressLine2) {
        this.mailingAddressLine2 = mailingAddressLine2;
    }

    public UBAutoPay getAutoPayInfo() {
        return autoPayInfo;
    }

    public void setAutoPayInfo(UBAutoPay autoPayInfo) {
        this.autoPayInfo = autoPayInfo;
    }

    /**
     * For account number N and status S the result is "N • S", using the bullet character U+2022.
     * A null, empty or blank status gives just N, and a null number shows as "null".
     */
    public String getDisplayName(){
        if(status != null && status.trim().length() > 0){
            return accountNumber + " " + "\u2022" + " " + status;
        }
        return accountNumber;
    }

    public void setUbAccountTransactions(ArrayList<UBAccountTransaction> ubAccountTransactions) {
        this.ubAccountTransactions = ubAccountTransactions;
    }

    public ArrayList<UBAccountTransaction> getUbAccountTransactions() {
        return ubAccountTransactions;
    }

    public String getPdfInfo() {
        return pdfInfo;
    }

    public void setPdfInfo(String pdfInfo) {
        this.pdfInfo = pdfInfo;
    }

    public void setUBAccountServices(ArrayList<UBAccountService> UBAccountServices) {
        this.UBAccountServices = UBAccountServices;
    }

    public ArrayList<UBAccountService> getUBAccountServices() {
        return UBAccountServices;
    }

    public LoadStatus getLoadStatus() {
        // Falls back to LOADING while no status has been set.
        if(loadStatus == null)  return LoadStatus.LOADING;
        return loadStatus;
    }

    public void setLoadStatus(LoadStatus loadStatus) {
        this.loadStatus = loadStatus;
    }

    /**
     * Getter for hasServiceRequests, which defaults to false.
     */
    public boolean haServiceRequests() {
        return hasServiceRequests;
    }

    public void setHasServiceRequests(boolean hasServiceRequests) {
        this.hasServiceRequests = hasServiceRequests;
    }

    private boolean isOnAmp;

    public boolean isOnAmp() {
        return isOnAmp;
    }

    public void setOnAmp(boolean onAmp) {
        isOnAmp = onAmp;
    }

    /**
     * Starts as an empty list, so getZones returns a list rather than null until setZones replaces
     * it, possibly with null.
     */
    private ArrayList<WasteAddressZone> zones = new ArrayList<>();

    public ArrayList<WasteAddressZone> getZones() {
        return zones;
    }

    public void setZones(ArrayList<WasteAddressZone> zones) {
        this.zones = zones;
    }
}
