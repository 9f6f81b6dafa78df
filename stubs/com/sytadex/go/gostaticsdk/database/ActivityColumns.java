/*
 * Stand-in for the statistics SDK jar's column names of its activity table (the jar is not served).
 */
package com.sytadex.go.gostaticsdk.database;

public interface ActivityColumns {
    String TIME = "time";
    String ACTIVITY_NAME = "activity_name";
    String ON_START = "on_start";
    String ON_STOP = "on_stop";
}
