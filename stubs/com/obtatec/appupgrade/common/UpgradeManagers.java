/*
 * Stand-in for the entry point of the maker's app-upgrade library
 * (com.obtatec.appupgrade.common): hands out one shared UpgradeManager while someone holds it.
 */
package com.obtatec.appupgrade.common;

public final class UpgradeManagers {
    private static UpgradeManager instance;
    private static int users;

    private UpgradeManagers() {
    }

    /** Each call must be paired with one {@link #release()}. */
    public static synchronized UpgradeManager obtain() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        users++;
        return instance;
    }

    /** When the last holder releases, the manager stops calling back and a running download stops. */
    public static synchronized void release() {
        if (users > 0 && --users == 0) {
            instance.shutdown();
            instance = null;
        }
    }
}
