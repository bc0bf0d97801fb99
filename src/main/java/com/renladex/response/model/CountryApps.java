package com.renladex.response.model;

import java.io.Serializable;

/**
 * Has no fields, so it carries no data; it exists so the matching field in AppDetails has a
 * Serializable type.
 */
public class CountryApps implements Serializable {
}
