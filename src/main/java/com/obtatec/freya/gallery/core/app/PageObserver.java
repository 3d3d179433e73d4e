package com.obtatec.freya.gallery.core.app;

/**
 * Hears events of a page, e.g. SafePhotoPage reports event 1 with the index of the photo now
 * shown. A page's {@link AbstractPage#pageObserver} is null until someone wants its events.
 */
public interface PageObserver {

    void onPageEvent(int event, int value);
}
