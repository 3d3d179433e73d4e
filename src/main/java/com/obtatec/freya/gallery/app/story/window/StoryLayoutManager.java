package com.obtatec.freya.gallery.app.story.window;

import android.graphics.RectF;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.StoryConfig;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.GalleryHost;

/**
 * Draws the item slots of the story grid from the StorySlidingWindow: the thumbnail (cropped to
 * the slot) or the placeholder colour until it is decoded, the press highlight, and in selection
 * mode the selection marks. Used under the root's lock.
 */
public final class StoryLayoutManager implements ItemDrawer {
    private static final int PRESSED_COLOR = 0x55000000;
    private static final int SELECTED_TINT = 0x442E9BE6;
    private static final int MARK_COLOR = 0xFF2E9BE6;
    private static final int MARK_FRAME_COLOR = 0xCCFFFFFF;
    private static final int MARK_EMPTY_COLOR = 0x66000000;

    public final GalleryActivity activity;
    public StorySlidingWindow slidingWindow;
    final ContentView pageView;
    private final GalleryHost host;
    private final int slotGap;
    private final int placeholderColor;
    private int focusIndex = -1;
    private int slotCount;
    private int viewWidth;
    private int viewHeight;
    private final RectF source = new RectF();
    private final RectF target = new RectF();

    public StoryLayoutManager(GalleryActivity activity, ContentView pageView, GalleryHost host, int slotGap) {
        this.activity = activity;
        this.pageView = pageView;
        this.host = host;
        this.slotGap = slotGap;
        this.placeholderColor = StoryConfig.getInstance(activity).placeholderColor;
    }

    /** The slot being pressed (-1 for none) is drawn highlighted. */
    public void setFocusIndex(int index) {
        if (focusIndex != index) {
            focusIndex = index;
            pageView.invalidate();
        }
    }

    /** The press was released. */
    public void clearFocus() {
        setFocusIndex(-1);
    }

    /** Slots are width x height: thumbnails are decoded for that size. */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (slidingWindow != null) {
            slidingWindow.setThumbnailSize(width, height);
        }
    }

    @Override
    public void prepareDrawing() {
        if (slidingWindow != null && viewWidth > 0 && viewHeight > 0) {
            slidingWindow.setThumbnailSize(viewWidth, viewHeight);
        }
    }

    @Override
    public int renderSlot(GLCanvas canvas, int index, int width, int height) {
        canvas.drawTexture(0, 0, width, height, placeholderColor);
        StorySlidingWindow.Entry entry = slidingWindow == null ? null : slidingWindow.getSlot(index);
        if (entry != null && entry.texture != null) {
            drawCropped(canvas, entry.texture, width, height);
        }
        if (index == focusIndex) {
            canvas.drawTexture(0, 0, width, height, PRESSED_COLOR);
        }
        if (host != null && host.inSelectionMode && entry != null && entry.item != null) {
            drawSelection(canvas, host.isItemSelected(entry.item.path), width, height);
        }
        return 0;
    }

    /** Draws the texture filling the rectangle, cropping its middle to the rectangle's shape. */
    private void drawCropped(GLCanvas canvas, BitmapTexture texture, int width, int height) {
        float tw = texture.getWidth();
        float th = texture.getHeight();
        if (tw <= 0 || th <= 0) {
            return;
        }
        float scale = Math.max(width / tw, height / th);
        float sw = width / scale;
        float sh = height / scale;
        source.set((tw - sw) / 2, (th - sh) / 2, (tw + sw) / 2, (th + sh) / 2);
        target.set(0, 0, width, height);
        texture.draw(canvas, source, target);
    }

    /** Selection mode: a tint and a filled mark on selected slots, an empty mark on the others. */
    private void drawSelection(GLCanvas canvas, boolean selected, int width, int height) {
        int mark = Math.max(8, Math.min(width, height) / 6);
        int margin = Math.max(slotGap, mark / 3);
        int x = width - margin - mark;
        int frame = Math.max(1, mark / 8);
        if (selected) {
            canvas.drawTexture(0, 0, width, height, SELECTED_TINT);
        }
        canvas.drawTexture(x, margin, mark, mark, MARK_FRAME_COLOR);
        canvas.drawTexture(x + frame, margin + frame, mark - 2 * frame, mark - 2 * frame,
                selected ? MARK_COLOR : MARK_EMPTY_COLOR);
    }

    @Override
    public void setActiveWindow(int start, int end) {
        if (slidingWindow != null) {
            slidingWindow.setContentWindow(start, end);
        }
    }

    @Override
    public void setSlotCount(int total) {
        slotCount = total;
        if (focusIndex >= total) {
            focusIndex = -1;
        }
    }
}
