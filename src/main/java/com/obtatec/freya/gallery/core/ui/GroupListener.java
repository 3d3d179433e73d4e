/*
 * Draws a vertical scroll bar in GL: a track line, plus a thumb whose offset is position/limit of
 * the track's free length. setPosition stores the position and either moves the thumb at once or
 * starts a move that render plays out over MOVE_DURATION. onLayout recomputes the offset for the
 * new height. A drag on the bar moves the thumb and sends the matching position to slotView
 * through setScrollPosition.
 */
package com.obtatec.freya.gallery.core.ui;

import android.view.MotionEvent;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.ScrollBarConfig;
import com.obtatec.freya.gallery.core.gl.GLCanvas;

/**
 * Scroll bar beside a grid: a thin track line with a thumb whose place shows the grid's scroll
 * position (setPosition). Dragging the thumb scrolls the target (slotView). It is drawn only while
 * there is something to scroll and it is shown (onScrollStateChanged).
 */
public class GroupListener extends ContentView {
    /**
     * Milliseconds that render takes to move the thumb to a new target.
     */
    private static final long MOVE_DURATION = 150;

    /** What dragging the thumb scrolls. */
    public ScrollCallback slotView;

    private final ScrollBarConfig config;
    private int position;
    private int limit;
    private boolean shown = true;

    /** Thumb offset in the track, animated from animFrom to animTo. */
    private float thumbOffset;
    private float animFrom;
    private float animTo;
    /**
     * 0 means the thumb is at rest, -1 means the move starts at the next rendered frame, and any
     * other value is the frame time the move began.
     */
    private long animStart = -1;

    private boolean dragging;
    /**
     * Distance from the thumb's top to the finger, kept so the thumb does not jump under the
     * finger while dragged.
     */
    private float grabOffset;

    public GroupListener(GalleryActivity activity) {
        config = ScrollBarConfig.getInstance(activity);
    }

    /**
     * Places the thumb for the scroll position out of 0..limit; animate moves it there smoothly.
     */
    public void setPosition(int position, int limit, boolean animate) {
        this.position = position;
        this.limit = limit;
        float target = targetOffset();
        // While dragging, the finger owns the thumb, so incoming positions are applied at once.
        if (animate && !dragging) {
            animFrom = thumbOffset;
            animTo = target;
            animStart = -1;
        } else {
            thumbOffset = target;
            animFrom = animTo = target;
            // 0 stops any move still running in render.
            animStart = 0;
        }
        invalidate();
    }

    /** 0 hides the bar, 1 shows it. */
    public void onScrollStateChanged(int state) {
        boolean show = state != 0;
        if (show != shown) {
            shown = show;
            // Hiding ends a drag, so later MOVE events are no longer consumed.
            if (!show) {
                dragging = false;
            }
            invalidate();
        }
    }

    private int trackTop() {
        return config.trajectoryTopPadding;
    }

    private int trackHeight() {
        return Math.max(0, getHeight() - config.trajectoryTopPadding - config.trajectoryBottomPadding);
    }

    private int thumbHeight() {
        int track = trackHeight();
        // A sixth of the track, but at least eight line widths, and never taller than the track.
        // For example, a track of 600 with a line width of 4 gives max(100, 32) = 100.
        return Math.min(track, Math.max(track / 6, config.trajectoryLineWidth * 8));
    }

    private float targetOffset() {
        if (limit <= 0) {
            return 0;
        }
        // Clamping keeps the thumb inside the track for out-of-range positions. For example,
        // position 50 of 200 with track 600 and thumb 100 gives 0.25 * 500 = 125.
        float fraction = Math.max(0f, Math.min(1f, (float) position / limit));
        return fraction * (trackHeight() - thumbHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The height may have changed, so the thumb jumps to its place and any running move is
        // dropped.
        thumbOffset = animFrom = animTo = targetOffset();
    }

    @Override
    protected void render(GLCanvas canvas) {
        if (!shown || limit <= 0 || getHeight() <= 0) {
            return;
        }
        // Equal endpoints or animStart 0 mean there is nothing to animate.
        if (animStart != 0 && animFrom != animTo) {
            long now = AnimationTime.currentTime;
            if (animStart < 0) {
                animStart = now;
            }
            float t = Math.min(1f, (now - animStart) / (float) MOVE_DURATION);
            thumbOffset = animFrom + (animTo - animFrom) * t;
            if (t < 1f) {
                invalidate();
            } else {
                animStart = 0;
            }
        }
        int lineWidth = Math.max(1, config.trajectoryLineWidth);
        int x = config.scrollbarLeftPadding;
        canvas.drawTexture(x, trackTop(), lineWidth, trackHeight(), config.trajectoryLineColor);
        int thumbWidth = lineWidth * 3;
        // The thumb is three line widths wide, centred on the track line.
        canvas.drawTexture(x + lineWidth / 2 - thumbWidth / 2, trackTop() + Math.round(thumbOffset),
                thumbWidth, thumbHeight(), config.stressColor);
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (!shown || limit <= 0 || slotView == null) {
                    return false;
                }
                float y = event.getY() - trackTop();
                if (y >= thumbOffset && y <= thumbOffset + thumbHeight()) {
                    grabOffset = y - thumbOffset;
                } else {
                    // A touch outside the thumb centres the thumb on the finger.
                    grabOffset = thumbHeight() / 2f;
                }
                dragging = true;
                dragTo(y);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragTo(event.getY() - trackTop());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean was = dragging;
                dragging = false;
                return was;
            }
            default:
                return dragging;
        }
    }

    private void dragTo(float y) {
        int range = trackHeight() - thumbHeight();
        // When the thumb fills the track there is nothing to drag, and this also avoids dividing
        // by zero below.
        if (range <= 0) {
            return;
        }
        float offset = Math.max(0f, Math.min(range, y - grabOffset));
        thumbOffset = animFrom = animTo = offset;
        animStart = 0;
        // Maps the offset back to 0..limit. For example, offset 125 of range 500 with limit 200
        // gives 50.
        slotView.setScrollPosition(Math.round(offset / range * limit));
        invalidate();
    }
}
