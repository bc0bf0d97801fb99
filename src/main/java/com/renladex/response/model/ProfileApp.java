package com.renladex.response.model;

import java.io.Serializable;

/**
 * An app as sent in or received with a profile: package id and whether it is shown publicly.
 */
public class ProfileApp implements Serializable {
    private String appId;
    private boolean visible;

    public ProfileApp(String appId, boolean visible) {
        this.appId = appId;
        this.visible = visible;
    }

    public String getAppId() {
        return appId;
    }
}
