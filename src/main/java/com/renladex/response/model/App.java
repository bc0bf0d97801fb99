package com.renladex.response.model;

import java.io.Serializable;

/**
 * One app in a person's profile: its package id, whether the owner shows it publicly, and the
 * store details when the backend knows the app (null otherwise).
 */
public class App implements Serializable {
    private String appId;
    private boolean visible;
    private AppDetails app;

    public String getAppId() {
        return appId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public AppDetails getApp() {
        return app;
    }
}
