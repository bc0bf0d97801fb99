package com.renladex.response.model;

/**
 * An image stored by the backend: its id and the URL it is served from.
 */
public class Image implements MirivelResponseData {
    private String id;
    private String url;

    public Image() {
    }

    public Image(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }
}
