/*
 * Holds one app's details as plain fields with matching getters and setters; no value is checked,
 * converted or defaulted here. Text values such as dates, size, download count and versions stay
 * as strings. Richer data sits in nested objects and ArrayLists. Because it implements
 * Serializable, an instance can travel in a Bundle or Intent extra, but only if every non-null
 * nested value is serializable too.
 */
package com.renladex.response.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AppDetails implements Serializable {
    private String appId;
    private String name;
    /**
     * All three date-like values are kept as strings, so any parsing or comparison is left to the
     * code that reads them.
     */
    private String lastUpdated;
    private String creationDate;
    private String appLastUpdated;
    private boolean editorChoice;
    private String appLogoURL;
    private String description;
    private String whatsNew;

    /**
     * Size, download count and version values are text, and nothing here converts them to numbers.
     */
    private String appSize;
    private String numDownloads;
    private String currentVersion;
    private String requiresAndroidVersion;
    private String contentRating;
    private boolean inAppPurchases;

    /**
     * Java serialization throws NotSerializableException if a non-null nested value's class is not
     * Serializable; FamilyCategory does implement it.
     */
    private DeveloperInfo developerInfo;
    private AppCategory appCategory;
    private FamilyCategory familyCategory;
    private RatingDetails ratingDetails;
    /**
     * The fields are typed as ArrayList, which is Serializable, rather than as the List interface.
     */
    private ArrayList<ScreenShotThumbnail> screenshotThumbnails;
    private ArrayList<ScreenShotImages> screenshotImages;
    private ArrayList<CountryApps> countryApps;
    private PromoVideo promoVideo;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getAppLastUpdated() {
        return appLastUpdated;
    }

    public void setAppLastUpdated(String appLastUpdated) {
        this.appLastUpdated = appLastUpdated;
    }

    public boolean isEditorChoice() {
        return editorChoice;
    }

    public void setEditorChoice(boolean editorChoice) {
        this.editorChoice = editorChoice;
    }

    public String getAppLogoURL() {
        return appLogoURL;
    }

    public void setAppLogoURL(String appLogoURL) {
        this.appLogoURL = appLogoURL;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    public void setWhatsNew(String whatsNew) {
        this.whatsNew = whatsNew;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getNumDownloads() {
        return numDownloads;
    }

    public void setNumDownloads(String numDownloads) {
        this.numDownloads = numDownloads;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getRequiresAndroidVersion() {
        return requiresAndroidVersion;
    }

    public void setRequiresAndroidVersion(String requiresAndroidVersion) {
        this.requiresAndroidVersion = requiresAndroidVersion;
    }

    public String getContentRating() {
        return contentRating;
    }

    public void setContentRating(String contentRating) {
        this.contentRating = contentRating;
    }

    public boolean isInAppPurchases() {
        return inAppPurchases;
    }

    public void setInAppPurchases(boolean inAppPurchases) {
        this.inAppPurchases = inAppPurchases;
    }

    public DeveloperInfo getDeveloperInfo() {
        return developerInfo;
    }

    public void setDeveloperInfo(DeveloperInfo developerInfo) {
        this.developerInfo = developerInfo;
    }

    public AppCategory getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(AppCategory appCategory) {
        this.appCategory = appCategory;
    }

    public FamilyCategory getFamilyCategory() {
        return familyCategory;
    }

    public void setFamilyCategory(FamilyCategory familyCategory) {
        this.familyCategory = familyCategory;
    }

    public RatingDetails getRatingDetails() {
        return ratingDetails;
    }

    public void setRatingDetails(RatingDetails ratingDetails) {
        this.ratingDetails = ratingDetails;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this object.
     */
    public ArrayList<ScreenShotThumbnail> getScreenshotThumbnails() {
        return screenshotThumbnails;
    }

    /**
     * Keeps the caller's list reference without copying it; null is accepted and later returned
     * as-is.
     */
    public void setScreenshotThumbnails(ArrayList<ScreenShotThumbnail> screenshotThumbnails) {
        this.screenshotThumbnails = screenshotThumbnails;
    }

    public ArrayList<ScreenShotImages> getScreenshotImages() {
        return screenshotImages;
    }

    public void setScreenshotImages(ArrayList<ScreenShotImages> screenshotImages) {
        this.screenshotImages = screenshotImages;
    }

    public ArrayList<CountryApps> getCountryApps() {
        return countryApps;
    }

    /**
     * Like the other nested objects, this may be null when never set.
     */
    public PromoVideo getPromoVideo() {
        return promoVideo;
    }

    public void setPromoVideo(PromoVideo promoVideo) {
        this.promoVideo = promoVideo;
    }

    /**
     * Stores the given list reference directly, the same as the other list setters.
     */
    public void setCountryApps(ArrayList<CountryApps> countryApps) {
        this.countryApps = countryApps;
    }
}
