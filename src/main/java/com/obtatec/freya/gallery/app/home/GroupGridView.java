/*
 * Draws a scrollable, GL-rendered grid of item slots grouped under title headers, with an overlay
 * region drawn above the content. Touches go to onTouchEvent, which sends them to the empty-state
 * handler, to the GestureDetector and scroller, or, after a long press in selection mode, to drag
 * selection. Drag selection reports slot ranges to selector and auto-scrolls near the top and
 * bottom edges. Every scroll change passes through scrollTo and setScrollOffset, which clamp the
 * offset, recompute the visible item and header windows held in layout, and notify itemDrawer,
 * headerDrawer and listener. Nothing but the empty view is drawn until onVisibleItemsChanged
 * supplies non-empty section data.
 */
package com.obtatec.freya.gallery.app.home;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.HeadConfig;
import com.obtatec.freya.gallery.core.app.StoryConfig;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.GestureHandler;
import com.obtatec.freya.gallery.core.ui.GroupListener;
import com.obtatec.freya.gallery.core.ui.ScrollCallback;
import com.obtatec.freya.gallery.core.ui.ScrollController;
import com.obtatec.freya.gallery.app.story.data.RangeListener;
import com.obtatec.freya.gallery.app.story.geo.AutoPlayer;
import com.obtatec.freya.gallery.app.story.geo.GestureTracker;
import com.obtatec.freya.gallery.app.story.geo.PositionTracker;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.app.story.window.ItemDrawer;
import com.obtatec.freya.gallery.app.story.window.LayoutCallback;

import java.util.ArrayList;

public final class GroupGridView extends ContentView implements RangeListener, ScrollCallback {
    private final GridGestureHandler gestureHandler;
    private final GestureDetector gestureDetector;
    private final GestureHandler emptyView;
    /**
     * Scratch rectangle reused by ensureItemVisible and render so no Rect is allocated per slot;
     * its contents hold only until the next getSlotRect call.
     */
    private final Rect itemRect = new Rect();
    final SlotLayout layout = new SlotLayout(this);
    final ScrollController scroller;
    private GestureTracker slopDetector;

    final GalleryHost selectionManager;
    ItemDrawer itemDrawer;
    GroupListener listener;
    GridEventListener selector;
    PositionTracker selectionTracker;
    LayoutCallback headerDrawer;
    /**
     * GroupInfo entries; render indexes it by header index, and the layout math maps a GroupInfo
     * back to its header index with indexOf.
     */
    ArrayList groups = new ArrayList();
    int columns;

    /**
     * Set when a long press starts drag selection; while it is true, onTouchEvent sends events to
     * handleTouchSelect instead of the gesture path, and the next ACTION_DOWN clears it.
     */
    boolean longPressed;
    boolean swipeLocked;
    /**
     * True while autoScroller is running edgeScroll; handleGestureTouch also reads it on release.
     */
    boolean autoScrolling = false;
    boolean hasMoved = false;
    /**
     * Two-int buffer shared by selectRange, handleTouchSelect and onTouchEvent; values are read
     * out of it before selectRange overwrites it, because its arguments are passed by value.
     */
    private int[] scratchPair = new int[2];
    private AutoPlayer autoScroller;
    private DelayedScrollTask edgeScroll;
    /**
     * Heights in pixels of the top and bottom edge zones that start auto-scrolling during drag
     * selection.
     */
    private int topScrollZone;
    private int bottomScrollZone;
    GalleryActivity activity;
    GroupInfo group;
    PanoramaRenderer overlay;
    /**
     * Slot index that render skips when drawing; it starts at -1.
     */
    int dragIndex = -1;
    /** Width the overlay was last sized to. */
    private int overlayWidth;
    /**
     * Height of the overlay region, taken from HeadConfig; this is separate from
     * layout.scrollLimit, which bounds the content scroll.
     */
    int scrollLimit;
    int titleHeight;
    int itemHeight;
    int cellHeight;

    /**
     * Turns two tracked positions into an ascending range that leaves out startPosition. For
     * example (3, 7) gives 4..7 and (7, 3) gives 3..6. Nothing is reported when endPosition is -1
     * or the two positions are equal.
     */
    private void selectRange(final int startPosition, final int endPosition) {
        if (endPosition == -1 || startPosition == endPosition) {
            return;
        }
        final int[] range = scratchPair;
        range[0] = startPosition;
        range[1] = endPosition;
        if (range[0] < range[1]) {
            range[0] = range[0] + 1;
        } else if (range[0] > range[1]) {
            final int temp = range[0];
            range[0] = range[1];
            range[1] = temp - 1;
        }
        notifySelection(range[0], range[1]);
    }

