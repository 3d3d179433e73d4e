package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.net.Uri;

/**
 * Result of an {@link ImageSaver}, delivered on the main thread.
 */
public interface OnSaveCompleted {
    /**
     * @param uri      the MediaStore row of the new picture, or null when saving failed
     * @param error    -1 when the picture did not fit (no space or memory), otherwise 0
     * @param filePath the file written, or null when none was
     */
    void onSaveFinished(Uri uri, int error, String filePath);
}
