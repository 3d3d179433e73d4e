/*
 * Opens a trashed entry's stream and builds a BitmapRegionDecoder over it, returning the decoder
 * or null; run does not consult the cancel signal it is given.
 */
package com.obtatec.freya.gallery.app.trash.media;

import android.graphics.BitmapRegionDecoder;
import android.util.Log;

import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;

import java.io.IOException;
import java.io.InputStream;

final class RegionImageRequest implements Job {
    private TrashEntry source;

    public RegionImageRequest(TrashEntry entry) {
        source = entry;
    }

    private BitmapRegionDecoder decodeRegion() {
        BitmapRegionDecoder result = null;
        InputStream is = source.openStream();
        if (is == null) {
            Log.d("TrashImage", "request large iamge error, inputStream == null");
        } else {
            try {
                // Any failure here is logged and leaves result null rather than propagating.
                result = BitmapRegionDecoder.newInstance(is, false);
            } catch (Exception e) {
                Log.w("TrashImage", e);
            } finally {
                // The stream is closed whether or not the decoder was built.
                try {
                    is.close();
                } catch (IOException e) {
                    Log.w("TrashImage", e);
                }
            }
        }
        return result;
    }

    @Override
    public final Object run(CancelSignal signal) {
        return decodeRegion();
    }

}