    /**
     * Gets this view's offset inside caller, takes the slot's content rectangle and shifts it by
     * that offset minus the current scroll, which yields the slot's bounds in caller's
     * coordinates. The Rects are allocated fresh on each call, so the caller owns the result.
     */
    public final Rect getItemBounds(int index, ContentView caller) {
        Rect offset = new Rect();
        caller.getBoundsOf(this, offset);
        Rect bounds = layout.getSlotRect(index, new Rect());
        bounds.offset(offset.left - scrollX, offset.top - scrollY);
        return bounds;
    }

    /**
     * Sends an ACTION_CANCEL copy of the event through the gesture path, so the GestureDetector
     * and handleGestureTouch end the current gesture without the caller's event being altered; the
     * copy is recycled afterwards.
     */
    final void cancelTouch(MotionEvent source) {
        MotionEvent event = MotionEvent.obtain(source);
        event.setAction(MotionEvent.ACTION_CANCEL);
        handleGestureTouch(event);
        event.recycle();
        return;
    }

    private void notifyScrollState(int offset) {
        if (listener != null) {
            listener.onScrollStateChanged(offset);
        }
    }

    /**
     * Adds the delta to scrollY and allows overscroll of spaceSize beyond either end of
     * 0..scrollLimit. Example: scrollY 100, delta -250, spaceSize 52 gives -150, which is below
     * -52, so the result is clamped to -52 and the scroller is resynced. Values inside
     * -52..limit+52 pass through unchanged and leave the scroller alone.
     */
    final void scrollByDelta(int scrollPosStart, int scrollLimit, int spaceSize) {
        int scrollDelta = scrollPosStart + scrollY;
        int minLimit = 0 - spaceSize;
        int maxLimit = scrollLimit + spaceSize;
        boolean scrollByBackground = true;
        int backgroundLevel = scrollDelta;
        if (scrollDelta <= maxLimit) {
            if (scrollDelta < minLimit) {
                backgroundLevel = minLimit;
            } else {
                backgroundLevel = scrollDelta;
                scrollByBackground = false;
            }
        } else {
            backgroundLevel = maxLimit;
        }
        scrollTo(backgroundLevel, scrollByBackground);
    }

    /**
     * scrollY keeps the raw value, which may lie outside the content range, while setScrollOffset
     * clamps its own copy. When a fling is running and the value was clamped, the scroller is
     * moved to the clamped position so the fling continues from the edge.
     */
    private void scrollTo(int x, boolean scrollByBackground) {
        scrollY = x;
        if (scrollByBackground && !scroller.flinger.isFinished()) {
            scroller.setPosition(x, layout.scrollLimit);
        }
        setScrollOffset(x, false);
        invalidate();
    }

    /**
     * Clips the range to the visible window, so only drawn slots are reported. With visible
     * 10..30, a range of 5..40 becomes 10..29.
     */
    private void notifySelection(int start, int end) {
        int mStart1 = layout.visibleStart;
        int mEnd1 = layout.visibleEnd;
        int mStart = (start < mStart1 ? mStart1 : start);
        int mEnd = (end >= mEnd1 ? mEnd1 - 1 : end);
        selector.onSwipeRange(mStart, mEnd);
    }

    private void stopAutoScroll() {
        if (autoScrolling) {
            autoScrolling = false;
            autoScroller.stop();
        }
    }

    public GroupGridView(final GalleryActivity activity, final GalleryHost selectionManager, final GestureHandler emptyViewIn) {
        this.activity = activity;
        this.selectionManager = selectionManager;

        StoryConfig config = StoryConfig.getInstance(activity);
        titleHeight = config.titleStyle.titleHeight;
        layout.layoutProvider = config;
        layout.slotOffset = config.groupGap;

        gestureHandler = new GridGestureHandler(this, (byte) 0);
        gestureDetector = new GestureDetector(activity, gestureHandler);
        scroller = new ScrollController(activity);
        emptyView = emptyViewIn;
        Resources res = activity.getResources();
        float density = res.getDisplayMetrics().density;
        // 52 dp in pixels; at density 3.0 this is 156.
        itemHeight = (int)(52.0f * density);
        cellHeight = itemHeight;

        ViewConfiguration viewConfiguration = ViewConfiguration.get(activity);
        slopDetector = new GestureTracker(viewConfiguration.getScaledTouchSlop());
        selectionTracker = new PositionTracker();
        autoScroller = new AutoPlayer(activity);
        edgeScroll = new DelayedScrollTask(this, (byte) 0);
        topScrollZone = res.getDimensionPixelSize(R.dimen.slide_auto_select_top_region);
        bottomScrollZone = res.getDimensionPixelSize(R.dimen.slide_auto_select_bottom_region);
        scrollLimit = HeadConfig.getInstance(activity).contentHeight;
    }

