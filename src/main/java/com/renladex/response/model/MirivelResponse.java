package com.renladex.response.model;

import java.io.Serializable;

/**
 * Envelope of every backend reply: whether the call succeeded and a message explaining a failure.
 */
public class MirivelResponse implements Serializable {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
