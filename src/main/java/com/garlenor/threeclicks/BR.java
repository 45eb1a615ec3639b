/*
 * Holds the single binding field id, `_all`, with value 0.
 */
package com.garlenor.threeclicks;

public class BR {
    public static final int _all = 0;
}
