package com.obtatec.freya.gallery.core.ui;

import com.obtatec.freya.gallery.core.data.CacheKey;

/**
 * Gestures and state changes of a {@link PhotoView}, told to its page on the main thread under the
 * root view's lock.
 */
public interface PhotoViewListener {

    /** A single tap at the point (view coordinates). */
    void onSingleTapUp(int x, int y);

    /** A tap turned out to be part of a double tap: a pending single-tap action is dropped. */
    void onTapCancelled();

    /** The view wants the page in full screen (true) or with its controls (false). */
    void onFullScreenChanged(boolean fullScreen);

    /** Whether the page's controls may be shown now (false while the view is busy, e.g. zoomed). */
    void onControlsAllowed(boolean allowed);

    /** The view asks the page to show its controls. */
    void onControlsRequested();

    /** A swipe or scroll settled with the current picture centred. */
    void onPictureCentered();

    /** A swipe moved to the next (1) or the previous (-1) item. */
    void onSlide(int direction);

    /** The item at the offset from the current one was flung away: hide it, undoable. */
    void onDeleteItem(CacheKey path, int offset);

    /** The last flung-away item comes back. */
    void onUndoDelete();

    /** The last flung-away item is deleted for good. */
    void onCommitDelete();
}
