/*
 * Stand-in for the state enum of the maker's app-upgrade library (com.obtatec.appupgrade.common).
 * The settings screen keeps its upgrade stage in it.
 */
package com.obtatec.appupgrade.common;

public enum UpdateState {
    INITIAL,
    CHECKING,
    READY_TO_DOWNLOAD,
    DOWNLOADING,
    DOWNLOAD_COMPLETE
}
