/*
 * Pages horizontally between HomePage views drawn as side-by-side children of a GL content view.
 * Every touch first feeds a two-finger detector; a two-finger gesture suspends paging, and a long
 * downward swipe reports onScrollEnd. Single-finger moves are classified once as horizontal paging
 * or not, and paging drags move scrollX directly, then fling or snap to a page on release.
 * animateToPage fills the SnapScroller, render advances it each frame through the easing
 * interpolator, and when it ends a PagerHandler message tells pages to enter or leave.
 */
package com.obtatec.freya.gallery.app.home;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

import com.obtatec.freya.gallery.app.story.geo.GestureTracker;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.gesture.TwoFingerGestureDetector;
import com.obtatec.freya.gallery.core.gesture.TwoFingerGestureListener;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.AnimationTime;
import com.obtatec.freya.gallery.core.ui.ContentView;

import java.util.ArrayList;

public final class HomePager extends ContentView
        implements TwoFingerGestureListener {

    /**
     * Told the target page as each snap starts and told of long downward two-finger swipes; it may
     * stay null because every call is guarded.
     */
    PagerListener listener;
    /**
     * Entry i is the page whose view is component i, because addPage appends to both together;
     * currentPage indexes this list.
     */
    ArrayList pages;
    /**
     * Decides once per gesture whether the first resolved move is a horizontal paging drag.
     */
    private final GestureTracker dragDetector;
    /**
     * Supplies x deltas during a paging drag; it is restarted at the first paging event.
     */
    private final GestureTracker scrollTracker;
    private int touchSlop;
    private TwoFingerGestureDetector pinchDetector;
    private SnapScroller scroller;
    private PagerTouchState touchState;
    /**
     * 1500 dp/s in pixels, the default velocity for snaps and programmatic moves and the lowest
     * speed used when sizing a duration.
     */
    protected int flingVelocity;
    /**
     * Downward two-finger travel of 150 dp needed before onScrollEnd fires.
     */
    private float dragThreshold;
    private Handler handler;
    /**
     * scrollX at the last visibility pass, so render recomputes child visibility only after
     * scrolling has moved.
     */
    private int lastScrollOffset;
    private int maxScrollOffset;
    /**
     * Target page, set when an animation starts rather than when it settles.
     */
    private int currentPage;
    // 0: undecided, 1: horizontal paging drag, 2: not a paging gesture
    private int gestureState;
    /**
     * Non-null only during a paging drag, and recycled on release.
     */
    private VelocityTracker velocityTracker;
    private static final Interpolator interpolator = new EaseOutQuartInterpolator();

    public HomePager(GalleryActivity context) {
        gestureState = 0;
        pages = new ArrayList();
        touchState = PagerTouchState.NONE;
        float density = context.getResources().getDisplayMetrics().density;
        flingVelocity = (int) (1500F * density);
        dragThreshold = density * 150F;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragDetector = new GestureTracker(touchSlop);
        scrollTracker = new GestureTracker(touchSlop);
        // Starts idle until animateToPage configures it.
        scroller = new SnapScroller(this, (byte) 0);
        pinchDetector = new TwoFingerGestureDetector(this);
        handler = new PagerHandler(this, context.uiHandler);
    }

    /**
     * Sets currentPage and tells the listener first, then reports the page at once if already
     * aligned, or else sizes a snap animation. With density 3 (flingVelocity 4500), width 1080,
     * scrollX 540 and page 1: distance 540, ratio 0.5, sine 0, travel 540, speed 4500, duration
     * round(0.12 * 1000) * 4 = 480 ms, which is under the cap.
     */
    private void animateToPage(int page, int velocity) {
        currentPage = page;
        if (listener != null) {
            listener.onPageSelected(page);
        }
        if (scrollX == getWidth() * page) {
            notifyPageChanged();
            return;
        }
        int distance = getWidth() * page - scrollX;
        int halfWidth = getWidth() / 2;
        // Fraction of a whole page still to cover, capped at 1. The sine curve turns it into a
        // travel that grows with distance and equals halfWidth at ratio 0.5.
        float ratio = Math.min(1.0F, Math.abs(distance) * 1.0F / (halfWidth * 2));
        float sine = (float) Math.sin((float) ((ratio - 0.5F) * 0.4712389167638204));
        float travel = sine * halfWidth + halfWidth;
        int absVelocity = Math.abs(velocity);
        // Releases slower than flingVelocity still use flingVelocity, so slow drags do not produce
        // long animations.
        int speed = Math.abs(Math.max(flingVelocity, absVelocity));
        int remaining = getWidth() * page - scrollX;
        int duration;
        if (speed > 0) {
            duration = Math.round(Math.abs(travel / speed) * 1000F) * 4;
        } else {
            float width = getWidth();
            duration = (int) ((Math.abs(remaining) / width + 1.0F) * 100F);
        }
        // Long or slow snaps never exceed 600 ms.
        int clampedDuration = Math.min(duration, 600);
        int start = scrollX;
        int end = getWidth() * page;
        SnapScroller snapscroller = scroller;
        snapscroller.start = start;
        snapscroller.end = end;
        snapscroller.delta = end - start;
        snapscroller.duration = clampedDuration;
        snapscroller.factor = 1.0F / (float) clampedDuration;
        // -1 means the start time is taken on the next frame
        snapscroller.startTime = -1L;
        invalidate();
    }

    /**
     * A positive delta (finger moving right) lowers scrollX, so it is refused on the first page. A
     * negative delta is refused on the last page, and zero always passes.
     */
    private boolean canScrollBy(int delta) {
        return (scrollX > 0 || delta <= 0) && (scrollX < (getComponentCount() - 1) * getWidth() || delta >= 0);
    }

    public final HomePage getCurrentPage() {
        return (HomePage) pages.get(currentPage);
    }

    /**
     * Deferred through the handler, where PagerHandler calls onEnter on page arg1 and onLeave on
     * the rest.
     */
    private void notifyPageChanged() {
        handler.sendMessage(handler.obtainMessage(1, currentPage, 0));
    }

    /**
     * Rounds to the nearest page: with width 1080, scrollX 1700 gives (1700 + 540) / 1080 = 2, and
     * scrollX 1600 gives 1.
     */
    private void snapToNearestPage() {
        int width = getWidth();
        int offset = scrollX;
        int halfWidth = width / 2;
        int velocity = flingVelocity;
        animateToPage((offset + halfWidth) / width, velocity);
    }

    /**
     * Halts any running snap where it stands, then animates from the current scrollX to the page
     * at flingVelocity; with no components nothing moves.
     */
    public final void goToPage(int page) {
        if (scroller.isRunning()) {
            scroller.startTime = -2L;
        }
        if (getComponentCount() == 0) {
            return;
        } else {
            animateToPage(page, flingVelocity);
            return;
        }
    }

    /**
     * Pages must be added in display order, because each view becomes the next component and is
     * laid out one width further right.
     */
    public final void addPage(HomePage homepage) {
        pages.add(homepage);
        addComponent(homepage.getView());
    }

    @Override
    public final void onTwoFingerGestureEnd(TwoFingerGestureDetector detector) {
        touchState = PagerTouchState.NONE;
        // two-finger swipe downwards beyond the threshold
        if (detector.currentY - detector.startY > dragThreshold && listener != null) {
            listener.onScrollEnd();
        }
    }

    @Override
    protected final void render(GLCanvas glcanvas) {
        long now = AnimationTime.currentTime;
        boolean animating = scroller.isRunning();
        if (animating) {
            SnapScroller snapscroller = scroller;
            // A -1 start time is stamped with this frame's time, so elapsed counts from the first
            // drawn frame.
            if (snapscroller.startTime != -2L) {
                if (snapscroller.startTime == -1L) {
                    snapscroller.startTime = now;
                }
                int elapsed = (int) (now - snapscroller.startTime);
                if (elapsed < snapscroller.duration) {
                    // elapsed * factor runs from 0 to 1 over the duration. For example, 240 ms of
                    // 480 gives 0.5, which the interpolator turns into 0.96875 of delta.
                    float progress = interpolator.getInterpolation(elapsed * snapscroller.factor);
                    int start = snapscroller.start;
                    snapscroller.current = start + Math.round(progress * snapscroller.delta);
                } else {
                    // The last frame lands exactly on end, goes idle, and reports the page so the
                    // handler can run onEnter and onLeave.
                    snapscroller.current = snapscroller.end;
                    snapscroller.startTime = -2L;

                    snapscroller.pager.notifyPageChanged();
                }
            }
            scrollX = scroller.current;
        }
        if (lastScrollOffset != scrollX) {
            lastScrollOffset = scrollX;
            int width = getWidth();
            // Shows only the children that overlap the viewport. With width 1080 and scrollX 1620,
            // firstVisible is 1 and the offset is unaligned, so pages 1 and 2 get 0 and the rest
            // get 1; an aligned scrollX shows a single page.
            int firstVisible = scrollX / width;
            int visibleCount;
            if (firstVisible * width == scrollX) {
                visibleCount = 1;
            } else {
                visibleCount = 2;
            }
            int endVisible = Math.min(getComponentCount(), firstVisible + visibleCount);
            int count = getComponentCount();
            for (int index = 0; index < count; index++) {
                getComponent(index).setVisibility(index >= firstVisible && index < endVisible ? 0 : 1);
            }
        }
        super.render(glcanvas);
        // Keeps drawing while the scroller was running at the start of this frame, including the
        // frame that finished it.
        if (animating) {
            invalidate();
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int count = getComponentCount();
        for (int index = 0; index < count; index++) {
            ContentView contentview = getComponent(index);
            contentview.layout(0, 0, width, height);
            contentview.scrollX = -index * width;
            if (index != currentPage) {
                contentview.setVisibility(1);
            }
        }

        maxScrollOffset = (count - 1) * width;
        int offset = currentPage * width;
        lastScrollOffset = offset;
        scrollX = offset;
    }

    @Override
    protected final boolean onTouchEvent(MotionEvent motionevent) {
        if (this.pages.size() == 0) {
            return false;
        }
        if (isCurrentPageBusy()) {
            return false;
        }
        TwoFingerGestureDetector detector = this.pinchDetector;
        // Feeds the two-finger detector by hand before any paging logic, whatever the gesture
        // state.
        switch (motionevent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                float x1 = motionevent.getX(0);
                float y1 = motionevent.getY(0);
                float x2 = motionevent.getX(1);
                float y2 = motionevent.getY(1);
                float x = Math.min(x1, x2);
                float y = Math.min(y1, y2);
                // Midpoint of the first two pointers, computed as min + |difference| / 2; for
                // example, x values 100 and 300 give 200.
                float newx = Math.abs(x1 - x2) / 2.0F + x;
                float newy = Math.abs(y1 - y2) / 2.0F + y;
                detector.startX = newx;
                detector.startY = newy;
                detector.currentX = newx;
                detector.currentY = newy;
                detector.state = 1;
                if (detector.listener != null) {
                    detector.listener.onTwoFingerGestureStart();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                detector.startX = 0.0F;
                detector.startY = 0.0F;
                detector.currentX = 0.0F;
                detector.currentY = 0.0F;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Lifting any finger ends an active two-finger gesture after one last update.
            case MotionEvent.ACTION_POINTER_UP:
                if (detector.state == 1) {
                    detector.update(motionevent);
                    if (detector.listener != null) {
                        detector.listener.onTwoFingerGestureEnd(detector);
                    }
                }
                detector.state = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (detector.state == 1) {
                    detector.update(motionevent);
                }
                break;
        }
        // Events are consumed without paging while a two-finger gesture is active.
        if (touchState == PagerTouchState.TWO_FINGER_SLIDE) {
            return true;
        }

        int action = motionevent.getAction();
        float touchX = motionevent.getX();
        float touchY = motionevent.getY();
        // A new touch halts any snap where it stands and restarts classification.
        if (action == MotionEvent.ACTION_DOWN) {
            if (scroller.isRunning()) {
                scroller.startTime = -2L;
            }
            gestureState = 0;
        }

        // Up or cancel before a direction is known, or a first resolved direction that is not
        // horizontal, marks the gesture as not paging. A horizontal direction that canScrollBy
        // allows marks a paging drag; until one of these happens the state stays 0.
        if (gestureState == 0) {
            int newGestureState = 0;
            switch (action) {
                default:
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    newGestureState = 2;
                    break;

                case MotionEvent.ACTION_DOWN:
                    dragDetector.onDown(touchX, touchY);
                    break;

                case MotionEvent.ACTION_MOVE:
                    int oldDirection = dragDetector.mode;
                    dragDetector.onMove(touchX, touchY);
                    dragDetector.resolveDirection();
                    int newDirection = dragDetector.mode;
                    if (oldDirection == 0 && newDirection != oldDirection) {
                        if (newDirection == 1 && canScrollBy((int) dragDetector.getDeltaX())) {
                            newGestureState = 1;
                        } else {
                            newGestureState = 2;
                        }
                    }
                    break;
            }

            gestureState = newGestureState;
            // A gesture judged not to be paging snaps to a page at once, because a halted snap may
            // have left scrollX between pages.
            if (gestureState == 2) {
                snapToNearestPage();
            }
        }

        // Events outside a paging drag are not consumed.
        if (gestureState != 1) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second, and the tracker is recycled before the page is
                // chosen.
                int velocity = 0;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(motionevent);
                    velocityTracker.computeCurrentVelocity(1000);
                    velocity = (int) velocityTracker.getXVelocity();
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                if (action != MotionEvent.ACTION_CANCEL) {
                    // Faster than 600 px/s rightwards goes back one page, and faster than 600 px/s
                    // leftwards goes forward one page, if such a page exists. Otherwise, and on
                    // cancel, the pager snaps to the nearest page.
                    if (velocity > 600 && currentPage > 0) {
                        animateToPage(currentPage - 1, velocity);
                        break;
                    }

                    if (velocity < -600 && currentPage < getComponentCount() - 1) {
                        animateToPage(currentPage + 1, velocity);
                        break;
                    }
                }

                snapToNearestPage();
                break;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The first paging event creates the tracker and restarts scrollTracker at this
                // point, so the drag counts from where paging was recognised.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    scrollTracker.onDown(touchX, touchY);
                }

                if (velocityTracker != null) {
                    velocityTracker.addMovement(motionevent);
                }
                scrollTracker.onMove(touchX, touchY);
                int delta = (int) scrollTracker.getDeltaX();

                // scrollX moves opposite to the finger and is clamped to 0..maxScrollOffset.
                if (canScrollBy(delta)) {
                    scrollX = scrollX - delta;
                    if (scrollX < 0) {
                        scrollX = 0;
                    }

                    if (scrollX > maxScrollOffset) {
                        scrollX = maxScrollOffset;
                    }

                    invalidate();
                }
                break;

            default:
                break;
        }

        return true;
    }


    public final HomePage getFirstPage() {
        return (HomePage) pages.get(0);
    }

    /**
     * Expects pages to be non-empty; onTouchEvent checks the size before calling this.
     */
    public final boolean isCurrentPageBusy() {
        return ((HomePage) pages.get(currentPage)).isTransitioning();
    }

    @Override
    public final void onTwoFingerGestureStart() {
        touchState = PagerTouchState.TWO_FINGER_SLIDE;
    }
}
