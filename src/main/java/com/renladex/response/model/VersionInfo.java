package com.renladex.response.model;

/**
 * Payload of the version request; no caller reads any of its values, so it has no fields.
 */
public class VersionInfo implements MirivelResponseData {
}
