package com.renladex.response.model;

import java.io.Serializable;

/**
 * The sign-in service an account belongs to, by name ("facebook" or "google").
 */
public class AuthProvider implements Serializable {
    private String name;

    public AuthProvider(String name) {
        this.name = name;
    }
}
