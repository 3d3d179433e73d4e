package com.obtatec.freya.gallery.core.data;

/**
 * Told by {@link Album#notifyContentChanged()} that the album's content changed.
 */
public interface ContentListener {
    void onContentChanged();
}