    /**
     * Drag-selection handler. Events above the view's top only stop auto-scroll and return false;
     * all other events return true. ACTION_DOWN clears longPressed and anchors the tracker at the
     * slot under the finger. ACTION_MOVE re-reports the current and previous ranges whenever
     * updatePosition returns true, then starts or stops edge auto-scrolling.
     */
    private boolean handleTouchSelect(MotionEvent event) {
        boolean result = false;
        float x = event.getX();
        float y = event.getY();
        if (y < 0) {
            stopAutoScroll();
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    longPressed = false;
                    int slotIndex = layout.getSlotIndexAt(x, y, false);
                    if (slotIndex != -1) {
                        selectionTracker.setPosition(slotIndex);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    slotIndex = layout.getSlotIndexAt(x, y, true);
                    if (slotIndex != -1) {
                        if (selectionTracker.updatePosition(slotIndex)) {
                            final int[] range = scratchPair;
                            selectionTracker.readPositions(range);
                            selectRange(range[0], range[1]);
                            selectionTracker.readLastPositions(range);
                            selectRange(range[0], range[1]);
                        }
                        // The step is one eighth of the slot width, negative in the top zone; with
                        // slotWidth 240 it is ±30. A running auto-scroll keeps its step, because
                        // leaving both zones always stops it before the step can be set again.
                        int autoScrollDelta;
                        int upperBound = topScrollZone;
                        int lowerBound = getHeight() - bottomScrollZone;
                        if (y > 0 && y < upperBound) {
                            autoScrollDelta = -layout.slotWidth / 8;
                        } else if (y > lowerBound) {
                            autoScrollDelta = layout.slotWidth / 8;
                        } else {
                            stopAutoScroll();
                            break;
                        }
                        if (!autoScrolling) {
                            autoScrolling = true;
                            edgeScroll.scrollPosition = autoScrollDelta;
                            autoScroller.start(edgeScroll);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopAutoScroll();
                    break;
                default:
                    break;
            }
            result = true;
        }
        return result;
    }

    /**
     * Clamps y to 0..layout.scrollLimit and rebuilds the windows only when the clamped value
     * changed or forceRender is set. startBuffer and endBuffer each hold [item index, group
     * index]. Both are zeroed first, so missing data gives 0..0 windows. listener receives the
     * position on every call.
     */
    private void setScrollOffset(int y, boolean forceRender) {
        int maxScrollOffset = layout.scrollLimit;
        int nowScrollOffset = Assertions.clamp(y, 0, maxScrollOffset);
        SlotLayout param = layout;
        if (forceRender || param.scrollOffset != nowScrollOffset) {
            param.scrollOffset = nowScrollOffset;
            int targetY = param.scrollOffset;
            int[] range = param.startBuffer;
            param.startBuffer[1] = 0;
            range[0]  = 0;
            getVisibleSlotRange(param, targetY, param.startBuffer);
            int[] range2 = param.endBuffer;
            param.endBuffer[1] = 0;
            range2[0] = 0;
            int[] endBuffer = param.endBuffer;
            int endY = targetY + param.viewHeight;
            // End of the visible range: a partially shown row counts as visible, capped at the group's size
            if (param.host.groups != null && param.sectionSets != null && param.sectionSets.size() != 0
                    && param.host.groups.size() != 0) {
                final int groupHead = param.host.titleHeight;
                final int itemGap = param.slotHeight;
                final int leftGap = param.slotSpacing;
                final int colSum = param.columnCount;
                GroupInfo info = param.findGroupAt(endY);
                // The header end is exclusive, one past the group under the bottom edge.
                int groupEnd = param.host.groups.indexOf(info) + 1;
                int totalOffsetY = endY - (groupHead + info.titleStartY);
                int itemEnd;
                // The bottom edge is still within this group's title, so the window ends at the
                // group's first item.
                if (totalOffsetY <= 0) {
                    itemEnd = info.countToThisGroup;
                } else {
                    // Rounds up to whole rows. Example: row pitch 200+10, 3 columns, offset 421
                    // gives (421+209)/210 = 3 rows, so 9 items, capped at childSize.
                    int rowItems = (totalOffsetY + itemGap + leftGap - 1) / (itemGap + leftGap) * colSum;
                    itemEnd = (rowItems > info.childSize ? info.childSize : rowItems) + info.countToThisGroup;
                }
                endBuffer[0] = itemEnd;
                endBuffer[1] = groupEnd;
            }
            int startIndex = param.startBuffer[1];
            int endIndex = param.endBuffer[1];
            int oldStart;
            int oldEnd;
            int pivotIndex;
            // The header window is capped at layout.groupCount, and an empty or inverted window
            // becomes 0..0. headerDrawer hears only of changes.
            if (startIndex != param.visibleTitleStart || endIndex != param.visibleTitleEnd) {
                oldStart = param.groupCount;
                if (endIndex > oldStart) {
                    endIndex = oldStart;
                }
                if (startIndex < endIndex) {
                    param.visibleTitleStart = startIndex;
                    param.visibleTitleEnd = endIndex;
                } else {
                    oldEnd = 0;
                    param.visibleTitleEnd = oldEnd;
                    param.visibleTitleStart = oldEnd;
                }
                if (param.host.headerDrawer != null) {
                    param.host.headerDrawer.onRangeChanged(param.visibleTitleStart,param.visibleTitleEnd);
                }
            }
            startIndex = param.startBuffer[0];
            endIndex = param.endBuffer[0];
            // The same rules apply to the item window, capped at layout.slotCount.
            if (startIndex != param.visibleStart || endIndex != param.visibleEnd) {
                pivotIndex = param.slotCount;
                if (endIndex > pivotIndex) {
                    endIndex = pivotIndex;
                }
                if (startIndex < endIndex) {
                    param.visibleStart = startIndex;
                    param.visibleEnd = endIndex;
                } else {
                    pivotIndex = 0;
                    param.visibleEnd = pivotIndex;
                    param.visibleStart = pivotIndex;
                }
                if (param.host.itemDrawer != null) {
                    param.host.itemDrawer.setActiveWindow(param.visibleStart,param.visibleEnd);
                }
            }
        }
        if (listener != null) {
            listener.setPosition(nowScrollOffset,maxScrollOffset,false);
        }
    }

    /**
     * Finds the first visible item and header for the top edge targetY and writes them to
     * centerLine as [item, group]; centerLine is left unchanged when there is no data. Rows fully
     * scrolled past are skipped by rounding down: an offset of 421 with a pitch of 210 and 3
     * columns gives 2 rows, so the start is countToThisGroup + 6.
     */
    private void getVisibleSlotRange(SlotLayout slotLayout,int  targetY,int centerLine[]) {
        if (slotLayout.host.groups != null && slotLayout.sectionSets != null && slotLayout.sectionSets.size() != 0) {
            final int countSize = slotLayout.host.groups.size();
            if (countSize != 0 ) {
                int itemStart;

                final int groupHead = slotLayout.host.titleHeight;
                final int itemGap =  slotLayout.slotHeight ;
                final int  leftGap = slotLayout.slotSpacing;
                final int colSum = slotLayout.columnCount;
                GroupInfo info = slotLayout.findGroupAt(targetY);
                int groupIndex = slotLayout.host.groups.indexOf(info);
                int mIndexSystemStart = groupIndex;

                int groupStart = groupHead + info.titleStartY;
                int totalOffsetY = targetY - groupStart;
                if (totalOffsetY <= 0) {
                    itemStart = info.countToThisGroup;
                } else {
                    // Once the top edge has passed this group's title, that title leaves the
                    // header window; the start is capped at the group count.
                    mIndexSystemStart = Math.min(groupIndex + 1, countSize);
                    int newItemCount = totalOffsetY / (( itemGap + leftGap))* colSum;
                    itemStart = info.countToThisGroup + newItemCount;
                }
                centerLine[0] = itemStart;
                centerLine[1] = mIndexSystemStart;
            }
        }
        return;
    }

    /**
     * Keeps the overlay sized to the view: the overlay may be set after the grid was laid out.
     */
    private void prepareOverlay() {
        if (overlayWidth != getWidth()) {
            overlayWidth = getWidth();
            overlay.setViewSize(overlayWidth, scrollLimit);
        }
    }

    /**
     * Stores the column count, recomputes the scroll limit and moves the scroller to the current
     * scrollY within the new limit.
     */
    public final void setColumns(int numbers) {
        columns = numbers;
        layout.updateScrollLimit();
        scroller.setPosition(scrollY, layout.scrollLimit);
        invalidate();
    }

    @Override
    public final void addComponent(ContentView entry) {
        // The grid takes no child views; this always throws.
        throw new  UnsupportedOperationException();
    }

    @Override
    protected final void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
        if (changeSize) {
            final int mWidth = right - left;
            final int mHeight = bottom - top;
            final int wd = layout.viewWidth;
            final int ht = layout.viewHeight;
            if (mWidth != wd || mHeight != ht) {
                if (overlay != null) {
                    overlay.setViewSize(mWidth, scrollLimit);
                }
                int centerSide = (layout.visibleStart + layout.visibleEnd) / 2;
                layout.viewWidth = mWidth;
                layout.viewHeight = mHeight;
                layout.updateScrollLimit();
                layout.updateLayout();
                emptyView.onSize(mWidth, mHeight);
                ensureItemVisible(centerSide);
            }
        }
        return;
    }

    /**
     * Returns false and does nothing until the view has a size. Otherwise it scrolls by the least
     * amount that puts the slot below the title band plus slotOffset and above the bottom edge.
     * Example: slot top 500, scrollY 480, titleHeight 48, slotOffset 8 gives top2 20, which is
     * less than 56, so targetY becomes 444. It then forces a window rebuild and applies the
     * clamped scroll.
     */
    public final boolean ensureItemVisible(int indexHistory) {
        boolean result;
        if (layout.viewWidth > 0 && layout.viewHeight > 0) {
            result = true;
        } else {
            result = false;
        }
        if (result) {
            Rect targetRange1 = layout.getSlotRect(indexHistory, itemRect);
            int targetY = scrollY;
            int top = targetRange1.top;
            int bottom = targetRange1.bottom;
            int top2 = top - targetY;
            int bottom2 = bottom - targetY;
            int border = titleHeight;
            int viewRange = layout.slotOffset;
            int vewOffset = viewRange + border;
            int viewHeight = getHeight();
            if (top2 < vewOffset) {
                targetY -= vewOffset - top2;
            } else if (bottom2 > viewHeight) {
                targetY += bottom2 - viewHeight;
            }
            setScrollOffset(targetY, true);
            scrollToOffset(targetY);
            result = true;
        }
        return result;
    }

    @Override
    protected final boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if (isEmpty()) {
            emptyView.onTouch(event);
        } else {
            int gestureType = StoryUtils.handleGesture(slopDetector, event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                handleTouchSelect(event);
            }
            if (!longPressed && selectionManager.inSelectionMode && 1 == gestureType) {
                int index = layout.getSlotIndexAt(event.getX(), event.getY(), false);
                if (index != -1) {
                    longPressed = true;
                    cancelTouch(event);
                    if (gestureHandler != null) {
                        gestureHandler.releasePress(false);
                    }
                    if (selectionTracker.updatePosition(index)) {
                        final int[] range = scratchPair;
                        selectionTracker.readLastPositions(range);
                        // The start slot is included, whichever way the finger has moved.
                        notifySelection(Math.min(range[0], range[1]), Math.max(range[0], range[1]));
                    }
                }

            }
            if (!longPressed) {
                result = handleGestureTouch(event);
            } else {
                handleTouchSelect(event);
            }
        }
        return result;
    }

