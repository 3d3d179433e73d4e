/*
 * Lays out a grid of equal square slots, draws only the rows that meet the viewport, and turns
 * touches into taps, long presses, range drags, scrolls and flings. onLayout takes the column
 * count, slot size, gap and left padding for the current width and passes the slot size to the
 * renderer. render pulls the slot count each frame, advances any fling, tells the renderer the
 * visible index range and draws each slot moved into its rectangle. scrollLimit depends on slot
 * count, columns, slot height, footer height and view height, so each of these updates it. A slot
 * asked for by makeSlotVisible before layout or loading waits in pendingVisibleIndex.
 */
package com.obtatec.freya.gallery.core.ui;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.LayoutConfig;
import com.obtatec.freya.gallery.core.app.SlotInfo;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.util.Assertions;

/**
 * Scrollable grid of square slots laid out from a LayoutConfig (columns, gap, top padding), drawn
 * by its slot renderer. While the renderer has no slots the empty view is shown instead: it gets
 * the size, the touches and the frames, and setLoading switches it between its loading label and
 * its empty message. Touches on slots go to the SlotGestureListener; drags scroll, flings run
 * through a ScrollController, and after a long press dragging selects ranges. The view tells the
 * listener its scroll position and limit (for a GroupListener) and takes positions back as a
 * ScrollCallback. Used under the root's lock.
 */
public class SlotView extends ContentView implements ScrollCallback {
    /**
     * Milliseconds of the opening zoom, measured against AnimationTime.currentTime; the grid grows
     * from 0.6 of its size to full size in that time.
     */
    private static final long OPEN_DURATION = 250;
    private static final float OPEN_START_SCALE = 0.6f;

    /**
     * May be null; every call to it checks first.
     */
    public SlotGestureListener listener;

    private final GalleryActivity activity;
    private final LayoutConfig config;
    private final GalleryHost host;
    private final GestureHandler emptyView;
    private final ScrollController scroller;
    private final GestureDetector gestureDetector;
    /**
     * Null means no slots, so the empty view is shown.
     */
    private AbstractSlotRenderer renderer;

    private int slotCount;
    /**
     * Starts at 1 because getItemRect and updateScrollLimit divide by it, and they can run before
     * the first layout.
     */
    private int columns = 1;
    private int slotWidth;
    private int slotHeight;
    private int slotGap;
    private int leftPadding;
    private int footerHeight;
    private int scrollLimit;
    /**
     * Slot that makeSlotVisible could not show yet; onLayout and updateSlotCount retry it, and -1
     * means none.
     */
    private int pendingVisibleIndex = -1;

    private CenterPoint centerPoint;
    /**
     * Below zero means the zoom has not begun; its first frame stamps the start time.
     */
    private long openStart = -1;
    /**
     * Reused every frame so the zoom allocates nothing while drawing.
     */
    private final float[] openMatrix = new float[16];

    /** Touch state of the current gesture. */
    private int downIndex = -1;
    /**
     * Makes onUp reach the listener at most once per gesture, whether a scroll, a long press or
     * the final up ends the press.
     */
    private boolean pressReleased;
    private boolean longPressed;
    /**
     * Inclusive slots already reported during a long-press drag, both -1 outside one.
     */
    private int rangeStart = -1;
    private int rangeEnd = -1;

    public SlotView(GalleryActivity activity, LayoutConfig config, GalleryHost host,
            GestureHandler emptyView) {
        this.activity = activity;
        this.config = config;
        this.host = host;
        this.emptyView = emptyView;
        scroller = new ScrollController(activity);
        gestureDetector = new GestureDetector(activity, new GestureListener());
        gestureDetector.setIsLongpressEnabled(true);
    }

    /** The renderer that draws the slots and says how many there are. */
    public void setSlotRenderer(AbstractSlotRenderer renderer) {
        this.renderer = renderer;
        // The renderer gets the current slot size at once, since onLayout may already have run.
        if (renderer != null) {
            renderer.onSlotSizeChanged(slotWidth, slotHeight);
        }
        reload();
    }

    /** The page opens with a short zoom out of this point. */
    public void setCenterPoint(CenterPoint point) {
        centerPoint = point;
        // The next frame starts the zoom from the beginning.
        openStart = -1;
    }

