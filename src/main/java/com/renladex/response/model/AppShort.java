package com.renladex.response.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * An app installed on this phone, as kept by InstalledAppsManager. Two AppShort objects are equal
 * when their appId (package name) is equal, so sets hold one entry per package. The icon is
 * transient: Gson and Java serialisation both skip it, and it is loaded again from the package
 * manager.
 */
public class AppShort implements Serializable {
    private String appId;
    private String appName;
    /**
     * A newly found app is public until the user hides it.
     */
    private boolean isPublic = true;
    private transient Drawable appIcon;

    public AppShort(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppShort)) {
            return false;
        }
        AppShort other = (AppShort) o;
        return appId == null ? other.appId == null : appId.equals(other.appId);
    }

    @Override
    public int hashCode() {
        return appId == null ? 0 : appId.hashCode();
    }
}
