/*
 * Opens a tapped safe album item once SafeAlbumListener's delayed message arrives. It builds a
 * bundle with the slot index and the album and item paths, then starts SafePhotoPage under request
 * code 14.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.os.Bundle;
import android.os.Message;

import com.obtatec.freya.gallery.core.app.PageRequest;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

final class SafeAlbumHandler extends LockedHandler {
    final SafeAlbumPage page;

    SafeAlbumHandler(SafeAlbumPage page, UiHandler root) {
        super(root);
        this.page = page;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // open the tapped item
            case 0: {
                // The message is posted with a delay, so the page may have been paused in between;
                // the tap is dropped then.
                if (this.page.active) {
                    // The loader may not have the item at that slot; nothing opens then.
                    PhotoItem item = this.page.dataLoader.get(message.arg1);
                    if (item != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("index-hint", message.arg1);
                        bundle.putString("media-set-path", this.page.mediaPath.toString());
                        bundle.putString("media-item-path", item.path.toString());

                        // 14 is the request code handled in SafeAlbumPage.onActivityResult.
                        this.page.activity.getStateManager().startState(SafePhotoPage.class, 14, new PageRequest(bundle));
                    }
                }
                break;
            }
            default:
                // Message 0 is the only one this handler accepts; any other code throws.
                throw new AssertionError(message.what);
        }
    }
}
