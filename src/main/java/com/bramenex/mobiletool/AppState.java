/*
 * Holds one process-wide mutable string, null until some code assigns it.
 */
package com.bramenex.mobiletool;

public class AppState {
    public static String current = null;
}
