package com.renladex.response.model;

import java.io.Serializable;

/**
 * One social sign-in of a person: the provider, the user's id there and the provider's token.
 */
public class Account implements Serializable {
    private AuthProvider authProvider;
    private String clientId;
    private String clientSecret;

    public void setAuthProvider(AuthProvider authProvider) {
        this.authProvider = authProvider;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }
}
