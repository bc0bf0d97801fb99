package com.mirivel.appdiscovery.enums;

/**
 * Kind of page a web link points to, as the server's link preview reports it (lower case, after
 * the page's og:type): a video gets a play overlay on its image.
 */
public enum WebLinkType {
    website,
    article,
    video
}