    /** Space kept free below the last row (for a footer bar over the grid). */
    public void setFooterHeight(int height) {
        footerHeight = Math.max(0, height);
        updateScrollLimit();
        invalidate();
    }

    /**
     * True while the data loads: an empty grid shows the loading label; false shows the empty
     * message and takes up the loaded count.
     */
    public void setLoading(boolean loading) {
        if (emptyView != null) {
            emptyView.setEnabled(loading);
        }
        if (!loading) {
            reload();
        }
        invalidate();
    }

    /** Takes up the renderer's slot count again and redraws. */
    public void reload() {
        updateSlotCount();
        invalidate();
    }

    /** Scrolls as little as needed to show the slot whole (once the view is laid out). */
    public void makeSlotVisible(int index) {
        // A slot beyond the current count waits too, and is shown once updateSlotCount sees enough
        // slots.
        if (getHeight() <= 0 || slotHeight <= 0 || index < 0 || index >= slotCount) {
            pendingVisibleIndex = index;
            return;
        }
        pendingVisibleIndex = -1;
        Rect rect = getItemRect(index);
        int y = scrollY;
        // Example: slots 100 high, gap 4, no top padding, 3 columns, slot 5 is row 1 (top 104,
        // bottom 204); with a view 150 high at scroll 0 the bottom branch gives 204+4-150 = 58.
        if (rect.top - slotGap < y) {
            y = rect.top - slotGap;
        } else if (rect.bottom + slotGap + footerHeight > y + getHeight()) {
            y = rect.bottom + slotGap + footerHeight - getHeight();
        }
        setScroll(y);
    }

    /** The slot's rectangle in the grid's content (not scrolled). */
    public Rect getItemRect(int index) {
        // Example: 3 columns, index 7 gives column 1 and row 2, so left = leftPadding + slotWidth
        // + slotGap.
        int col = index % columns;
        int row = index / columns;
        int left = leftPadding + col * (slotWidth + slotGap);
        int top = config.paddingTop + row * (slotHeight + slotGap);
        return new Rect(left, top, left + slotWidth, top + slotHeight);
    }

    @Override
    public void setScrollPosition(int position) {
        // Stops a running fling, so it does not move the grid away from the position the scroll
        // bar asked for.
        scroller.forceStop();
        setScroll(position);
    }

    private void setScroll(int y) {
        int clamped = Assertions.clamp(y, 0, scrollLimit);
        if (clamped != scrollY) {
            scrollY = clamped;
            invalidate();
        }
        // The listener is told even when the clamped value did not change.
        notifyScroll();
    }

    private void notifyScroll() {
        if (listener != null) {
            listener.onVisibleRangeChanged(scrollY, scrollLimit);
        }
    }

    private void updateSlotCount() {
        int count = renderer == null ? 0 : renderer.getSlotCount();
        if (count != slotCount) {
            slotCount = count;
            updateScrollLimit();
        }
        if (pendingVisibleIndex >= 0 && pendingVisibleIndex < slotCount) {
            makeSlotVisible(pendingVisibleIndex);
        }
    }

    private void updateScrollLimit() {
        // Rounds up: 7 slots in 3 columns need 3 rows. Example: top padding 10, slots 100, gap 4,
        // no footer, view 200 high: content = 10 + 312 + 4 = 326, limit 126.
        int rows = (slotCount + columns - 1) / columns;
        int content = config.paddingTop + rows * (slotHeight + slotGap) + slotGap + footerHeight;
        int limit = Math.max(0, content - getHeight());
        scrollLimit = limit;
        // Pulls the scroll back when the content shrank or the view grew.
        if (scrollY > limit) {
            scrollY = limit;
        }
        notifyScroll();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // At zero width the earlier slot layout stays.
        if (width > 0) {
            SlotInfo info = config.getSlotInfo(activity, width);
            columns = Math.max(1, info.columns);
            slotWidth = info.slotWidth;
            // Slots are square: the height takes the width.
            slotHeight = info.slotWidth;
            slotGap = info.slotGap;
            leftPadding = info.leftPadding;
        }
        if (emptyView != null) {
            // The empty view is sized even while slots exist, so it is ready when the grid
            // empties.
            emptyView.onSize(width, height);
        }
        if (renderer != null) {
            renderer.onSlotSizeChanged(slotWidth, slotHeight);
        }
        updateScrollLimit();
        if (pendingVisibleIndex >= 0) {
            makeSlotVisible(pendingVisibleIndex);
        }
    }

