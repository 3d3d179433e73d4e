package com.obtatec.freya.gallery.core.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.gif.GifDecoder;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.gl.TextureUploader;
import com.obtatec.freya.gallery.core.util.FutureListener;
import com.obtatec.freya.gallery.core.util.GestureListener;
import com.obtatec.freya.gallery.core.util.PlaybackCallback;
import com.obtatec.freya.gallery.core.util.TaskFuture;
import com.obtatec.freya.gallery.core.util.ThreadPool;

/**
 * Plays an animated GIF in a PhotoView. It holds the GIF as a GifTexture (two frame buffers: the
 * front one is drawn while a FrameDecodeTask fills the back one on the thread pool) and swaps them
 * when the front frame's delay has passed, as frames are drawn. What it plays is reported through
 * its PlaybackCallback and the touches on it arrive through its GestureListener; both adapters
 * hand them to the controller, which holds the playback and zoom state.
 * Made on any thread; drawn and released on the main thread under the root view's lock.
 */
public final class GifContainer {
    /** The state the adapters drive. */
    public final GifController controller = new GifController();
    /** Gestures made on the GIF: a touch pauses it, a pinch zooms it. */
    public final GestureListener gestureListener = new GestureCallbackAdapter(this, (byte) 0);
    /** Where playback events go. */
    final PlaybackCallback playback = new ParentCallbackAdapter(this, (byte) 0);

    private final GifTexture texture;
    private final GifTextureDecoder decoder;
    private final ThreadPool threadPool;
    private final UiHandler root;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int frameCount;
    private final Runnable renderRequest = new Runnable() {
        @Override
        public void run() {
            root.requestRender();
        }
    };
    private final FutureListener decodeListener = new FutureListener() {
        @Override
        public void onFutureDone(TaskFuture future) {
            backReady = !future.isCancelled();
            root.requestRender();
        }
    };

    /** Frame time at which the front frame has been shown long enough; -1 before the first draw. */
    private long nextFrameTime = -1;
    /** The back frame holds the next frame. The first two are decoded by the texture itself. */
    private volatile boolean backReady = true;
    private TaskFuture decodeFuture;

    /**
     * Decodes the first two frames at once (the caller's thread).
     *
     * @param decoder a decoder that has read the GIF
     */
    public GifContainer(GalleryActivity activity, GifDecoder decoder) {
        root = activity.uiHandler;
        threadPool = activity.getThreadPool();
        frameCount = decoder.getFrameCount();
        texture = new GifTexture(threadPool, decoder, new TextureUploader(root));
        this.decoder = texture.decoder;
        playback.setFrame(0);
        playback.setDelay(this.decoder.frontFrame.delay);
    }

    public int getWidth() {
        return texture.getWidth();
    }

    public int getHeight() {
        return texture.getHeight();
    }

    /**
     * Draws the frame due at the current frame time stretched onto the rectangle, zoomed as the
     * controller says, and asks for a frame when the next one is due.
     */
    public void draw(GLCanvas canvas, float left, float top, float width, float height) {
        if (controller.stopped) {
            return;
        }
        step(AnimationTime.currentTime);
        final GifController c = controller;
        if (c.scale != 1.0F) {
            left = c.focusX + (left - c.focusX) * c.scale;
            top = c.focusY + (top - c.focusY) * c.scale;
            width *= c.scale;
            height *= c.scale;
        }
        canvas.drawTexture(left, top, width, height, texture);
    }

    /** Swaps in the next frame when the front one's time is over and the next one is decoded. */
    private void step(long now) {
        if (controller.stopped || frameCount <= 1 || decoder.frontFrame == null) {
            return;
        }
        if (nextFrameTime < 0 || controller.paused) {
            // Time starts (again) with this frame; a paused GIF shows its frame on.
            nextFrameTime = now + decoder.frontFrame.delay;
        } else if (now >= nextFrameTime && backReady) {
            synchronized (decoder.lock) {
                final GifFrame shown = decoder.frontFrame;
                decoder.frontFrame = decoder.backFrame;
                decoder.backFrame = shown;
            }
            final int frame = (controller.frame + 1) % frameCount;
            playback.setFrame(frame);
            playback.setDelay(decoder.frontFrame.delay);
            if (frame == 0) {
                playback.setLoopCount(controller.loopCount + 1);
            }
            // A late frame does not make the following ones hurry.
            nextFrameTime = Math.max(nextFrameTime + decoder.frontFrame.delay, now);
            backReady = false;
            decodeFuture = threadPool.submit(new FrameDecodeTask(decoder), decodeListener);
        }
        if (!controller.paused) {
            handler.removeCallbacks(renderRequest);
            final long delay = Math.max(0, nextFrameTime - now);
            handler.postAtTime(renderRequest, SystemClock.uptimeMillis() + delay);
        }
    }

    /** Ends playback and frees the frames and the decoder; nothing is drawn afterwards. */
    public void release() {
        if (controller.stopped) {
            return;
        }
        playback.stop();
        handler.removeCallbacks(renderRequest);
        if (decodeFuture != null) {
            decodeFuture.cancel();
            decodeFuture = null;
        }
        texture.release();
    }
}
