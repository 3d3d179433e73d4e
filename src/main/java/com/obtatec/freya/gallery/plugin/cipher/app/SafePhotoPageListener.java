/*
 * Reacts to the photo adapter's events: it records the current index, titles the page with the
 * current item's date, and hides controls when touch is disabled. When loading leaves nothing to
 * show, it closes the page. Both title paths write into the page's shared Date and formatter.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import com.obtatec.freya.gallery.core.app.PhotoDataListener;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaItem;

final class SafePhotoPageListener implements PhotoDataListener
{

    final SafePhotoPage page;

    SafePhotoPageListener(SafePhotoPage page) {
        super();
        this.page = page;
    }

    @Override
    public final void onPhotoChanged(int index, CacheKey key) {
        // The index is stored even when key is null; only the title update depends on key.
        page.index = index;
        if (key != null) {
            MediaItem item = page.dataSource.getMediaItem(0);
            if (item != null) {
                page.currentItem = item;
                if (page.currentItem != null) {
                    MediaItem item2 = page.currentItem;
                    long time = item2.getDateTaken();
                    if (time == 0) {
                        // With no date taken, the modified time in seconds is converted to
                        // milliseconds, so 90 becomes 90000.
                        time = item2.getDateModifiedInSec() * 1000L;
                    }
                    page.date.setTime(time);
                    String title = page.dateFormat.format(page.date);
                    if (title != null) {
                        page.setTitleText(title);
                    } else {
                        page.setTitleText("");
                    }
                }
            }
        }

        // Each photo change hides controls again while touch is not allowed.
        if (!page.isTouchAllowed()) {
            page.hideControls();
        }
        if (page.pageObserver != null) {
            // Tells the page observer, if one is attached, about the change with event code 1 and
            // the new index.
            page.pageObserver.onPageEvent(1, page.index);
        }
    }

    @Override
    public final void onLoadStarted() {

    }

    @Override
    public final void onLoadFinished() {
        if (page.dataSource.isEmpty()) {
            // An empty set closes the page only while it is resumed and the filter set holds no
            // deletions. An empty view caused only by a pending or undoable delete keeps the page
            // open.
            if (page.resumed && page.mediaSet.deletions.size() == 0) {
                page.activity.getStateManager().finishPage(page, null);
            }
            return;
        }

        MediaItem item = page.dataSource.getMediaItem(0);
        if (item != null) {
            page.currentItem = item;
            if (page.currentItem != null) {
                MediaItem item2 = page.currentItem;
                long time = item2.getDateTaken();
                if (time == 0) {
                    time = item2.getDateModifiedInSec() * 1000L;
                }
                page.date.setTime(time);
                String title = page.dateFormat.format(page.date);
                if (title != null) {
                    page.setTitleText(title);
                } else {
                    page.setTitleText("");
                }
            }
        }
    }

}
