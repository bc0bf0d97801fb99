package com.renladex.response.model;

import java.io.Serializable;

/**
 * An app's promotional video and its preview image. The preview URL is scheme-relative
 * ("//host/path"); callers prefix "http:".
 */
public class PromoVideo implements Serializable {
    private String videoURL;
    private String videoPreviewImageURL;

    public String getVideoURL() {
        return videoURL;
    }

    public String getVideoPreviewImageURL() {
        return videoPreviewImageURL;
    }
}
