package com.renladex.response.model;

import java.io.Serializable;

/**
 * An app's store rating; the average is on the 0 to 5 star scale of a RatingBar.
 */
public class RatingDetails implements Serializable {
    private float ratingAverage;

    public float getRatingAverage() {
        return ratingAverage;
    }
}
