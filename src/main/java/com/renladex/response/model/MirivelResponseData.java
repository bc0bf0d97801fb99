/*
 * An empty marker interface that adds nothing beyond Serializable.
 */
package com.renladex.response.model;

import java.io.Serializable;

public interface MirivelResponseData extends Serializable {

}