    public final void setEnabled(boolean enabled) {
        emptyView.setEnabled(enabled);
        invalidate();
    }

    /**
     * Empty until onVisibleItemsChanged stores a non-empty section list.
     */
    final boolean isEmpty() {
        boolean result = true;
        if(layout.sectionSets != null && layout.sectionSets.size() != 0) {
            result = false;
        }
        return result;
    }

    @Override
    protected final void render(GLCanvas gl) {
        if (isEmpty()) {
            emptyView.onDrawFrame(gl);
        } else if (itemDrawer != null) {
            itemDrawer.prepareDrawing();
            // While a fling runs, the scroller's new position is applied as a delta, with
            // overscroll of up to itemHeight.
            if (scroller.computeScrollOffset()) {
                int currentPosition = scrollY;
                int currentPosition2 = scroller.getPosition();
                scrollByDelta(currentPosition2 - currentPosition,layout.scrollLimit,itemHeight);
            }
            gl.translate((float) -scrollX, (float) -scrollY);
            // The overlay is drawn only while scrollY is within its height. When overscrolled
            // above the top, it is shifted down by the overscroll and stretched by the same
            // amount: scrollY -30 with a height of 600 draws 630 tall, pinned to the screen top.
            if (scrollY <= scrollLimit) {
                PanoramaRenderer panoramaRenderer = overlay;
                int scrollY_backup = scrollY;
                prepareOverlay();
                int viewBound = scrollLimit;
                if (scrollY_backup < 0) {
                    gl.translate(0, (float)scrollY_backup);
                    panoramaRenderer.drawMain(gl, viewBound - scrollY_backup);
                    panoramaRenderer.drawSide(gl, viewBound - scrollY_backup);
                    gl.translate(0, (float)-scrollY_backup);
                } else {
                    panoramaRenderer.drawMain(gl, viewBound);
                    panoramaRenderer.drawSide(gl, viewBound);
                }
            }

            // Slots are drawn from last to first. A renderSlot flag with bit value 2 marks a slot
            // still animating, which schedules another frame.
            int dragedIndex = dragIndex;
            boolean isAnimate = false;
            int i = layout.visibleEnd - 1;
            while (i >= layout.visibleStart) {
                if (dragedIndex != i) {
                    Rect rect = layout.getSlotRect(i, itemRect);
                    gl.translate((float) rect.left, (float) rect.top);
                    int flag = itemDrawer.renderSlot(gl, i, rect.right - rect.left, rect.bottom - rect.top);
                    gl.translate((float) -rect.left, (float) -rect.top);
                    isAnimate = isAnimate | ((flag & 2) != 0);
                }
                i--;
            }
            // Headers are drawn after the slots so they appear on top; each is a full-width band
            // of titleHeight at its group's titleStartY.
            i = layout.visibleTitleEnd - 1;
            while (i >= layout.visibleTitleStart) {
                Assertions.assertTrue(i < groups.size());
                GroupInfo group = (GroupInfo) groups.get(i);
                SlotLayout l = layout;
                Rect rect = itemRect;
                int top = group.titleStartY;

                rect.set(0, top, l.viewWidth, l.host.titleHeight + top);
                int mWidth = rect.right - rect.left;
                int mHeight = rect.bottom - rect.top;
                gl.translate((float) rect.left, (float) rect.top);
                headerDrawer.drawTitle(gl, i, mWidth, mHeight);
                gl.translate((float) -rect.left, (float) -rect.top);
                i--;
            }
            gl.translate((float) scrollX, (float) scrollY);
            if (isAnimate) {
                invalidate();
            }
            // On every frame, reports 0 once the overlay is scrolled past and 1 otherwise.
            if (scrollY > scrollLimit) {
                notifyScrollState(0);
            } else {
                notifyScrollState(1);
            }
        }
    }

