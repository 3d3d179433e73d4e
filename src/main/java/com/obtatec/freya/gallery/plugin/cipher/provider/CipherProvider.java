package com.obtatec.freya.gallery.plugin.cipher.provider;

import android.net.Uri;

/**
 * Content URI base of the safe-box items (SafeMediaItem.getContentUri appends the item id).
 * Only the constant is read: no job resolves these URIs, so no provider is registered for them.
 */
public final class CipherProvider {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.obtatec.freya.gallery.plugin.cipher.provider.CipherProvider/safebox");

    private CipherProvider() {
    }
}
