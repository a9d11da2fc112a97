/*
 * Mutable record of the logged-in rider: identity, session token, contact details, language,
 * status and an online flag. It is filled field by field through setters, as the notification
 * service does when restoring AppState.rider from shared preferences. Only the online flag is
 * changed through dedicated on and off methods rather than a setter.
 */
package com.lormelia.prontorider.model;

public class RiderProfile {

    private String userId;
    private String blockForNonSettlement;
    private String name;
    private String username;
    private String profileImage;
    private String language;
    private String status;
    /**
     * Starts null, and nothing here checks it, so a profile can exist without a token until
     * setSessionToken runs.
     */
    private String sessionToken = null;
    private String address;
    private String area;
    private String phone;
    private String email;
    /**
     * False on construction. isOnline decides whether the notification service sends location
     * pings.
     */
    private boolean online=false;

    public String getBlockForNonSettlement() {
        return blockForNonSettlement;
    }

    public void setBlockForNonSettlement(String blockForNonSettlement) {
        this.blockForNonSettlement = blockForNonSettlement;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfileImage() {
        return profileImage;
    }




    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * setOffline and setOnline are the only writers of the flag. There is no setter that takes a
     * boolean.
     */
    public void setOffline() {
        online=false;
    }

    public void setOnline() {
        online=true;
    }
}
