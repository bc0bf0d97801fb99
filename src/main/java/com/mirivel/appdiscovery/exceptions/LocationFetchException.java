package com.mirivel.appdiscovery.exceptions;

/**
 * Thrown when location fetch from location providers fails
 */
public class LocationFetchException extends Exception {}
