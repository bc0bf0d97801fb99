package com.renladex.response.model;

import com.mirivel.appdiscovery.enums.WebLinkType;

/**
 * Preview of a web page attached to a post: the page address (url, or webURL as typed in the post),
 * its title, site name, preview image and kind of content.
 */
public class WebLink implements MirivelResponseData {
    private String url;
    private String webURL;
    private String title;
    private String siteName;
    private String imageURL;
    private WebLinkType webLinkType;

    public String getUrl() {
        return url;
    }

    public String getWebURL() {
        return webURL;
    }

    public String getTitle() {
        return title;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public WebLinkType getWebLinkType() {
        return webLinkType;
    }
}
