package com.renladex.response.model;

import java.io.Serializable;

/**
 * A reason a post can be flagged for. toString gives the reason text, which is what an
 * ArrayAdapter shows for each entry.
 */
public class FlagPostReason implements Serializable {
    private long id;
    private String reason;

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return reason;
    }
}
