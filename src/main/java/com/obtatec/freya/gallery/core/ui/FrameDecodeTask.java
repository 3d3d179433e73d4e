/*
 * Background job that decodes the next GIF frame into the decoder's back frame, unless the job is
 * already cancelled. It holds the decoder's lock, so release cannot free the back frame while a
 * decode is running. Decoding failures are logged and swallowed, and the job returns null in every
 * case.
 */
package com.obtatec.freya.gallery.core.ui;

import android.util.Log;

import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;

final class FrameDecodeTask implements Job {

    final GifTextureDecoder decoder;

    FrameDecodeTask(GifTextureDecoder decoder) {
        this.decoder = decoder;
    }

    private Void decode(CancelSignal signal) {
        if (signal.isCancelled()) {
            return null;
        }

        synchronized (decoder.lock) {
            if (decoder.backFrame != null) {
                try {
                    decoder.decodeFrame(decoder.backFrame);
                } catch (Exception e) {
                    Log.d("gif", "decodeToFrame", e);
                }
            }
        }

        return null;
    }

    @Override
    public final Object run(CancelSignal signal) {
        return decode(signal);
    }
}
