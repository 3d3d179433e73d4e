/*
 * Supplies the full-resolution decode step for a trashed image: it opens the entry's stream and
 * hands it to DecodeUtils along with the request's target size and type and the item's stored
 * width and height. ImageDecodeRequest.run does the scaling and the cancellation checks.
 */
package com.obtatec.freya.gallery.app.trash.media;

import android.graphics.Bitmap;
import android.util.Log;

import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.data.DecodeUtils;
import com.obtatec.freya.gallery.core.data.DecodeOptions;

import java.io.InputStream;

final class FullImageRequest extends ImageDecodeRequest {
    final TrashImageItem target;
    private TrashEntry source;

    public FullImageRequest(TrashImageItem target, TrashEntry entry, DecodeOptions request) {
        super(request);
        this.target = target;
        source = entry;
    }

    @Override
    public final Bitmap decodeOriginal(CancelSignal signal, DecodeOptions request) {
        Bitmap result = null;
        InputStream is = source.openStream();
        // A missing stream yields null, which run reports as a failed decode.
        if (is == null) {
            Log.d("TrashImage", "image request error, is == null");
        } else {
            try {
                result = DecodeUtils.decodeStream(signal, is, request.getTargetSize(),
                                request.getType(), target.getWidth(), target.getHeight());
            } finally {
                // Runs even when decodeStream throws, so the stream is closed on every path.
                Assertions.closeSilently(is);
            }
        }
        return result;
    }

}
