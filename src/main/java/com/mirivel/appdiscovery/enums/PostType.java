package com.mirivel.appdiscovery.enums;

/**
 * Post types as the server names them (see ConstantFields.Timeline_Post_Types).
 */
public enum PostType {
    SHARE,
    APPINSTALLED,
    FOLLOWING,
    JOINED
}
