/*
 * Stand-in for the callback interface of the maker's app-upgrade library
 * (com.obtatec.appupgrade.common). UpgradeManager calls it on the main thread.
 */
package com.obtatec.appupgrade.common;

public interface UpgradeListener {
    /** The check found a newer version: getVersionName and getReleaseNote describe it. */
    int EVENT_NEW_VERSION = 1;
    /** The check found no newer version. */
    int EVENT_NO_NEW_VERSION = 2;
    /** The package is downloaded and verified; newUpdateTask can hand it to the installer. */
    int EVENT_DOWNLOADED = 3;

    int ERROR_NETWORK = 100;
    int ERROR_NO_SDCARD = 101;
    int ERROR_NO_SPACE = 102;
    int ERROR_BUSY = 104;
    int ERROR_FILE_NOT_FOUND = 105;
    int ERROR_LOCAL_VERIFY = 106;
    int ERROR_DOWNLOAD_SERVER = 107;
    int ERROR_LOW_MEMORY = 108;
    int ERROR_VERIFY = 109;
    int ERROR_WRITE = 110;

    /** One of the EVENT_ values. */
    void onUpgradeEvent(int event);

    /** Download progress: done of total bytes (total 0 when the size is unknown). */
    void onProgress(int total, int done);

    /** One of the ERROR_ values. */
    void onError(int code);
}
