/*
 * Opens the album behind a tapped slot when the delayed message posted by
 * OtherAlbumSetSlotListener arrives on the activity's UI handler. The message carries the slot
 * index in arg1. The handler reads the page's resumed flag, data loader, root view and slot view
 * to find the album and the slot's on-screen center. It then starts AlbumPage with a PageRequest
 * holding that center and the album path. Only message code 1 is handled.
 */
package com.obtatec.freya.gallery.core.app;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;

import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

final class DetailTransitionHandler extends LockedHandler {
    final OtherAlbumSetPage page;
    
    DetailTransitionHandler(OtherAlbumSetPage albumPage, UiHandler handler) {
        super(handler);
        page = albumPage;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1: 
                int index = message.arg1;
                // The message arrives after a delay, so the page may have paused in the meantime;
                // in that case the tap is dropped.
                if (page.resumed) {
                    Album mediaSet = page.dataLoader.getItem(index);
                    if (mediaSet != null) {
                        int count = mediaSet.getMediaItemCount();
                        // Empty albums are not opened.
                        if (count != 0) {
                            String path = mediaSet.path.toString();
                            Bundle bundle = new Bundle();
                            int[] center = new int[2];
                            Rect slotViewBounds = new Rect();
                            page.rootView.getBoundsOf(page.slotView, slotViewBounds);
                            Rect itemRect = page.slotView.getItemRect(index);
                            // Center is the slot view's offset in the root view plus the slot
                            // midpoint minus the scroll. For example, bounds.left 0, item left 100
                            // and right 300, and scrollX 50 give 0 + 200 - 50 = 150, using integer
                            // division.
                            int scrollX = page.slotView.scrollX;
                            int scrollY = page.slotView.scrollY;
                            // center of the clicked slot in root view coordinates
                            int centerX = (slotViewBounds.left + (itemRect.left + itemRect.right) / 2 - scrollX);
                            center[0] = centerX;
                            int centerY = (slotViewBounds.top + (itemRect.top + itemRect.bottom) / 2 - scrollY);
                            center[1] = centerY;
                            // "set-center" is the same key OtherAlbumSetPage.onCreate reads back
                            // from its incoming data.
                            bundle.putIntArray("set-center", center);
                            bundle.putString("media-path", path);
                            PageRequest pageRequest = new PageRequest(bundle);
                            GalleryActivity activity = page.activity;
                            activity.getStateManager().startState(AlbumPage.class, 13, pageRequest);
                        }
                    }
                }
                break;
            default: 
                // Any other message code is a programming error.
                throw new AssertionError(message.what);
        }
    }
}
