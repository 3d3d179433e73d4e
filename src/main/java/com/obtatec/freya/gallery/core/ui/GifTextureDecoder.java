/*
 * Double-buffers a GIF: two ARGB bitmaps of the GIF's size serve as the front frame being shown
 * and the back frame to be filled next. Each decodeFrame call advances the GifDecoder, copies its
 * frame into the given buffer's bitmap, records the delay and queues a new BitmapTexture with the
 * uploader. The constructor fills the front buffer and then the back one, so they hold consecutive
 * frames. lock guards the back frame against release while a background FrameDecodeTask decodes
 * into it.
 */
package com.obtatec.freya.gallery.core.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.obtatec.freya.gallery.core.gif.FormatException;
import com.obtatec.freya.gallery.core.gif.GifDecoder;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.gl.TextureUploader;
import com.obtatec.freya.gallery.core.util.ThreadPool;

public final class GifTextureDecoder {

    Object lock = new Object();
    ThreadPool threadPool;

    public GifTextureDecoder(ThreadPool threadPool, GifDecoder decoder, TextureUploader uploader) {
        this.threadPool = threadPool;
        gifDecoder = decoder;
        this.uploader = uploader;

        final int width = gifDecoder.getWidth();
        final int height = gifDecoder.getHeight();

        frontFrame = new GifFrame();
        frontFrame.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        backFrame = new GifFrame();
        backFrame.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Errors here are only logged, which can leave a frame without a texture; GifTexture and
        // GifFrameAnimator skip drawing in that case.
        try {
            decodeFrame(frontFrame);
            decodeFrame(backFrame);
        } catch (final Exception e) {
            Log.d("GifTextureDecoder", "initialize", e);
        }
    }

    public GifFrame frontFrame;
    public GifFrame backFrame;

    public TextureUploader uploader;

    final GifDecoder gifDecoder;

    public final void release() {
        if (frontFrame != null) {
            frontFrame.release();
            frontFrame = null;
        }

        // Only the back frame is freed under the lock, because a FrameDecodeTask may be decoding
        // into it at the same moment.
        synchronized (lock) {
            if (backFrame != null) {
                backFrame.release();
                backFrame = null;
            }
        }

        gifDecoder.recycle();
    }

    final void decodeFrame(GifFrame frame) throws FormatException {
        gifDecoder.advance();
        final Bitmap originalFrame = gifDecoder.getNextFrame();
        final Bitmap bitmap = frame.bitmap;
        final Canvas canvas = new Canvas(bitmap);
        // Copies the decoded pixels into the frame's own preallocated bitmap, placed at the
        // origin.
        canvas.drawBitmap(originalFrame, 0f, 0f, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        frame.delay = gifDecoder.getNextDelay();

        // use a default delay when the frame reports none
        if (frame.delay == 0) {
            // A delay of 0 becomes 100; any other value, including a negative one, is kept as it
            // is.
            frame.delay = 100;
        }

        // The texture wraps the frame's bitmap and is only queued for upload, so it may not be
        // ready on the first draw, which GifTexture checks with isReady.
        final BitmapTexture bitmapTexture = new BitmapTexture(frame.bitmap);
        uploader.add(bitmapTexture);
        frame.texture = bitmapTexture;
    }
}
