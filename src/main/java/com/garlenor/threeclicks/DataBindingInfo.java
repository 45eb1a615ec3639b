/*
 * Declares an empty class with no fields or methods.
 */
package com.garlenor.threeclicks;

public class DataBindingInfo {
}
