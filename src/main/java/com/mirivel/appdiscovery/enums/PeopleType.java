package com.mirivel.appdiscovery.enums;

/**
 * Which list of people a PeopleFragment shows.
 */
public enum PeopleType {
    MYFOLLOWERS,
    MYFOLLOWINGS,
    USERFOLLOWERS,
    USERFOLLOWINGS,
    YOUMAYKNOW,
    POPULAR,
    POSTLIKERS
}
