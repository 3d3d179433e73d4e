/*
 * Turns posted messages into showing or hiding the photo page's controls. It checks the page's
 * touch state before each change, so controls appear only while touch is allowed.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.os.Message;

import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

final class SafePhotoHandler extends LockedHandler
{

    final SafePhotoPage page;

    SafePhotoHandler(SafePhotoPage page, UiHandler uiHandler) {
        super(uiHandler);
        this.page = page;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case SafePhotoPage.MSG_HIDE_CONTROLS:
            // Hiding is skipped while touch is allowed, so this only hides controls when they are
            // disabled or the device has no touchscreen.
            if (page.isTouchAllowed())
                return;
            page.hideControls();
            break;
        case SafePhotoPage.MSG_SHOW_CONTROLS:
            if (!page.isTouchAllowed())
                break;
            page.showControls();
            break;
        case SafePhotoPage.MSG_ON_FULL_SCREEN_CHANGED:
            // Acts as a toggle: visible controls are hidden, and hidden ones are shown only if
            // touch is allowed.
            if (page.controlsVisible) {
                page.hideControls();
                break;
            }
            if (!page.isTouchAllowed())
                break;
            page.showControls();
            break;
        default:
            // Only the three page message codes are expected; any other code is treated as a
            // programming error.
            throw new AssertionError(message.what);

        }
    }
}
