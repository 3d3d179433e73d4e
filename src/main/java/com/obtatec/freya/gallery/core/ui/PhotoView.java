package com.obtatec.freya.gallery.core.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.PhotoBackgroundConfig;
import com.obtatec.freya.gallery.core.app.PhotoModel;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.util.GestureEvent;
import com.obtatec.freya.gallery.core.util.GestureListener;

/**
 * Full-screen photo component: the model's current item fitted to the view (turned by its
 * rotation) with its neighbours beside it. A horizontal drag moves the strip and, when released
 * past a third of the width or flung, makes the neighbour current (model.setCurrentPhoto); the
 * strip then settles. A GIF plays through its GifContainer, which also takes the touches on it (a
 * pinch zooms it, a double tap zooms in or out). Unless read-only, flinging the current item up
 * hides it (listener.onDeleteItem); a fling down within UNDO_TIMEOUT brings it back, else it is
 * deleted for good. Video items show their thumbnail with a play mark. In film mode the pictures
 * are drawn smaller, so the neighbours show. Used under the root view's lock.
 */
public class PhotoView extends ContentView {
    /** Gap between neighbouring pictures on the strip, in pixels. */
    private static final int GAP = 32;
    private static final float FILM_SCALE = 0.7F;
    private static final long SETTLE_DURATION = 220;
    private static final long UNDO_TIMEOUT = 3000;
    /** Fling speed (pixels per second) that counts as a swipe or a delete fling. */
    private static final float MIN_FLING_VELOCITY = 600;

    public PhotoViewListener listener;

    private final GalleryActivity activity;
    private final boolean readOnly;
    private final int backgroundColor;
    private final GestureDetector gestureDetector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DecelerateInterpolator interpolator = new DecelerateInterpolator(1.5F);
    private final GestureEvent gestureEvent = new GestureEvent();
    private PhotoModel model;
    private boolean filmMode;
    private boolean resumed;

    /** Offset of the strip in pixels: positive moves the pictures right (towards the previous). */
    private float dragOffset;
    private float settleFrom;
    /** Frame time the settle animation started; -1 when it runs from the next frame, -2 when none. */
    private long settleStart = -2;

    private boolean scrolling;
    private boolean pinching;
    private boolean gifZoomed;
    private float flingVelocityX;
    private boolean pendingDelete;
    private BitmapTexture playIcon;

    private final Runnable commitDelete = new Runnable() {
        @Override
        public void run() {
            activity.uiHandler.lock();
            try {
                commitPendingDelete();
            } finally {
                activity.uiHandler.unlock();
            }
        }
    };

    /**
     * @param readOnly true turns off the fling-up delete
     */
    public PhotoView(GalleryActivity activity, boolean readOnly) {
        this.activity = activity;
        this.readOnly = readOnly;
        backgroundColor = PhotoBackgroundConfig.getInstance(activity).backgroundColor;
        gestureDetector = new GestureDetector(activity, new GestureHandler());
    }

    public void setModel(PhotoModel model) {
        this.model = model;
        invalidate();
    }

    /** Film mode draws the pictures smaller, with their neighbours in view. */
    public void setFilmMode(boolean filmMode) {
        if (this.filmMode != filmMode) {
            this.filmMode = filmMode;
            invalidate();
        }
    }

    public void resume() {
        resumed = true;
        invalidate();
    }

    /** Ends gestures and animations; a hidden item is deleted for good. */
    public void pause() {
        resumed = false;
        scrolling = false;
        pinching = false;
        dragOffset = 0;
        settleStart = -2;
        handler.removeCallbacks(commitDelete);
        commitPendingDelete();
    }

    private void commitPendingDelete() {
        if (pendingDelete) {
            pendingDelete = false;
            if (listener != null) {
                listener.onCommitDelete();
            }
        }
    }

    @Override
    protected void render(GLCanvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        canvas.drawTexture(0, 0, width, height, backgroundColor);
        if (model == null || width <= 0 || height <= 0) {
            return;
        }
        final boolean settling = stepSettle();
        for (int offset = -1; offset <= 1; offset++) {
            drawItem(canvas, offset, width, height);
        }
        if (settling) {
            invalidate();
        }
    }

