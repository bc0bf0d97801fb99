package com.renladex.response.model;

import java.io.Serializable;

/**
 * One full-size screenshot of an app.
 */
public class ScreenShotImages implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
