/*
 * Wraps string get and put by key on a single private preferences file, with one getter and setter
 * pair per key. Every value, flags and coordinates included, is therefore a string. Setters store
 * null as "", so no getter returns null, and every write uses apply. Screens share values through
 * it: SourceAndDestinationActivity writes D_lat and D_lng for MapActivity, and ChattingActivity
 * and the push service both set SetMessageStatus.
 */
package com.app.konabra.Helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, one SharedPreferences file. Getters return "" when a value is unset.
 * Preferences are looked up on each call: activities create this in field initialisers, before
 * they have a base context.
 */
public class SharedHelper {

    /**
     * File name shared by every instance. Changing it leaves all saved values behind in the old
     * file.
     */
    private static final String PREFS = "konabra";
    /**
     * Held as given. It must be able to reach preferences by the time a getter or setter runs.
     */
    private final Context context;

    public SharedHelper(Context context) {
        this.context = context;
    }

    /**
     * getSharedPreferences returns the same in-process instance for a given name, so calling it on
     * every access does not reload the file.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A stored "" and a missing key read the same.
     */
    private String get(String key) {
        return prefs().getString(key, "");
    }

    private void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background. A get right after
        // sees the new value, but a process crash before the disk write can lose it.
        prefs().edit().putString(key, value == null ? "" : value).apply();
    }

    public String getCountryCode() {
        return get("CountryCode");
    }

    public void setCountryCode(String value) {
        put("CountryCode", value);
    }

    public String getCurrentRequestId() {
        return get("CurrentRequestId");
    }

    public void setCurrentRequestId(String value) {
        put("CurrentRequestId", value);
    }

    /**
     * Written for the drop by handleSearchClick, and sent as d_latitude.
     */
    public String getD_lat() {
        return get("D_lat");
    }

    public void setD_lat(String value) {
        put("D_lat", value);
    }

    public String getD_lng() {
        return get("D_lng");
    }

    public void setD_lng(String value) {
        put("D_lng", value);
    }

    /**
     * The stored key is the string literal, not the method name; changing the literal orphans
     * values already saved.
     */
    public String getDeliveryInstruction() {
        return get("DelieveryInstruction");
    }

    public void setDeliveryInstruction(String value) {
        put("DelieveryInstruction", value);
    }

    public String getEmail() {
        return get("Email");
    }

    public void setEmail(String value) {
        put("Email", value);
    }

    /**
     * Set from MyFirebaseMessagingService.onNewToken.
     */
    public String getFireBaseToken() {
        return get("FireBaseToken");
    }

    public void setFireBaseToken(String value) {
        put("FireBaseToken", value);
    }

    public String getImageUploadPath() {
        return get("ImageUploadPath");
    }

    public void setImageUploadPath(String value) {
        put("ImageUploadPath", value);
    }

    public String getImageWelcome() {
        return get("ImageWelcome");
    }

    public void setImageWelcome(String value) {
        put("ImageWelcome", value);
    }

    public String getIsLogged() {
        return get("IsLogged");
    }

    public void setIsLogged(String value) {
        put("IsLogged", value);
    }

    public String getIsSearchEnabled() {
        return get("IsSearchEnabled");
    }

    public void setIsSearchEnabled(String value) {
        put("IsSearchEnabled", value);
    }

    /**
     * Sent as use_wallet exactly as stored, as a string.
     */
    public String getIsWalletSelected() {
        return get("IsWalletSelected");
    }

    public void setIsWalletSelected(String value) {
        put("IsWalletSelected", value);
    }

    public String getMobileNumber() {
        return get("MobileNumber");
    }

    public void setMobileNumber(String value) {
        put("MobileNumber", value);
    }

    public String getMyId() {
        return get("MyId");
    }

    public void setMyId(String value) {
        put("MyId", value);
    }

    public String getPackageDetails() {
        return get("PackageDetails");
    }

    public void setPackageDetails(String value) {
        put("PackageDetails", value);
    }

    public String getPackageId() {
        return get("PackageId");
    }

    public void setPackageId(String value) {
        put("PackageId", value);
    }

    public String getPackageType() {
        return get("PackageType");
    }

    public void setPackageType(String value) {
        put("PackageType", value);
    }

    /**
     * Shown by MapActivity and sent as payment_mode.
     */
    public String getPaymentMode() {
        return get("PaymentMode");
    }

    public void setPaymentMode(String value) {
        put("PaymentMode", value);
    }

    public String getPickUpInstruction() {
        return get("PickUpInstruction");
    }

    public void setPickUpInstruction(String value) {
        put("PickUpInstruction", value);
    }

    public String getProfilePic() {
        return get("ProfilePic");
    }

    public void setProfilePic(String value) {
        put("ProfilePic", value);
    }

    public String getReceiverMobile() {
        return get("ReceiverMobile");
    }

    public void setReceiverMobile(String value) {
        put("ReceiverMobile", value);
    }

    /**
     * MapActivity shows the receiver line only when this is non-empty.
     */
    public String getReceiverName() {
        return get("ReceiverName");
    }

    public void setReceiverName(String value) {
        put("ReceiverName", value);
    }

    /**
     * ShareActivity shows it and puts it in the share text.
     */
    public String getReferralCode() {
        return get("ReferralCode");
    }

    public void setReferralCode(String value) {
        put("ReferralCode", value);
    }

    /**
     * MapActivity writes it after a "+" in the receiver line.
     */
    public String getrCountryCode() {
        return get("rCountryCode");
    }

    public void setrCountryCode(String value) {
        put("rCountryCode", value);
    }

    /**
     * Read by MapActivity as s_latitude; handleSearchClick does not write it.
     */
    public String getS_lat() {
        return get("S_lat");
    }

    public void setS_lat(String value) {
        put("S_lat", value);
    }

    public String getS_lng() {
        return get("S_lng");
    }

    public void setS_lng(String value) {
        put("S_lng", value);
    }

    /**
     * MapActivity joins the date and time with a space and hides the line when both are empty.
     */
    public String getScheduledDate() {
        return get("ScheduledDate");
    }

    public void setScheduledDate(String value) {
        put("ScheduledDate", value);
    }

    public String getScheduledTime() {
        return get("ScheduledTime");
    }

    public void setScheduledTime(String value) {
        put("ScheduledTime", value);
    }

    public String getSelectedServiceId() {
        return get("SelectedServiceId");
    }

    public void setSelectedServiceId(String value) {
        put("SelectedServiceId", value);
    }

    public String getServiceId() {
        return get("ServiceId");
    }

    public void setServiceId(String value) {
        put("ServiceId", value);
    }

    /**
     * Holds "read" or "unread", as set by ChattingActivity and the push service.
     */
    public String getSetMessageStatus() {
        return get("SetMessageStatus");
    }

    public void setSetMessageStatus(String value) {
        put("SetMessageStatus", value);
    }

    public String getToken() {
        return get("Token");
    }

    public void setToken(String value) {
        put("Token", value);
    }

    public String getWalletBalance() {
        return get("WalletBalance");
    }

    public void setWalletBalance(String value) {
        put("WalletBalance", value);
    }

    public String getfName() {
        return get("fName");
    }

    public void setfName(String value) {
        put("fName", value);
    }

    public String getlName() {
        return get("lName");
    }

    public void setlName(String value) {
        put("lName", value);
    }
}
