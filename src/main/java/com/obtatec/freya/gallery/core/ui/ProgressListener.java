package com.obtatec.freya.gallery.core.ui;

/**
 * Told when a long-running {@link ActionExecutor} job starts and when it ends (on the UI thread).
 */
public interface ProgressListener {
    void onProgressStart();

    void onProgressComplete();
}
