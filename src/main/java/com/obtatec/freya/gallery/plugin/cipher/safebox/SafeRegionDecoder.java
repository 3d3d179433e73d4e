/*
 * Job that builds a BitmapRegionDecoder from a safe item's stream. It returns null when the stream
 * is missing or construction throws, and it closes the stream after construction in either case.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import android.graphics.BitmapRegionDecoder;
import android.util.Log;

import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;

import java.io.IOException;
import java.io.InputStream;

final class SafeRegionDecoder implements Job {
    private SafeItem item;

    public SafeRegionDecoder(SafeItem safeItem) {
        item = safeItem;
    }

    private BitmapRegionDecoder createRegionDecoder() {
        BitmapRegionDecoder regionDecoder;
        InputStream inputStream = item.openStream();
        if (inputStream == null) {
            Log.d("SafeImage", "inputStream == null");
            regionDecoder = null;
        } else {
            try {
                // false means the decoder is not shareable.
                regionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
            } catch (Exception ex) {
                regionDecoder = null;
                Log.w("SafeImage", ex);
            } finally {
                // A failure to close is only logged, so it does not replace a decoder already
                // built.
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Log.w("SafeImage", ex);
                }
            }
        }
        return regionDecoder;
    }

    @Override
    public final Object run(CancelSignal cancelSignal) {
        return createRegionDecoder();
    }

}
