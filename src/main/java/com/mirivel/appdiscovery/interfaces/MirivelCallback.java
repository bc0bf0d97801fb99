package com.mirivel.appdiscovery.interfaces;

/**
 * Interface for event callbacks
 * <p>
 * Method handles success/failure results of async requests
 * </p>
 */
public interface MirivelCallback<T> {
    /**
     * Receives zero or more results of a successful request; because of the varargs parameter,
     * callers may pass none.
     */
    void success(T... response);

    void failure(String reason);
}
