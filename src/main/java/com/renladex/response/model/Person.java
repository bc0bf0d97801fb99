package com.renladex.response.model;

import java.util.ArrayList;

/**
 * A user of the service. Serializable so it can travel in an Intent or Bundle extra. Follow state
 * is relative to the signed-in user: meFollowing tells whether they follow this person, and
 * followMapId is the id of that follow, used to unfollow.
 */
public class Person implements MirivelResponseData {
    private long id;
    private String firstName;
    private String lastName;
    private String emailId;
    private Image image;
    private String currentCity;
    private String state;
    private String country;
    private String countryCode;
    /**
     * Latitude and longitude joined by a single space.
     */
    private String strLocationLatLong;
    private String gcmToken;
    /**
     * Starts empty, so sign-in can add an account directly.
     */
    private ArrayList<Account> accounts = new ArrayList<>();
    /**
     * Set by the backend on sign-in when the person was created by it.
     */
    private boolean newPerson;
    private boolean meFollowing;
    private long followMapId;

    public long getId() {
        return id;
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

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setStrLocationLatLong(String strLocationLatLong) {
        this.strLocationLatLong = strLocationLatLong;
    }

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
    }

    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    public boolean isNewPerson() {
        return newPerson;
    }

    public boolean isMeFollowing() {
        return meFollowing;
    }

    public void setMeFollowing(boolean meFollowing) {
        this.meFollowing = meFollowing;
    }

    public long getFollowMapId() {
        return followMapId;
    }

    public void setFollowMapId(long followMapId) {
        this.followMapId = followMapId;
    }
}
