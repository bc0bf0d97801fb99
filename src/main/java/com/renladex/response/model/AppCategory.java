package com.renladex.response.model;

import java.io.Serializable;

/**
 * Store category of an app, shown as plain text.
 */
public class AppCategory implements Serializable {
    private String category;

    public String getCategory() {
        return category;
    }
}
