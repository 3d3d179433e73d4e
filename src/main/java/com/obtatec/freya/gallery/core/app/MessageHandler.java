/*
 * Handles messages for AlbumPage. MSG_OPEN_ITEM passes its arg1 to AlbumPage.handleUpdate, and any
 * other what value throws AssertionError, so only that message may be sent to this handler.
 */
package com.obtatec.freya.gallery.core.app;

import android.os.Message;

import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

final class MessageHandler extends LockedHandler {
    final AlbumPage owner;

    MessageHandler(AlbumPage page, UiHandler handler) {
    	super(handler);
        owner = page;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case AlbumPage.MSG_OPEN_ITEM:
                owner.handleUpdate(message.arg1);
                break;

            default:
                throw new AssertionError(message.what);
        }
    }
}
