package com.obtatec.sync.data;

// Holds the single DataManager instance.
final class DataManagerHolder {
    /**
     * Built when this class is first used, so creation is lazy and thread-safe.
     */
    public static final DataManager instance = new DataManager();
}
