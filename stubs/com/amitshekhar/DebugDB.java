/*
 * Stand-in for the debug database browser library (a web server on the device that shows the app's
 * database). It is not served by the registries here; this stand-in runs no server and only says so.
 */
package com.amitshekhar;

public class DebugDB {

    public static String getAddressLog() {
        return "DebugDB: no database browser in this build";
    }
}