    /** Moves dragOffset on towards 0; true while the settle animation runs. */
    private boolean stepSettle() {
        if (settleStart == -2) {
            return false;
        }
        final long now = AnimationTime.currentTime;
        if (settleStart == -1) {
            settleStart = now;
        }
        final float progress = Math.min(1.0F, (now - settleStart) / (float) SETTLE_DURATION);
        dragOffset = settleFrom * (1.0F - interpolator.getInterpolation(progress));
        if (progress >= 1.0F) {
            dragOffset = 0;
            settleStart = -2;
            if (listener != null) {
                listener.onPictureCentered();
            }
            return false;
        }
        return true;
    }

    private void drawItem(GLCanvas canvas, int offset, int width, int height) {
        final MediaItem item = model.getMediaItem(offset);
        if (item == null) {
            return;
        }
        final GifContainer gif = model.getGifContainer(offset);
        final BitmapTexture still = gif == null ? model.getScreenNail(offset) : null;
        if (gif == null && still == null) {
            return;
        }
        final int rotation = gif == null ? ((item.getRotation() % 360) + 360) % 360 : 0;
        float imageWidth = gif != null ? gif.getWidth() : still.getWidth();
        float imageHeight = gif != null ? gif.getHeight() : still.getHeight();
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // Turned by 90 or 270 degrees the picture is fitted with its sides swapped.
        final boolean sideways = rotation % 180 != 0;
        final float fitWidth = sideways ? imageHeight : imageWidth;
        final float fitHeight = sideways ? imageWidth : imageHeight;
        float scale = Math.min(width / fitWidth, height / fitHeight);
        if (filmMode) {
            scale *= FILM_SCALE;
        }
        final float drawWidth = imageWidth * scale;
        final float drawHeight = imageHeight * scale;
        final float centerX = width / 2.0F + offset * (width * (filmMode ? FILM_SCALE : 1.0F) + GAP)
                + dragOffset;
        final float centerY = height / 2.0F;
        if (centerX + Math.max(drawWidth, drawHeight) / 2 < 0
                || centerX - Math.max(drawWidth, drawHeight) / 2 > width) {
            return;
        }
        canvas.save(2);
        canvas.translate(centerX, centerY);
        if (rotation != 0) {
            canvas.rotate(rotation);
        }
        if (gif != null) {
            gif.draw(canvas, -drawWidth / 2, -drawHeight / 2, drawWidth, drawHeight);
        } else {
            final int left = Math.round(-drawWidth / 2);
            final int top = Math.round(-drawHeight / 2);
            still.draw(canvas, left, top, Math.round(drawWidth), Math.round(drawHeight));
        }
        canvas.restore();
        if (item.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO) {
            final BitmapTexture icon = getPlayIcon();
            canvas.save(2);
            canvas.translate(centerX - icon.getWidth() / 2.0F, centerY - icon.getHeight() / 2.0F);
            icon.draw(canvas, 0, 0);
            canvas.restore();
        }
    }

