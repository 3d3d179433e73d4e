package com.obtatec.freya.gallery.app.trash.media;

import android.graphics.Bitmap;

import com.obtatec.freya.gallery.app.trash.util.TrashPaths;
import com.obtatec.freya.gallery.core.util.BitmapUtils;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.data.DecodeOptions;

import java.io.File;

/**
 * Decodes the trashed item's cached file from TrashPaths.imageDir; scaling to the request's size
 * and type is done afterwards by the base class.
 */
final class TrashCachedRequest extends ImageDecodeRequest {
    private final TrashEntry source;

    TrashCachedRequest(DecodeOptions params, TrashEntry entry) {
        super(params);
        source = entry;
    }

    // Return null if the job is cancelled in the decoding time.
    @Override
    public final Bitmap decodeOriginal(CancelSignal signal, DecodeOptions request) {
        String file = new File(TrashPaths.imageDir, source.getRecord().itemId).getAbsolutePath();
        Bitmap result = BitmapUtils.decodeFile(file);
        return (result == null || signal.isCancelled()) ? null : result;
    }
}
