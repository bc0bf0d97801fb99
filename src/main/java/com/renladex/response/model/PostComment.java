package com.renladex.response.model;

import java.io.Serializable;

/**
 * A comment on a post, optionally naming an app (appId when sent, app details when received).
 */
public class PostComment implements Serializable {
    private String comment;
    private String appId;
    private AppDetails app;
    private Person person;
    private String creationDate;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public AppDetails getApp() {
        return app;
    }

    public Person getPerson() {
        return person;
    }

    public String getCreationDate() {
        return creationDate;
    }
}
