/*
 * Restores a batch of safe-box items back to the gallery and reports how many succeeded. onItems
 * hands the selected keys to a PluginRunner, with this object as the per-item handler. onBegin
 * zeroes the counters and marks the "/safebox/all" album active. onItem restores one item and
 * counts the outcome. onEnd deactivates the album and posts DECRYP_COMPLETE so that
 * DecryptResultHandler can toast both counts. onComplete cancels the runner.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.os.Handler;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.h.PluginItemHandler;
import com.obtatec.freya.gallery.core.h.PluginListener;
import com.obtatec.freya.gallery.core.h.PluginRunner;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBoxAlbum;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeMediaItem;

import java.util.ArrayList;

public final class CipherSelectionController implements PluginListener, PluginItemHandler {
    GalleryActivity activity;
    private Handler handler;
    /**
     * DecryptResultHandler reads these counters when it builds the summary toast, so they stay
     * package-visible. They are reset only in onBegin.
     */
    int successCount;
    int failCount;
    private PluginRunner batchDecryptor;

    public CipherSelectionController(final GalleryActivity activity) {
        this.activity = activity;
        batchDecryptor = new PluginRunner(activity);
        handler = new DecryptResultHandler(this, activity.uiHandler);
    }

    @Override
    public final void onComplete() {
        batchDecryptor.cancel();
    }

    @Override
    public final boolean onItem(CacheKey key) {
        // The cast assumes every key in the batch resolves to a SafeMediaItem; any other media
        // object makes the cast throw ClassCastException.
        final SafeMediaItem fileItem = (SafeMediaItem) activity.getDataManager().getMediaObject(key);
        if (fileItem.restoreToGallery()) {
            ++successCount;
            return true;
        } else {
            ++failCount;
        }
        return false;
    }

    @Override
    public final boolean onItems(final ArrayList items) {
        batchDecryptor.execute(items, R.string.decrypt, this);
        return true;
    }

    @Override
    public final void onBegin() {
        successCount = 0;
        failCount = 0;
    	((SafeBoxAlbum)activity.getDataManager().getMediaSet("/safebox/all")).setActive(true);
    }

    @Override
    public final void onEnd() {
    	((SafeBoxAlbum)activity.getDataManager().getMediaSet("/safebox/all")).setActive(false);
        // The counts are read when the handler processes this message, not when it is posted.
        handler.sendEmptyMessage(DecryptResultHandler.DECRYP_COMPLETE);
    }
}
