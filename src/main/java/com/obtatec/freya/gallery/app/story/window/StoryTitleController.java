package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.StoryConfig;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.ContentView;

/**
 * Draws the title rows of the story grid (one per day group) from the StoryTitleSlidingWindow and
 * tells the window which rows are in view and how many there are. Used under the root's lock.
 */
public final class StoryTitleController implements LayoutCallback {
    public final GalleryActivity activity;
    public StoryTitleSlidingWindow titleWindow;
    final ContentView pageView;
    private final int placeholderColor;

    public StoryTitleController(GalleryActivity activity, ContentView pageView) {
        this.activity = activity;
        this.pageView = pageView;
        this.placeholderColor = StoryConfig.getInstance(activity).titlePlaceholderColor;
    }

    /** Draws title index into (0, 0, width, height): its bitmap, or the placeholder until made. */
    @Override
    public int drawTitle(GLCanvas canvas, int index, int width, int height) {
        Slot slot = titleWindow == null ? null : titleWindow.getSlot(index);
        if (slot != null && slot.bitmap != null) {
            slot.bitmap.draw(canvas, 0, 0, width, height);
        } else {
            canvas.drawTexture(0, 0, width, height, placeholderColor);
        }
        return 0;
    }

    @Override
    public void onSlotChanged(int index) {
        pageView.invalidate();
    }

    /** Title rows start..end-1 are in view. */
    @Override
    public void onRangeChanged(int start, int end) {
        if (titleWindow != null) {
            titleWindow.setContentWindow(start, end);
        }
    }

    /** The grid now has this many title rows (albums). */
    @Override
    public void onItemCountChanged(int count) {
        if (titleWindow != null) {
            titleWindow.setItemCount(count);
        }
    }
}