    /** The play mark drawn over video thumbnails: a light triangle in a dark disc. */
    private BitmapTexture getPlayIcon() {
        if (playIcon == null) {
            final int size = Math.max(48, Math.min(getWidth(), getHeight()) / 6);
            final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(bitmap);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.argb(128, 0, 0, 0));
            c.drawCircle(size / 2.0F, size / 2.0F, size / 2.0F, paint);
            paint.setColor(Color.WHITE);
            final Path triangle = new Path();
            triangle.moveTo(size * 0.38F, size * 0.28F);
            triangle.lineTo(size * 0.74F, size * 0.5F);
            triangle.lineTo(size * 0.38F, size * 0.72F);
            triangle.close();
            c.drawPath(triangle, paint);
            playIcon = new BitmapTexture(bitmap);
        }
        return playIcon;
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        if (model == null) {
            return false;
        }
        final GifContainer gif = model.getGifContainer(0);
        final GestureListener gifGestures = gif == null ? null : gif.gestureListener;
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                scrolling = false;
                flingVelocityX = 0;
                if (settleStart != -2) {
                    // The finger catches the strip where it is.
                    settleStart = -2;
                }
                if (gifGestures != null) {
                    gifGestures.pause();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    fillGestureEvent(event);
                    gestureEvent.startSpan = gestureEvent.span;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && gifGestures != null) {
                    fillGestureEvent(event);
                    if (gifGestures.onScroll(gestureEvent)) {
                        setGifZoomed(gif.controller.scale > 1.0F);
                        invalidate();
                    }
                }
                break;
            default:
                break;
        }
        if (!pinching) {
            // Taps, double taps, drags and flings; a zoomed GIF takes no drags (see onScroll).
            gestureDetector.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (gifGestures != null) {
                fillGestureEvent(event);
                setGifZoomed(gifGestures.onFling(gestureEvent));
            }
            onUp();
            pinching = false;
        }
        return true;
    }

    private void fillGestureEvent(MotionEvent event) {
        final int count = Math.min(2, event.getPointerCount());
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        gestureEvent.x = x / count;
        gestureEvent.y = y / count;
        if (count == 2) {
            final float dx = event.getX(0) - event.getX(1);
            final float dy = event.getY(0) - event.getY(1);
            gestureEvent.span = (float) Math.sqrt(dx * dx + dy * dy);
        } else {
            gestureEvent.span = 0;
            gestureEvent.startSpan = 0;
        }
    }

    private void setGifZoomed(boolean zoomed) {
        if (gifZoomed != zoomed) {
            gifZoomed = zoomed;
            if (listener != null) {
                listener.onFullScreenChanged(zoomed);
            }
        }
    }

    /** The finger left: move to the neighbour the drag or fling points at, then settle. */
    private void onUp() {
        if (!scrolling && dragOffset == 0) {
            return;
        }
        scrolling = false;
        final int width = getWidth();
        int direction = 0;
        if (flingVelocityX <= -MIN_FLING_VELOCITY && dragOffset <= 0
                || flingVelocityX == 0 && dragOffset < -width / 3.0F) {
            direction = 1;
        } else if (flingVelocityX >= MIN_FLING_VELOCITY && dragOffset >= 0
                || flingVelocityX == 0 && dragOffset > width / 3.0F) {
            direction = -1;
        }
        if (direction != 0) {
            final MediaItem next = model.getMediaItem(direction);
            if (next != null) {
                commitPendingDelete();
                model.setCurrentPhoto(next.path);
                // The picture stays where the finger left it; only the strip's origin moved.
                dragOffset += direction * (width * (filmMode ? FILM_SCALE : 1.0F) + GAP);
                if (listener != null) {
                    listener.onSlide(direction);
                }
            }
        }
        settleFrom = dragOffset;
        settleStart = -1;
        invalidate();
    }

    private void deleteCurrent() {
        final MediaItem item = model.getMediaItem(0);
        if (item == null || listener == null) {
            return;
        }
        commitPendingDelete();
        pendingDelete = true;
        listener.onDeleteItem(item.path, 0);
        handler.removeCallbacks(commitDelete);
        handler.postDelayed(commitDelete, UNDO_TIMEOUT);
        invalidate();
    }

    private void undoDelete() {
        pendingDelete = false;
        handler.removeCallbacks(commitDelete);
        if (listener != null) {
            listener.onUndoDelete();
        }
        invalidate();
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (listener != null && !scrolling) {
                listener.onSingleTapUp((int) e.getX(), (int) e.getY());
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                listener.onTapCancelled();
            }
            final GifContainer gif = model.getGifContainer(0);
            if (gif != null) {
                // Zooms a fitted GIF in two times at the tap, a zoomed one back out.
                final GifController controller = gif.controller;
                controller.pause();
                controller.scale(e.getX(), e.getY(), controller.scale > 1.0F ? 1.0F / controller.scale : 2.0F);
                setGifZoomed(controller.fling(e.getX(), e.getY()));
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (pinching || gifZoomed) {
                return false;
            }
            if (!scrolling && Math.abs(distanceX) < Math.abs(distanceY)) {
                // Mostly vertical: left to the fling (delete and undo).
                return false;
            }
            scrolling = true;
            float offset = dragOffset - distanceX;
            // Past the first or the last item the strip follows the finger only a third.
            if (offset > 0 && model.getMediaItem(-1) == null
                    || offset < 0 && model.getMediaItem(1) == null) {
                offset = dragOffset - distanceX / 3.0F;
            }
            dragOffset = offset;
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!scrolling && Math.abs(velocityY) > 2 * Math.abs(velocityX)
                    && Math.abs(velocityY) >= MIN_FLING_VELOCITY && !readOnly) {
                if (velocityY < 0) {
                    deleteCurrent();
                } else if (pendingDelete) {
                    undoDelete();
                }
                return true;
            }
            if (Math.abs(velocityX) >= MIN_FLING_VELOCITY) {
                flingVelocityX = velocityX;
            }
            return true;
        }
    }
}
