/*
 * Base for thumbnail jobs: run gets a full bitmap from decodeOriginal and drops it if the job was
 * cancelled or decoding returned null. Otherwise it shrinks the bitmap to targetSize and checks
 * cancellation once more before returning it.
 */
package com.obtatec.freya.gallery.app.trash.media;

import android.graphics.Bitmap;
import android.util.Log;

import com.obtatec.freya.gallery.core.util.BitmapUtils;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.core.data.DecodeOptions;

abstract class ImageDecodeRequest implements Job {
    private final DecodeOptions request;
    private final int targetSize;

    public ImageDecodeRequest(DecodeOptions params) {
        request = params;
        targetSize = request.getTargetSize();
    }

    @Override
    public final Object run(CancelSignal signal) {
        Bitmap bitmap = decodeOriginal(signal, request);

        // Checked before resizing so that a cancelled job skips the scaling work.
        if (signal.isCancelled())
            return null;

        if (bitmap == null) {
            Log.w("TrashImageDecodeRequest", "decode original failed!");
            return null;
        }

        // Request type 2 asks for a micro thumbnail.
        final boolean microThumb = request.getType() == 2;
        Bitmap thumbnail = (microThumb) ? BitmapUtils.resizeDownAndCrop(bitmap, targetSize, false) : BitmapUtils
                        .resizeDown(bitmap, targetSize, false);
        // Resizing can hand back the very same bitmap, and recycling it then would destroy the
        // result, so only a separate source bitmap is freed.
        if (thumbnail != bitmap) {
            bitmap.recycle();
        }

        if (signal.isCancelled())
            return null;
        else
            return thumbnail;
    }

    /**
     * May return null; run turns that into a logged failure.
     */
    public abstract Bitmap decodeOriginal(CancelSignal signal, DecodeOptions params);

}
