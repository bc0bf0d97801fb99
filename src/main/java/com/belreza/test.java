/*
 * Declares an empty public class with no fields or methods.
 */
package com.belreza;

public class test {
}