    /** Index of the slot at the point (view coordinates), or -1 between or outside slots. */
    private int getSlotIndexAt(float x, float y) {
        if (slotWidth <= 0 || slotHeight <= 0) {
            return -1;
        }
        int px = Math.round(x) - leftPadding;
        // Turns the touch into content coordinates by adding the scroll and removing the top
        // padding.
        int py = Math.round(y) + scrollY - config.paddingTop;
        // Checked before dividing: integer division rounds toward zero, so a point just left of or
        // above the grid would otherwise fall into column or row 0.
        if (px < 0 || py < 0) {
            return -1;
        }
        int col = px / (slotWidth + slotGap);
        int row = py / (slotHeight + slotGap);
        // Points in the gaps miss. Example: slots 100 wide, gap 4, no padding: x 103 is in the
        // first gap (103 % 104 ≥ 100), x 210 is in column 2.
        if (col >= columns || px % (slotWidth + slotGap) >= slotWidth
                || py % (slotHeight + slotGap) >= slotHeight) {
            return -1;
        }
        int index = row * columns + col;
        return index < slotCount ? index : -1;
    }

    @Override
    protected void render(GLCanvas canvas) {
        // Pulled each frame, so a change in the renderer's count shows without a reload.
        updateSlotCount();
        if (slotCount == 0 || renderer == null) {
            if (emptyView != null) {
                emptyView.onDrawFrame(canvas);
            }
            return;
        }
        boolean more = false;
        if (scroller.computeScrollOffset()) {
            // The fling position is clamped as well, and the listener hears only real changes.
            int y = Assertions.clamp(scroller.getPosition(), 0, scrollLimit);
            if (y != scrollY) {
                scrollY = y;
                notifyScroll();
            }
            // Keeps frames coming until the fling ends.
            more = true;
        }

        int width = getWidth();
        int height = getHeight();
        int rowHeight = slotHeight + slotGap;
        // Max(1, …) avoids dividing by zero before layout. Example: scroll 250, top padding 10,
        // row height 104, view 300: rows 2 to 5 are drawn, partly visible ones included.
        int firstRow = Math.max(0, (scrollY - config.paddingTop) / Math.max(1, rowHeight));
        int lastRow = Math.max(0, (scrollY + height - config.paddingTop) / Math.max(1, rowHeight));
        int start = Math.min(slotCount, firstRow * columns);
        int end = Math.min(slotCount, (lastRow + 1) * columns);
        renderer.setActiveRange(start, end);

        // The zoom and the scroll shift are undone by the restore below, so they do not affect
        // later drawing.
        canvas.save(3);
        more |= applyOpenAnimation(canvas, width, height);
        canvas.translate(-scrollX, -scrollY);
        for (int i = start; i < end; i++) {
            Rect rect = getItemRect(i);
            // Each slot is drawn with its top-left corner at the origin and then shifted back.
            canvas.translate(rect.left, rect.top);
            int flags = renderer.renderSlot(canvas, i, rect.width(), rect.height());
            canvas.translate(-rect.left, -rect.top);
            // Any slot still animating keeps frames coming.
            more |= (flags & AbstractSlotRenderer.FLAG_ANIMATING) != 0;
        }
        canvas.restore();
        if (more) {
            invalidate();
        }
    }

