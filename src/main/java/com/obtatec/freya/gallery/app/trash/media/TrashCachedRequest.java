package com.obtatec.freya.gallery.app.trash.media;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.obtatec.freya.gallery.app.trash.util.TrashPaths;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.data.DecodeOptions;

import java.io.File;

/**
 * Makes a frame of the trashed video (its copy in TrashPaths.imageDir) as a bitmap; scaling to the
 * request's size and type is done afterwards by the base class.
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
        String file = new File(TrashPaths.imageDir, source.getRecord().trashName).getAbsolutePath();
        // The trash holds the video's own bytes, so a frame is taken from it, not an image decode.
        Bitmap result = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Video.Thumbnails.MINI_KIND);
        return (result == null || signal.isCancelled()) ? null : result;
    }
}