    @Override
    public final void setScrollPosition(int postDelayed) {
       scrollToOffset(postDelayed);
    }

    private void scrollToOffset(int postDelayed) {
        int scrollPosition = Assertions.clamp(postDelayed, 0, layout.scrollLimit);
        scrollTo(scrollPosition,false);
    }

    @Override
    public final void onVisibleItemsChanged(ArrayList albums, int slotCount, int groupCount) {
        if (itemDrawer != null) {
            itemDrawer.setSlotCount(slotCount);
        }
        if (headerDrawer != null) {
            headerDrawer.onItemCountChanged(groupCount);
        }

        layout.sectionSets = albums;
        layout.slotCount = slotCount;
        layout.groupCount = groupCount;
        layout.updateLayout();
        if (layout.viewWidth != 0 && layout.viewHeight != 0) {
            int renderOffset = scrollY;
            setScrollOffset(renderOffset,true);
            scrollToOffset(renderOffset);
        }
    }

    /**
     * Every event reaches the GestureDetector first. ACTION_DOWN records in swipeLocked whether a
     * fling was running and then stops it. On release, if auto-scroll ran without any movement,
     * the scroller is resynced to scrollY. Always returns true.
     */
    private boolean handleGestureTouch(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        boolean forceResult = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swipeLocked = !scroller.flinger.isFinished() ? true : false;
                scroller.forceStop();
                break;
            case MotionEvent.ACTION_CANCEL:
                selector.onPressReleased(false);
            // ACTION_CANCEL falls through to here after releasing the press, so both cases reset
            // the auto-scroll and movement flags.
            case MotionEvent.ACTION_UP:
                if (autoScrolling && !hasMoved) {
                    scroller.setPosition(scrollY, layout.scrollLimit);
                }
                autoScrolling = false;
                hasMoved = false;
                invalidate();
                break;
        }
        return forceResult;
    }
}
