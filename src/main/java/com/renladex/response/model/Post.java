package com.renladex.response.model;

/**
 * A timeline post. Serializable so it can travel in an Intent extra. postType is the name of a
 * PostType constant (SHARE, APPINSTALLED, FOLLOWING, JOINED). person is the post's owner;
 * producer is the person the card shows: the owner for SHARE, APPINSTALLED and JOINED, the person
 * followed for FOLLOWING. app holds the store details of appId when the backend knows the app.
 * creationDate is kept as the raw string received.
 */
public class Post implements MirivelResponseData {
    private long id;
    private String postType;
    private String description;
    private String appId;
    private AppDetails app;
    private WebLink webLink;
    private Person person;
    private Person producer;
    private int likesCount;
    private int commentsCount;
    /**
     * Whether the signed-in user likes this post.
     */
    private boolean liked;
    private String creationDate;

    public long getId() {
        return id;
    }

    public String getPostType() {
        return postType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public AppDetails getApp() {
        return app;
    }

    public WebLink getWebLink() {
        return webLink;
    }

    public void setWebLink(WebLink webLink) {
        this.webLink = webLink;
    }

    public Person getPerson() {
        return person;
    }

    public Person getProducer() {
        return producer;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getCreationDate() {
        return creationDate;
    }
}