    /** The zoom out of the centre point, with a fade in; true while it runs. */
    private boolean applyOpenAnimation(GLCanvas canvas, int width, int height) {
        if (centerPoint == null) {
            return false;
        }
        long now = AnimationTime.currentTime;
        if (openStart < 0) {
            openStart = now;
        }
        // Example: 125 ms in, t is 0.5, giving scale 0.8 and alpha 0.5.
        float t = (now - openStart) / (float) OPEN_DURATION;
        if (t >= 1f) {
            // Once the zoom is over the point is dropped, so later frames skip this.
            centerPoint = null;
            return false;
        }
        // Keeps t from going negative.
        t = Math.max(0f, t);
        float scale = OPEN_START_SCALE + (1f - OPEN_START_SCALE) * t;
        float cx = Assertions.clamp(centerPoint.getX(), 0, width);
        float cy = Assertions.clamp(centerPoint.getY(), 0, height);
        float[] m = openMatrix;
        for (int i = 0; i < 16; i++) {
            m[i] = 0f;
        }
        m[0] = scale;
        m[5] = scale;
        m[10] = 1f;
        m[15] = 1f;
        // Shifting by c(1 − scale) keeps the centre point in place: c·scale + c(1 − scale) = c.
        m[12] = cx * (1f - scale);
        m[13] = cy * (1f - scale);
        canvas.multiplyMatrix(m, 0);
        canvas.multiplyAlpha(t);
        return true;
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        // An empty grid passes touches to the empty view and still takes the gesture.
        if (slotCount == 0) {
            if (emptyView != null) {
                emptyView.onTouch(event);
            }
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A down stops any fling and resets the gesture; downIndex is -1 off the slots.
            scroller.forceStop();
            longPressed = false;
            pressReleased = false;
            rangeStart = rangeEnd = -1;
            downIndex = getSlotIndexAt(event.getX(), event.getY());
            if (listener != null) {
                listener.onDown(downIndex);
            }
        }
        // After a long press, moves grow the selected range before the detector sees them.
        if (longPressed && action == MotionEvent.ACTION_MOVE) {
            extendRange(getSlotIndexAt(event.getX(), event.getY()));
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The up counts as cancelled after a long press or a cancel; releasePress does nothing
            // if a scroll or the long press already released the press.
            releasePress(longPressed || action == MotionEvent.ACTION_CANCEL);
            longPressed = false;
            invalidate();
        }
        return true;
    }

    private void releasePress(boolean cancelled) {
        if (pressReleased) {
            return;
        }
        pressReleased = true;
        if (listener != null) {
            listener.onUp(cancelled);
        }
    }

    /** After a long press the finger reached index: the slots it newly covers are reported. */
    private void extendRange(int index) {
        if (index < 0 || rangeStart < 0 || listener == null) {
            return;
        }
        // Only the part newly covered is reported, and moving back never shrinks the range.
        // Example: long press on 5, move to 8 reports 6..8, back to 6 reports nothing, then 3
        // reports 3..4.
        if (index > rangeEnd) {
            int from = rangeEnd + 1;
            rangeEnd = index;
            listener.onRangeSelected(from, index);
        } else if (index < rangeStart) {
            int to = rangeStart - 1;
            rangeStart = index;
            listener.onRangeSelected(index, to);
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The lift that ends a long press is not a tap.
            if (longPressed) {
                return false;
            }
            int index = getSlotIndexAt(e.getX(), e.getY());
            if (index >= 0 && listener != null) {
                listener.onSingleTapUp(index);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Posted by the detector's handler: outside the touch dispatch, so take the lock.
            UiHandler root = activity.uiHandler;
            root.lock();
            try {
                int index = getSlotIndexAt(e.getX(), e.getY());
                if (index < 0) {
                    return;
                }
                // From now on, moves extend the range, and scrolls and flings are ignored.
                longPressed = true;
                rangeStart = rangeEnd = index;
                if (listener != null) {
                    listener.onLongTap(index);
                }
                // The press ends as cancelled here, so the final up does not report it again.
                releasePress(true);
                invalidate();
            } finally {
                root.unlock();
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            if (longPressed) {
                return false;
            }
            // Dragging cancels the press; dy is the finger's upward travel since the last event,
            // so moving up scrolls toward higher positions.
            releasePress(true);
            setScroll(scrollY + Math.round(dy));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            if (longPressed) {
                return false;
            }
            // The listener gets the first claim on a fling; the velocities are cut to whole
            // numbers.
            if (listener != null && listener.onFling((int) vy, (int) vx)) {
                return true;
            }
            // With nothing to scroll no fling starts. The velocity is negated because an upward
            // swipe, with negative vy, should move toward larger positions. Overflow 0 means no
            // overshoot.
            if (scrollLimit > 0) {
                scroller.fling(scrollY, Math.round(-vy), scrollLimit, 0);
                invalidate();
            }
            return true;
        }
    }
}
