/*
 * Decodes the view's image resource off the UI thread by calling loadBitmap. The TiledTexture it
 * returns becomes the future's result, which ResourceLoadedListener reads.
 */
package com.obtatec.freya.gallery.core.ui;

import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;

final class ResourceDecodeJob implements Job {
    final NoImageView owner;
    final int resId;

    ResourceDecodeJob(NoImageView view, int resId) {
        this.owner = view;
        this.resId = resId;
    }

    @Override
    public final Object run(CancelSignal cancelSignal) {
        return this.owner.loadBitmap(this.resId);
    }
}
